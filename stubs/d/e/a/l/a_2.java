// Replacement for storage-chooser's Config (library not served); fields in the order DownloadFragment sets them.
package d.e.a.l;

import android.app.FragmentManager;
import android.content.SharedPreferences;

public class a_2 {
    public FragmentManager a;
    /** show memory bar, hide free space label: unused, this chooser shows folders only */
    public boolean b, c;
    /** memory bar height: unused */
    public float d;
    /** save the chosen path in f under "storage_chooser_path" */
    public boolean e;
    public SharedPreferences f;
    /** allow custom path, allow add folder: unused */
    public boolean g, h;
    /** show hidden folders */
    public boolean i;
    /** skip the overview: the caller then opens the folder list itself */
    public boolean j;
    /** apply threshold: unused */
    public boolean k;
    /** resume the last session's folder (f_2.f) */
    public boolean l;
    /** headings and list from assets: unused */
    public boolean m, n;
    /** chooser type: only "dir" is supported */
    public String o;
    /** custom texts: unused */
    public Object p;
    /** colour scheme: unused */
    public int[] q;
    /** single file type filter: unused */
    public int r;
}
