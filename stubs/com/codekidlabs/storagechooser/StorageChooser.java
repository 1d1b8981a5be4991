// Replacement for storage-chooser's StorageChooser (library not served): the state DownloadFragment sets up
// before it opens the folder chooser ChooserDialogFragment.
package com.codekidlabs.storagechooser;

import android.app.Activity;
import android.app.Dialog;

import com.codekidlabs.storagechooser.models.Config;

public class StorageChooser {
    public static Dialog dialog;
    public static Config sConfig;
    public static OnSelectListener onSelectListener;
    public static DefaultOnCancelListener onCancelListener;
    public static DefaultOnMultipleSelectListener onMultipleSelectListener;
    /** last chosen path */
    public static String LAST_SESSION_PATH;
    public Activity chooserActivity;

    public StorageChooser(Activity activity, Config config) {
        chooserActivity = activity;
        sConfig = config;
    }

    public interface OnSelectListener {
        void onSelect(String path);
    }
}
