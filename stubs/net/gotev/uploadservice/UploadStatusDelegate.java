// Replacement for the gotev upload service's UploadStatusDelegate (library not served); called on the main thread.
package net.gotev.uploadservice;

import android.content.Context;

public interface UploadStatusDelegate {
    /** completed with a 2xx answer */
    void onCompleted(Context context, UploadInfo info, ServerResponse response);

    /** failed: a non-2xx answer (exception null) or an exception (response null) */
    void onError(Context context, UploadInfo info, ServerResponse response, Exception exception);

    void onProgress(Context context, UploadInfo info);

    void onCancelled(Context context, UploadInfo info);
}
