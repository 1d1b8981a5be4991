// Replacement for storage-chooser's default selection listener (library not served): logs the chosen path.
package com.codekidlabs.storagechooser;

import android.util.Log;

public class DefaultOnSelectListener implements StorageChooser.OnSelectListener {
    public DefaultOnSelectListener(StorageChooser chooser) {
    }

    @Override
    public void onSelect(String path) {
        Log.d("StorageChooser", "selected " + path);
    }
}
