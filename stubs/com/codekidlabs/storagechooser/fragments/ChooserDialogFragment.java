// Replacement for storage-chooser's chooser dialog (library not served): lists the folders of external storage
// (or of the "path" argument), enters a tapped folder, ".." goes up, and "Choose" selects the folder shown: it is
// saved under "storage_chooser_path" when the config asks and handed to the selection listener.
package com.codekidlabs.storagechooser.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.codekidlabs.storagechooser.StorageChooser;
import com.codekidlabs.storagechooser.models.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Unlike the library's chooser, this stub only browses folders: it shows no memory bar, offers no
 * new folder or custom path, and ignores resumeSession, scheme and custom texts, so only the
 * "path" argument, or else external storage, sets where it opens.
 */
public class ChooserDialogFragment extends DialogFragment {
    private final File root = Environment.getExternalStorageDirectory();
    private File dir;
    private ArrayAdapter<String> adapter;
    private AlertDialog dialog;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String path = getArguments() != null ? getArguments().getString("path") : null;
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<>());
        ListView list = new ListView(getActivity());
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            String name = adapter.getItem(position);
            open(name.equals("..") ? dir.getParentFile() : new File(dir, name));
        });
        dialog = new AlertDialog.Builder(getActivity()).setTitle(root.getPath()).setView(list)
                .setPositiveButton("Choose", (d, which) -> choose())
                .setNegativeButton(android.R.string.cancel, null).create();
        open(path != null ? new File(path) : root);
        return dialog;
    }

    private void open(File folder) {
        dir = folder;
        List<String> names = new ArrayList<>();
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory() && (StorageChooser.sConfig.showHidden || !child.getName().startsWith("."))) {
                    names.add(child.getName());
                }
            }
        }
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        if (!folder.equals(root) && folder.getParentFile() != null) {
            names.add(0, "..");
        }
        adapter.clear();
        adapter.addAll(names);
        dialog.setTitle(folder.getPath());
    }

    private void choose() {
        String path = dir.getAbsolutePath();
        Config config = StorageChooser.sConfig;
        if (config.actionSave) {
            config.preference.edit().putString("storage_chooser_path", path).apply();
        }
        StorageChooser.LAST_SESSION_PATH = path;
        if (StorageChooser.onSelectListener != null) {
            StorageChooser.onSelectListener.onSelect(path);
        }
    }
}
