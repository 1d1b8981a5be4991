package com.PelnoTra.Mojmasti;

import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.network.ApiClient;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/** Shared by the tests: the server replacement on the port of R.string.base_url, and bounded waits. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Starts the server replacement with an empty data folder; the caller stops it. */
    public static ApiServer startServer() throws Exception {
        File dir = Files.createTempDirectory("apiserver").toFile();
        return ApiServer.start(8077, dir);
    }

    /**
     * Runs the main looper, delayed tasks included, while other threads (Volley, downloads, ads)
     * answer, for about the given time.
     */
    public static void idle(long millis) {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Destroys and rebuilds the fragment's view, as a pager does with a page beyond its offscreen limit. */
    public static void recreateView(Fragment fragment) {
        FragmentManager manager = fragment.getFragmentManager();
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
    }

    /** Records, as other screens do, the first two posts as deleted, the third as saved 7 times and its author as followed. */
    public static void changeElsewhere(List<JSONObject> shown, String author) throws JSONException {
        ApiClient.userItems.add(shown.get(0));
        ApiClient.userItems.add(shown.get(1));
        ApiClient.popularItems.add(new JSONObject(shown.get(2).toString()).put("downloads", 7));
        ApiClient.followMarkers.add(author + "/follow");
    }

    /** Idles until the condition holds, failing after ten seconds. */
    public static void waitUntil(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            if (condition.getAsBoolean()) {
                return;
            }
            idle(50);
        }
        throw new AssertionError("timed out waiting for " + what);
    }
}
