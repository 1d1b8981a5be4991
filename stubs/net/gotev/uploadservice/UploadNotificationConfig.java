// Replacement for the gotev upload service's UploadNotificationConfig (library not served): what the upload
// notification shows in each state.
package net.gotev.uploadservice;

import android.app.PendingIntent;

public class UploadNotificationConfig {
    /** ringtone on completion and error */
    public boolean ringToneEnabled;
    public final UploadNotificationStatusConfig progress = new UploadNotificationStatusConfig(),
            completed = new UploadNotificationStatusConfig(), error = new UploadNotificationStatusConfig(),
            cancelled = new UploadNotificationStatusConfig();

    public static class UploadNotificationStatusConfig {
        public String title;
        public int iconResourceID;
        /** ARGB colour */
        public int iconColorResourceID;
        public PendingIntent clickIntent;
        /** clear the notification when it is tapped */
        public boolean clearOnAction;
    }
}
