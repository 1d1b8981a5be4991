// Replacement for storage-chooser's Config (library not served); fields in the order DownloadFragment sets them.
package com.codekidlabs.storagechooser.models;

import android.app.FragmentManager;
import android.content.SharedPreferences;

public class Config {
    public FragmentManager fragmentManager;
    /** unused: this chooser shows folders only */
    public boolean showMemoryBar, hideFreeSpaceLabel;
    /** unused */
    public float memorybarHeight;
    /** save the chosen path in preference under "storage_chooser_path" */
    public boolean actionSave;
    public SharedPreferences preference;
    /** unused */
    public boolean allowCustomPath, allowAddFolder;
    public boolean showHidden;
    /** the caller then opens the folder list itself */
    public boolean skipOverview;
    /** unused */
    public boolean applyThreshold;
    /** resume in StorageChooser.LAST_SESSION_PATH */
    public boolean resumeSession;
    /** unused */
    public boolean headingFromAssets, listFromAssets;
    /** chooser type: only "dir" is supported */
    public String secondaryAction;
    /** custom texts: unused */
    public Object content;
    /** unused */
    public int[] scheme;
    /** unused */
    public int singleFilter;
}
