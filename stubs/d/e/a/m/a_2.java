// Replacement for storage-chooser's DiskUtil (library not served).
package d.e.a.m;

import android.os.Bundle;

import d.e.a.k.b_2;

public class a_2 {
    /** Opens the folder chooser at path. */
    public static void b(String path, d.e.a.l.a_2 config) {
        b_2 chooser = new b_2();
        Bundle args = new Bundle();
        args.putString("path", path);
        chooser.setArguments(args);
        chooser.show(config.a, "storagechooser_dialog");
    }
}
