// Replacement for the gotev upload service's MultipartUploadRequest (library not served): startUpload() sends the parameters
// and files as a multipart/form-data request on a background thread, shows the notification the config describes
// and reports progress, completion and errors to the delegate on the main thread.
package net.gotev.uploadservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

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

public class MultipartUploadRequest {
    public final Context context;
    public final String uploadId, url;
    public final HttpUploadTaskParameters httpParams = new HttpUploadTaskParameters();
    /** parameters in UTF-8 (else US-ASCII) */
    public boolean isUtf8Charset;
    public final UploadTaskParameters params = new UploadTaskParameters();
    public UploadStatusDelegate delegate;
    /** {path, parameter name} of each file */
    public final List<String[]> files = new ArrayList<>();
    private Handler main;
    private NotificationManager nm;
    private int id, shown;
    private long sent;

    public static class HttpUploadTaskParameters {
        public String method = "POST";
        public boolean usesFixedLengthStreamingMode;
        public final List<NameValue> requestParameters = new ArrayList<>();
    }

    public static class UploadTaskParameters {
        public int maxRetries;
        public UploadNotificationConfig notificationConfig;
    }

    public MultipartUploadRequest(Context context, String uploadId, String url) {
        this.context = context;
        this.uploadId = uploadId;
        this.url = url;
    }

    /** Adds a file part. */
    public void addFileToUpload(String path, String paramName) throws FileNotFoundException {
        if (!new File(path).isFile()) {
            throw new FileNotFoundException(path);
        }
        files.add(new String[]{path, paramName});
    }

    /** Starts the upload; returns its id. */
    public String startUpload() {
        // Runs the upload on a plain thread inside this process, whereas gotev's library hands the
        // request to its UploadService, an Android service, and the upload runs there.
        new Thread(this::run, "upload-" + uploadId).start();
        return uploadId;
    }

    /**
     * This stub cannot cancel an upload: it never calls onCancelled and never shows the cancelled
     * notification, while gotev's service reports an upload stopped through
     * UploadService.stopUpload to onCancelled.
     */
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
        for (int attempt = 0; attempt <= params.maxRetries; attempt++) {
            try {
                ServerResponse response = send();
                boolean ok = response.code / 100 == 2;
                UploadInfo info = new UploadInfo(uploadId, 100, 100);
                show(ok ? params.notificationConfig.completed : params.notificationConfig.error, -1);
                main.post(() -> {
                    if (ok) {
                        delegate.onCompleted(context, info, response);
                    } else {
                        delegate.onError(context, info, response, null);
                    }
                });
                return;
            } catch (IOException ex) {
                failure = ex;
            }
        }
        Exception error = failure;
        show(params.notificationConfig.error, -1);
        main.post(() -> delegate.onError(context, new UploadInfo(uploadId, 0, 0), null, error));
    }

    private ServerResponse send() throws IOException {
        String boundary = "-------" + System.nanoTime();
        Charset cs = isUtf8Charset ? StandardCharsets.UTF_8 : StandardCharsets.US_ASCII;
        List<Object> parts = new ArrayList<>();
        for (NameValue p : httpParams.requestParameters) {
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
            conn.setRequestMethod(httpParams.method);
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            if (httpParams.usesFixedLengthStreamingMode) {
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
            return new ServerResponse(code, res.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    /** Counts bytes sent; reports each new percent. */
    private void sent(long n, long total) {
        sent += n;
        UploadInfo info = new UploadInfo(uploadId, sent, total);
        if (info.getProgressPercent() != shown) {
            shown = info.getProgressPercent();
            show(params.notificationConfig.progress, shown);
            main.post(() -> delegate.onProgress(context, info));
        }
    }

    /** Shows a state of the upload; progress < 0 for a final state. */
    private void show(UploadNotificationConfig.UploadNotificationStatusConfig s, int progress) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, UploadService.NAMESPACE)
                .setContentTitle(s.title).setSmallIcon(s.iconResourceID).setColor(s.iconColorResourceID)
                .setContentIntent(s.clickIntent).setAutoCancel(s.clearOnAction).setOngoing(progress >= 0).setOnlyAlertOnce(progress >= 0);
        if (progress >= 0) {
            b.setProgress(100, progress, false);
        } else if (params.notificationConfig.ringToneEnabled) {
            b.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        }
        nm.notify(id, b.build());
    }
}
