// Replacement for storage-chooser's default cancel listener (library not served): cancelling the chooser only
// closes it, so there is nothing to report.
package com.codekidlabs.storagechooser;

public class DefaultOnCancelListener {
    public DefaultOnCancelListener(StorageChooser chooser) {
    }
}
