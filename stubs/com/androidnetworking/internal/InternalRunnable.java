// Replacement for Fast Android Networking's InternalRunnable (library not served): runs a queued GET, reads the
// body as a JSON object and hands it, or the error, to the request's listener on the main thread.
package com.androidnetworking.internal;

import android.os.Handler;
import android.os.Looper;

import com.androidnetworking.common.ANRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Unlike the library, which runs requests through OkHttp and also handles downloads and uploads,
 * this stub only fetches a GET with HttpURLConnection and parses every body as a JSON object,
 * never reading mResponseType.
 */
public class InternalRunnable implements Runnable {
    public final ANRequest request;

    public InternalRunnable(ANRequest request) {
        this.request = request;
    }

    @Override
    public void run() {
        Handler main = new Handler(Looper.getMainLooper());
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(request.url).openConnection();
            try {
                int code = conn.getResponseCode();
                if (code < 200 || code > 299) {
                    throw new IOException("HTTP " + code + " for " + request.url);
                }
                JSONObject json = new JSONObject(read(conn.getInputStream()));
                main.post(() -> request.mJSONObjectRequestListener.onResponse(json));
            } finally {
                conn.disconnect();
            }
        } catch (Exception e) {
            main.post(() -> request.mJSONObjectRequestListener.onError(e));
        } finally {
            ANRequestQueue.getInstance().mCurrentRequests.remove(request);
        }
    }

    static String read(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = is.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
