// Replacement for storage-chooser's StorageChooser (library not served): the state DownloadFragment sets up
// before it opens the folder chooser d.e.a.k.b_2.
package d.e.a;

import android.app.Activity;
import android.app.Dialog;

import d.e.a.l.a_2;

public class f_2 {
    public static Dialog a;
    public static a_2 b;
    /** selection listener */
    public static c_2 c;
    /** cancel listener */
    public static d_2 d;
    /** multiple selection listener */
    public static e_2 e;
    /** last chosen path */
    public static String f;
    public Activity h;

    public f_2(Activity activity, a_2 config) {
        h = activity;
        b = config;
    }

    /** OnSelectListener */
    public interface c_2 {
        void a(String path);
    }
}
