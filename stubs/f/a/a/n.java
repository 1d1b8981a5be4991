// Replacement for the gotev upload service's UploadNotificationConfig (library not served): what the upload
// notification shows in each state.
package f.a.a;

import android.app.PendingIntent;

public class n {
    /** ringtone on completion and error */
    public boolean c;
    public final Status e = new Status(), f = new Status(), g = new Status(), h = new Status();

    /** UploadNotificationStatusConfig: progress (e), completed (f), error (g), cancelled (h) */
    public static class Status {
        public String c;
        public int f_4;
        /** ARGB colour */
        public int h;
        public PendingIntent i;
        /** clear the notification when it is tapped */
        public boolean j;
    }
}
