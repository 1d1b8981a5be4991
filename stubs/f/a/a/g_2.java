// Replacement for the gotev upload service's MultipartUploadRequest (library not served): c() sends the parameters
// and files as a multipart/form-data request on a background thread, shows the notification the config describes
// and reports progress, completion and errors to the delegate on the main thread.
package f.a.a;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import net.gotev.uploadservice.UploadService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class g_2 {
    public final Context context;
    public final String uploadId, url;
    /** HttpUploadTaskParameters */
    public final Http e = new Http();
    /** parameters in UTF-8 (else US-ASCII) */
    public boolean g;
    /** UploadTaskParameters */
    public final Task c = new Task();
    public q d_5;
    /** {path, parameter name} of each file */
    public final List<String[]> files = new ArrayList<>();
    private Handler main;
    private NotificationManager nm;
    private int id, shown;
    private long sent;

    public static class Http {
        public String d_5 = "POST";
        /** fixed-length streaming */
        public boolean e;
        public final List<i_2> g = new ArrayList<>();
    }

    public static class Task {
        /** max retries */
        public int e;
        public n g;
    }

    public g_2(Context context, String uploadId, String url) {
        this.context = context;
        this.uploadId = uploadId;
        this.url = url;
    }

    /** Adds a file part. */
    public void d(String path, String paramName) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        files.add(new String[]{path, paramName});
    }

    /** Starts the upload; returns its id. */
    public String c() {
        new Thread(this::run, "upload-" + uploadId).start();
        return uploadId;
    }

    private void run() {
        main = new Handler(Looper.getMainLooper());
        nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(UploadService.NAMESPACE, UploadService.NAMESPACE,
                    NotificationManager.IMPORTANCE_LOW));
        }
        id = uploadId.hashCode();
        Exception failure = null;
        // Retries only when no answer came; a server's answer is final.
        for (int attempt = 0; attempt <= c.e; attempt++) {
            try {
                j response = send();
                boolean ok = response.code / 100 == 2;
                l info = new l(uploadId, 100, 100);
                show(ok ? c.g.f : c.g.g, -1);
                main.post(() -> {
                    if (ok) {
                        d_5.a(context, info, response);
                    } else {
                        d_5.b(context, info, response, null);
                    }
                });
                return;
            } catch (IOException ex) {
                failure = ex;
            }
        }
        Exception error = failure;
        show(c.g.g, -1);
        main.post(() -> d_5.b(context, new l(uploadId, 0, 0), null, error));
    }

    private j send() throws IOException {
        String boundary = "-------" + System.nanoTime();
        Charset cs = g ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII;
        List<Object> parts = new ArrayList<>();
        for (i_2 p : e.g) {
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.name + "\"\r\n\r\n"
                    + p.value + "\r\n").getBytes(cs));
        }
        for (String[] f : files) {
            File file = new File(f[0]);
            String type = URLConnection.guessContentTypeFromName(file.getName());
            parts.add(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f[1] + "\"; filename=\""
                    + file.getName() + "\"\r\nContent-Type: " + (type != null ? type : "application/octet-stream")
                    + "\r\n\r\n").getBytes(cs));
            parts.add(file);
            parts.add("\r\n".getBytes(cs));
        }
        parts.add(("--" + boundary + "--\r\n").getBytes(cs));
        long total = 0;
        for (Object part : parts) {
            total += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
        }
        byte[] buf = new byte[8192];
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setDoOutput(true);
            conn.setRequestMethod(e.d_5);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (e.e) {
                conn.setFixedLengthStreamingMode(total);
            } else {
                conn.setChunkedStreamingMode(0);
            }
            sent = 0;
            shown = -1;
            try (OutputStream out = conn.getOutputStream()) {
                for (Object part : parts) {
                    if (part instanceof byte[]) {
                        out.write((byte[]) part);
                        sent(((byte[]) part).length, total);
                    } else {
                        try (InputStream in = new FileInputStream((File) part)) {
                            for (int n; (n = in.read(buf)) > 0; ) {
                                out.write(buf, 0, n);
                                sent(n, total);
                            }
                        }
                    }
                }
            }
            int code = conn.getResponseCode();
            InputStream body = code / 100 == 2 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream res = new ByteArrayOutputStream();
            if (body != null) {
                try (InputStream in = body) {
                    for (int n; (n = in.read(buf)) > 0; ) {
                        res.write(buf, 0, n);
                    }
                }
            }
            return new j(code, res.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /** Counts bytes sent; reports each new percent. */
    private void sent(long n, long total) {
        sent += n;
        l info = new l(uploadId, sent, total);
        if (info.a() != shown) {
            shown = info.a();
            show(c.g.e, shown);
            main.post(() -> d_5.c(context, info));
        }
    }

    /** Shows a state of the upload; progress < 0 for a final state. */
    private void show(n.Status s, int progress) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, UploadService.NAMESPACE)
                .setContentTitle(s.c).setSmallIcon(s.f_4).setColor(s.h).setContentIntent(s.i)
                .setAutoCancel(s.j).setOngoing(progress >= 0).setOnlyAlertOnce(progress >= 0);
        if (progress >= 0) {
            b.setProgress(100, progress, false);
        } else if (c.g.c) {
            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        nm.notify(id, b.build());
    }
}
