// Replacement for storage-chooser's default selection listener (library not served): logs the chosen path.
package d.e.a;

import android.util.Log;

public class c_2 implements f_2.c_2 {
    public c_2(f_2 chooser) {
    }

    @Override
    public void a(String path) {
        Log.d("StorageChooser", "selected " + path);
    }
}
