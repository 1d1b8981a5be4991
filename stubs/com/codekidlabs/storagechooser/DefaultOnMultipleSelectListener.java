// Replacement for storage-chooser's default multiple selection listener (library not served): the folder chooser
// selects one folder, so there is nothing to report.
package com.codekidlabs.storagechooser;

public class DefaultOnMultipleSelectListener {
    public DefaultOnMultipleSelectListener(StorageChooser chooser) {
    }
}
