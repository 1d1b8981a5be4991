// Replacement for the gotev upload service's UploadStatusDelegate (library not served); called on the main thread.
package f.a.a;

import android.content.Context;

public interface q {
    /** completed with a 2xx answer */
    void a(Context context, l info, j response);

    /** failed: a non-2xx answer (exception null) or an exception (response null) */
    void b(Context context, l info, j response, Exception exception);

    /** progress */
    void c(Context context, l info);

    /** cancelled */
    void d(Context context, l info);
}
