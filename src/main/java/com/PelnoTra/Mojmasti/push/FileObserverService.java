/*
 * Runs as a foreground service that watches the hidden WhatsApp status folder on external storage.
 * It counts new image and video files, can copy each one into ApiClient.downloadDirectory, and
 * keeps a notification showing the counts. onStartCommand handles two action strings: start sets
 * up the StatusFileObserver, a NotificationUpdater on a new Handler and the first foreground
 * notification, and stop tears the service down. The observer and the updater share lastFileName
 * and the static counters: the observer sets and increments them, and every ten seconds the
 * updater reads them and reposts notification 101. While the "service" preference is "on",
 * destruction or task removal broadcasts a restart request.
 */
package com.PelnoTra.Mojmasti.push;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import app.network.ApiClient;

import com.PelnoTra.Mojmasti.MainActivity;
import com.PelnoTra.Mojmasti.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileObserverService extends Service {

    /**
     * Replaced on each start action and stopped in onDestroy; it stays null if read permission was
     * missing at every start.
     */
    public FileObserver statusObserver;
    public Handler handler;
    public RestartReceiver restartReceiver;
    /**
     * Non-null means at least one file has arrived since the updater last ran.
     */
    public String lastFileName = null;
    public NotificationManager notificationManager;
    public SharedPreferences prefs;
    /**
     * Static, so the counts are shared by every instance of this service in the process; the code
     * here only increments them.
     */
    public static int imageCount = 0;
    public static int videoCount = 0;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        restartReceiver = new RestartReceiver();
        // onDestroy and onTaskRemoved read prefs, so it must be set here even though
        // onStartCommand reloads it.
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ASDD", "-----serivece started");
        notificationManager = (NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        // When the system recreates a sticky service it passes a null intent, and that case sets
        // up neither the observer nor the notification.
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("foregroundservice.action.startforeground")) {
                Log.v("tagsa", "service on1");
                // Without read permission the notification and updater still start, but no files
                // are observed and the counts do not change.
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // A repeated start replaces the observer and the updater of the one before.
                    if (statusObserver != null)
                        statusObserver.stopWatching();
                    statusObserver = new StatusFileObserver(Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses");
                    if (statusObserver != null)
                        statusObserver.startWatching();
                }

                // Dropping everything queued on the old handler ends the previous updater loop
                // before the new one is scheduled.
                if (handler != null)
                    handler.removeCallbacksAndMessages(null);
                handler = new Handler();
                NotificationUpdater notificationUpdater = new NotificationUpdater(handler);
                // The first update runs ten seconds (10000 ms) after the start.
                handler.postDelayed(notificationUpdater, 10000);
                NotificationCompat.Builder notificationBuilder;
                // Below Android O the builder has no channel; from O on it is replaced by one
                // bound to channel "notify_001", which is created with no sound.
                notificationBuilder = new NotificationCompat.Builder(this, (String) null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(
                            "notify_001", getString(R.string.channel_title_notify),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setSound(null, null);
                    notificationManager.createNotificationChannel(mChannel);
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");

                }

                notificationBuilder.setSmallIcon(R.drawable.ic_noty, 1);


                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("buzz", "buzz");
                notificationIntent.putExtras(bundle);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);

                notificationBuilder.setContentTitle(getString(R.string.notify_title));
                notificationBuilder.setContentText(getString(R.string.you_notify_new_status));
                notificationBuilder.setContentIntent(pendingIntent);
                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = 0;
                // The updater later posts the same id 101, so its notification replaces this one
                // instead of adding a second.
                startForeground(101, notification);

            } else if (action.equals("foregroundservice.action.stopforeground")) {
                try {
                    unregisterReceiver(restartReceiver);
                } catch (IllegalArgumentException e) {
                    // Not registered: it is registered only as the service goes away.
                }
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, and a null
        // intent is delivered then.
        return START_STICKY;
    }


    /**
     * Creates the parent folders and an empty destination first, then overwrites its content.
     * A failed transfer deletes the empty or partial destination.
     */
    public void copyFile(File sourceFile, File destFile) {
        if (!destFile.getParentFile().exists())
            destFile.getParentFile().mkdirs();

        if (!destFile.exists()) {
            try {
                destFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileChannel source = null;
        FileChannel destination = null;

        try {
            source = new FileInputStream(sourceFile).getChannel();
            destination = new FileOutputStream(destFile).getChannel();
            // Opening the FileOutputStream truncates an existing destination, so copying a 2 MB
            // file over a 5 MB one leaves exactly 2 MB.
            destination.transferFrom(source, 0, source.size());
        } catch (Exception e) {
            e.printStackTrace();
            destFile.delete();
        } finally {
            try {
                if (source != null)
                    source.close();
                if (destination != null)
                    destination.close();
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (statusObserver != null)
            statusObserver.stopWatching();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        // A restart is requested only when the "service" preference is exactly "on": the receiver
        // is registered, then the broadcast is sent.
        if (prefs.getString("service", "off").equals("on")) {
            registerReceiver(restartReceiver, new IntentFilter("RestartService"));
            sendBroadcast(new Intent("RestartService"));
        }
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // The same restart request is made when the app's task is removed from recents.
        if (prefs.getString("service", "off").equals("on")) {
            registerReceiver(restartReceiver, new IntentFilter("RestartService"));
            sendBroadcast(new Intent("RestartService"));
        }
    }

    public class StatusFileObserver extends FileObserver {

        /**
         * The one-argument constructor watches all event types, and onEvent filters them.
         */
        public StatusFileObserver(String path) {
            super(path);
        }

        @Override
        public void onEvent(int event, String file) {
            if (file != null) {
                // The event is compared as a hex string, so it matches only the exact value 0x80:
                // 0x80 gives "80", but 0x40000080 gives "40000080" and is skipped.
                String eventHex = Integer.toHexString(event);
                Log.d("FILEOBSERVER_EVENT", "Event with id " + eventHex + " happened " + file);
                // 0x80 is FileObserver.MOVED_TO
                if (eventHex.equals("80")) {
                    // This only marks that something arrived. The updater clears it as it posts.
                    lastFileName = file;
                    // Any name not ending in ".mp4" counts as an image, whatever its type.
                    if (file.endsWith(".mp4")) {
                        videoCount++;
                    } else {
                        imageCount++;
                    }
                    // Copying happens only when the "download" preference is exactly "yes".
                    if (prefs.getString("download", "no").equals("yes")) {
                        File sd = new File(Environment.getExternalStorageDirectory().getAbsolutePath());
                        // The source is rebuilt from the storage root plus the watched folder;
                        // java.io.File collapses the doubled slash, so it names the same file.
                        File src = new File(sd + "//WhatsApp/Media/.Statuses/" + file);
                        // The copy keeps the same name, so a later file with that name overwrites
                        // the earlier copy.
                        File dest = new File(ApiClient.downloadDirectory + File.separator + file);
                        try {
                            // copyFile catches its own transfer errors; this catch covers anything
                            // thrown before them.
                            copyFile(src, dest);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    public class NotificationUpdater implements Runnable {

        /**
         * This is the same handler that schedules the updater, so clearing it in onStartCommand or
         * onDestroy ends the loop.
         */
        public final Handler handler;

        public NotificationUpdater(Handler handler) {
            this.handler = handler;
        }

        @Override
        public void run() {
            if (lastFileName != null) {
                // Cleared first, so a file arriving while this runs is shown on the next run.
                lastFileName = null;
                NotificationCompat.Builder notificationBuilder;
                notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), (String) null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel mChannel = new NotificationChannel(
                            "notify_001", getString(R.string.channel_title_notify),
                            NotificationManager.IMPORTANCE_DEFAULT);
                    mChannel.setSound(null, null);
                    mChannel.setVibrationPattern(null);
                    notificationManager.createNotificationChannel(mChannel);
                    notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "notify_001");

                }


                // This title is always overwritten by one of the three branches below it.
                notificationBuilder.setContentTitle(getString(R.string.new_status_tit));

                // With 3 images and 0 videos the title reads "You have 3 Image Status available.";
                // with 2 and 1 the combined text is used. Both counts cannot be zero here, because
                // lastFileName is set only together with an increment.
                if (videoCount == 0 && imageCount != 0) {
                    notificationBuilder.setContentTitle("You have " + imageCount + " Image Status available.");
                } else if (videoCount != 0 && imageCount == 0) {
                    notificationBuilder.setContentTitle("You have " + videoCount + " Video Status available.");
                } else {
                    notificationBuilder.setContentTitle("You have " + imageCount + " Image and " + videoCount + " Video Status available.");
                }


                notificationBuilder.setSmallIcon(R.drawable.ic_noty, 1);

                Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("buzz", "buzz");
                notificationIntent.putExtras(bundle);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, 0);
                notificationBuilder.setContentIntent(pendingIntent);

                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notification.defaults = 0;
                // Calling startForeground again with id 101 changes the content of the existing
                // foreground notification.
                startForeground(101, notification);
            }

            // Rescheduled whether or not anything changed, until the service is destroyed or
            // started again.
            handler.postDelayed(this, 10000);
        }
    }

}
