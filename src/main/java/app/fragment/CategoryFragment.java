/*
 * Builds a two-column grid of the image and video files in one status folder and lets the user
 * pick several of them to share or copy. statusFolder picks the path from the "tit" argument, and
 * the files it holds go into mediaList, which MixedFeedAdapter receives along with the purchase
 * flag. Touch events go to MediaItemTouchListener with a SelectionHandler. toggleSelection keeps
 * selectedItems and adapter.selected as the same list, and SelectionActionCallback acts on those
 * positions, then clears them when its action mode closes.
 */
package app.fragment;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.feed.MixedFeedAdapter;
import app.network.ApiClient;
import app.network.MediaItemTouchListener;
import app.util.MediaUtils;

import com.PelnoTra.Mojmasti.R;
import com.PelnoTra.Mojmasti.util.WrapGridLayoutManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * One status folder, chosen by the tab title in "tit": its images and videos, newest first, in a
 * grid with ad rows. Long press selects files to share or save into ApiClient.downloadDirectory.
 */
public class CategoryFragment extends Fragment {
    /**
     * Set in onAttach, which runs before onCreateView uses it for the layout manager, the
     * preferences and the adapter.
     */
    public Context context;
    public RecyclerView recyclerView;
    public MixedFeedAdapter adapter;
    public List<Object> mediaList;
    /**
     * Adapter positions of the chosen rows. toggleSelection and onDestroyActionMode hand this same
     * list to adapter.selected.
     */
    public List<Integer> selectedItems = new ArrayList<>();
    public boolean selectionMode = false;
    public ActionMode actionMode;
    public ActionMode.Callback actionModeCallback = new SelectionActionCallback();
    /**
     * MediaLoadCallback starts this intent once the ad flow completes.
     */
    public Intent playIntent;
    public int adViewType, inhouseAdViewType;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new WrapGridLayoutManager(context, 2));

        mediaList = new ArrayList<>();
        // A folder that cannot be read (no permission) gives null and an empty list.
        File[] files = new File(statusFolder(getArguments().getString("tit"))).listFiles();
        if (files != null) {
            // Sorting before filtering keeps mediaList newest first. NewestFirst compares f2 to
            // f1, so a file modified at 200 comes before one modified at 100.
            Arrays.sort(files, new NewestFirst());
            for (File file : files) {
                if (MediaUtils.isMedia(file)) {
                    mediaList.add(file);
                }
            }
        }
        // The purchase flag lives in a preferences file named after the package. If the flag is
        // absent, the user counts as not purchased.
        boolean purchased = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean(getString(R.string.purchase_key), false);
        adapter = new MixedFeedAdapter(context, mediaList, purchased);
        // Ad rows can be neither selected nor played.
        adViewType = adapter.viewTypeAd;
        inhouseAdViewType = adapter.viewTypeInhouse;
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new MediaItemTouchListener(context, recyclerView, new SelectionHandler(this)));
        return view;
    }

    /** The tab titles come from ApiClient; each names one app's status folder. */
    private String statusFolder(String title) {
        // Titles are checked in order and the first match wins. A title that matches none of the
        // names falls through to the default folder.
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        if (ApiClient.businessAppName.equals(title)) {
            return ext + "/WhatsApp Business/Media/.Statuses/";
        } else if (ApiClient.appLabel.equals(title)) {
            return ext + "/parallel_lite/0/WhatsApp/Media/.Statuses/";
        } else if (ApiClient.appTitle.equals(title)) {
            return ext + "/parallel_intl/0/WhatsApp/Media/.Statuses/";
        } else if (ApiClient.gbWhatsAppName.equals(title)) {
            return ext + "/GBWhatsApp/Media/.Statuses/";
        } else if (ApiClient.dualWhatsAppAlias.equals(title)) {
            return ext + "/DualApp/WhatsApp/Media/.Statuses/";
        } else if (ApiClient.dualWhatsAppName.equals(title)) {
            // This case uses a fixed absolute path rather than one under the external storage
            // root.
            return "/storage/emulated/999/WhatsApp/Media/.Statuses/";
        }
        return ext + "/WhatsApp/Media/.Statuses/";
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Flips one position in or out of selectedItems and shows or hides the check mark directly on
     * the given row view, without rebinding. The action mode title becomes the count, or blank at
     * zero.
     */
    public void toggleSelection(int position, View view) {
        if (selectedItems.contains(position)) {
            // Integer.valueOf makes remove drop this value; remove(int) would instead drop the
            // element at that index.
            selectedItems.remove(Integer.valueOf(position));
            view.findViewById(R.id.selet).setVisibility(View.GONE);
        } else {
            selectedItems.add(position);
            view.findViewById(R.id.selet).setVisibility(View.VISIBLE);
        }
        if (actionMode != null) {
            actionMode.setTitle(selectedItems.size() > 0 ? selectedItems.size() + "" : "");
        }
        // Reassigning keeps the adapter on the current list, since onDestroyActionMode replaces it
        // with a new one.
        adapter.selected = selectedItems;
    }

    /** The selected positions are adapter positions, so the files are read from adapter.items. */
    private List<File> selectedFiles() {
        List<File> files = new ArrayList<>();
        // Files come out in the order they were selected, not in grid order.
        for (int position : selectedItems) {
            files.add((File) adapter.items.get(position));
        }
        return files;
    }

    public static class SelectionHandler implements MediaItemTouchListener.SelectionCallback {
        public final CategoryFragment fragment;

        public SelectionHandler(CategoryFragment fragment) {
            this.fragment = fragment;
        }
    }

    public static class NewestFirst implements Comparator<File> {
        @Override
        public int compare(File f1, File f2) {
            // Long.compare avoids the int overflow that subtracting two timestamps could cause.
            return Long.compare(f2.lastModified(), f1.lastModified());
        }
    }

    public class SelectionActionCallback implements ActionMode.Callback {

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.selection_status, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returns false because the menu does not change after it is created.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            if (item.getItemId() == R.id.share_status) {
                ArrayList<Uri> fileUris = new ArrayList<>();
                for (File file : selectedFiles()) {
                    fileUris.add(Uri.fromFile(file));
                }
                Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                shareIntent.setType("*/*");
                shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileUris);
                startActivity(shareIntent);
            } else if (item.getItemId() == R.id.save_status) {
                File folder = new File(ApiClient.downloadDirectory);
                // If the folder cannot be made, each copy fails with an IOException that is logged
                // per file.
                folder.mkdirs();
                for (File file : selectedFiles()) {
                    // Each file is copied whole through a channel transfer, and a file of the same
                    // name in the folder is overwritten. A failure on one file is logged and the
                    // loop moves on.
                    try (FileChannel source = new FileInputStream(file).getChannel();
                         FileChannel destination = new FileOutputStream(new File(folder, file.getName())).getChannel()) {
                        destination.transferFrom(source, 0, source.size());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Toast.makeText(context, R.string.status_saved, Toast.LENGTH_SHORT).show();
            } else {
                // Unknown items return false and leave the mode open.
                return false;
            }
            // Finishing the mode ends the selection in onDestroyActionMode.
            mode.finish();
            return true;
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // A new list replaces the old one. notifyDataSetChanged then redraws every row, so
            // check marks set directly by toggleSelection are cleared.
            actionMode = null;
            selectionMode = false;
            selectedItems = new ArrayList<>();
            adapter.selected = selectedItems;
            adapter.notifyDataSetChanged();
        }
    }
}
