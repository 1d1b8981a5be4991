// Replacement for storage-chooser's DiskUtil (library not served).
package com.codekidlabs.storagechooser.utils;

import android.os.Bundle;

import com.codekidlabs.storagechooser.fragments.ChooserDialogFragment;
import com.codekidlabs.storagechooser.models.Config;

public class DiskUtil {
    /** Opens the folder chooser at path. */
    public static void showSecondaryChooser(String path, Config config) {
        ChooserDialogFragment chooser = new ChooserDialogFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        chooser.setArguments(args);
        chooser.show(config.fragmentManager, "storagechooser_dialog");
    }
}
