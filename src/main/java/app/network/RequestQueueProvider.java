package app.network;

import android.content.Context;

import d.b.b.p;
import d.b.b.x.j;

/**
 * getInstance is synchronized, but getRequestQueue is not. It builds and starts the queue lazily
 * on the first call that finds it null.
 */
public class RequestQueueProvider {
    public static RequestQueueProvider instance;
    public Context context;
    public p requestQueue;

    public p getRequestQueue() {
        if (requestQueue == null) {
            d.b.b.x.b_2 network = new d.b.b.x.b_2(new d.b.b.x.f_2());
            // The disk cache is built on the application context, not on the caller's context.
            Context applicationContext = context.getApplicationContext();
            j cacheDirSupplier = new j(applicationContext);
            p queue = new p(new d.b.b.x.d_2(cacheDirSupplier), network);
            // Stop any running dispatchers before starting fresh ones
            d.b.b.d_2 cacheDispatcher = queue.i;
            if (cacheDispatcher != null) {
                cacheDispatcher.h = true;
                cacheDispatcher.interrupt();
            }
            for (d.b.b.j dispatcher : queue.h) {
                if (dispatcher != null) {
                    dispatcher.g = true;
                    dispatcher.interrupt();
                }
            }
            (queue.i = new d.b.b.d_2(queue.c, queue.d, queue.e, queue.g)).start();
            // The length of queue.h fixes how many network dispatcher threads are started.
            for (int i = 0; i < queue.h.length; i++) {
                d.b.b.j dispatcher = new d.b.b.j(queue.d, queue.f, queue.e, queue.g);
                queue.h[i] = dispatcher;
                dispatcher.start();
            }
            requestQueue = queue;
        }
        return requestQueue;
    }

    public RequestQueueProvider(Context context) {
        this.context = context;
        // Building the provider starts the cache thread and the network threads immediately.
        requestQueue = getRequestQueue();
    }

    public static synchronized RequestQueueProvider getInstance(Context context) {
        if (instance == null) {
            // The first caller's context is kept for the life of the process; contexts passed
            // later are ignored.
            instance = new RequestQueueProvider(context);

        }
        return instance;
    }
}
