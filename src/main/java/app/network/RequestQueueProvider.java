/*
 * Lazily created process-wide holder for one started Volley RequestQueue, backed by a disk cache
 * under the app cache directory and an HttpURLConnection stack.
 */
package app.network;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class RequestQueueProvider {
    public static RequestQueueProvider instance;
    public Context context;
    public RequestQueue requestQueue;

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            BasicNetwork network = new BasicNetwork(new HurlStack());
            Context applicationContext = context.getApplicationContext();
            // The cache folder comes from the application context, so it does not depend on which
            // context was passed; start() launches the queue's dispatcher threads.
            RequestQueue queue = new RequestQueue(new DiskBasedCache(new File(applicationContext.getCacheDir(), "volley")), network);
            queue.start();
            requestQueue = queue;
        }
        return requestQueue;
    }

    public RequestQueueProvider(Context context) {
        this.context = context;
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept; later calls get the same instance whatever
            // context they pass.
            instance = new RequestQueueProvider(context);

        }
        return instance;
    }
}
