/*
 * Tests the saved page (DownloadFragment) against real files in the app's default saved folder.
 * Each test first writes files with chosen modification times through put. open then builds
 * MainActivity, switches to the saved tab and waits until every row is laid out, so row can reach
 * the view of any position. The tests then tap, long-press, share, delete, pick another folder or
 * pull to refresh, and check the adapter's file list, row badges, files on disk and the activities
 * started. The fields folder and main are shared by setUp, open and the tests.
 */
package com.PelnoTra.Mojmasti;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.imageio.ImageIO;

import app.fragment.DownloadFragment;
import app.network.ApiClient;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: the saved tab (DownloadFragment) with files put in the download folder. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class SavedTabTest {
    /**
     * The default saved folder, a directory named after app_name inside the public Pictures
     * directory; the tests expect pathView to show its path.
     */
    File folder;
    /**
     * The activity last built by open; the tests read started activities from it, and open
     * replaces it on each call.
     */
    MainActivity main;

    @Before
    public void setUp() {
        // ApiClient.downloadDirectory is static and outlives a test, so it is reset before each
        // test; chosenFolderIsListedAndKept changes the folder the page lists.
        ApiClient.downloadDirectory = "";
        folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.app_name));
        folder.mkdirs();
    }

    /**
     * Only names ending in .png get a real decodable 8x8 image. Every other name gets its own name
     * as bytes, so .jpg and .mp4 files are told apart only by extension, never by content.
     */
    static File put(File dir, String name, long modified) throws Exception {
        File file = new File(dir, name);
        if (name.endsWith(".png")) {
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", file);
        } else {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(name.getBytes());
            }
        }
        // The page orders by this time, so tests pass distinct values such as 1_000_000 and
        // 3_000_000 milliseconds to fix the order.
        file.setLastModified(modified);
        return file;
    }

    /** Starts MainActivity and shows the saved page, waiting until it shows `count` files (all fit). */
    DownloadFragment open(int count) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        nav.setSelectedItemId(R.id.status_saver);
        // If several DownloadFragment instances are attached, the last one in the manager's list
        // is used.
        DownloadFragment fragment = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DownloadFragment) fragment = (DownloadFragment) f;
        }
        // The lambda needs an effectively final variable, so the found fragment is copied here.
        DownloadFragment saved = fragment;
        // Waiting for the same number of laid-out children as items ensures
        // findViewHolderForAdapterPosition in row finds a holder for every position.
        TestSupport.waitUntil("the saved list", () -> saved.adapter != null && saved.adapter.getItemCount() == count
                && saved.recyclerView.getChildCount() == count);
        return saved;
    }

    static View row(DownloadFragment f, int position) {
        return f.recyclerView.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void listsNewestFirstWithVideosBadged() throws Exception {
        // Files are written out of order (old, newest, middle) so the expected order can only come
        // from the times: 3_000_000, then 2_000_000, then 1_000_000.
        File old = put(folder, "a.jpg", 1_000_000L);
        File newest = put(folder, "c.mp4", 3_000_000L);
        File middle = put(folder, "b.png", 2_000_000L);
        DownloadFragment f = open(3);
        assertEquals(Arrays.asList(newest, middle, old), f.adapter.files);
        // Row 0 is c.mp4, so its play icon shows; row 1 is b.png, so the icon is gone.
        assertEquals(View.VISIBLE, row(f, 0).findViewById(R.id.pl_icon).getVisibility());
        assertEquals(View.GONE, row(f, 1).findViewById(R.id.pl_icon).getVisibility());
        assertEquals(View.GONE, f.hintLayout.getVisibility());
        assertEquals(folder.getPath(), f.pathView.getText().toString());
        // a rebuilt view lists them again when the page is shown
        TestSupport.recreateView(f);
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        // Moving to another tab and back is what makes the rebuilt view list the three files
        // again.
        nav.setSelectedItemId(R.id.status);
        nav.setSelectedItemId(R.id.status_saver);
        TestSupport.waitUntil("the rebuilt list", () -> f.recyclerView.getChildCount() == 3);
    }

    @Test
    public void tapOpensViewerAfterInterstitial() throws Exception {
        // These two stored strings make this tap show an interstitial before the viewer opens.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("key_is_ad_show", "true").putString("ad_show_sequence", "1").commit();
        put(folder, "a.jpg", 1_000_000L);
        // The tapped file is the only real PNG, so the viewer can decode it later, at the wait on
        // the image.
        File tapped = put(folder, "b.png", 2_000_000L);
        put(folder, "c.jpg", 3_000_000L);
        DownloadFragment f = open(3);
        row(f, 1).performClick();
        // Right after the click nothing has started yet; the viewer opens only after the ad, hence
        // the wait below.
        assertNull(shadowOf(main).getNextStartedActivity());
        Intent[] started = new Intent[1];
        // A one-element array lets the lambda hand back the intent it took from the queue.
        TestSupport.waitUntil("the viewer", () -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        assertEquals(ZoomImageVideo.class.getName(), started[0].getComponent().getClassName());
        assertEquals(tapped.getPath(), started[0].getStringExtra("Filelist"));
        // One interstitial load is counted for this single tap.
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(main).getLong("key_ad_load_count_ad_mob_inter", 0));
        ZoomImageVideo viewer = Robolectric.buildActivity(ZoomImageVideo.class, started[0]).setup().get();
        assertEquals(View.GONE, viewer.videoPlayer.getVisibility());
        TestSupport.waitUntil("the image", () -> viewer.imageView.getDrawable() != null);
    }

    @Test
    public void viewerPlaysVideoExtensionsOnly() throws Exception {
        // Three video extensions and one image run through the same checks; each builds its own
        // viewer from a path extra.
        for (String name : new String[]{"v.mp4", "v.3gp", "v.mkv", "v.jpg"}) {
            File file = put(folder, name, 1_000_000L);
            ZoomImageVideo viewer = Robolectric.buildActivity(ZoomImageVideo.class,
                    new Intent(RuntimeEnvironment.getApplication(), ZoomImageVideo.class).putExtra("Filelist", file.getPath())).setup().get();
            boolean video = !name.endsWith("jpg");
            assertEquals(name, video ? View.VISIBLE : View.GONE, viewer.videoPlayer.getVisibility());
            // A player with no data source counts as a null URL, which is what the .jpg case
            // expects.
            assertEquals(name, video ? file.getPath() : null,
                    viewer.videoPlayer.jzDataSource == null ? null : viewer.videoPlayer.jzDataSource.getCurrentUrl());
        }
    }

    /**
     * The touch point is the row's centre in the list's coordinates, since getLeft and getTop are
     * relative to the list.
     */
    void longPress(RecyclerView list, View child) {
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // The pointer stays down for the long-press timeout plus 100, so the press counts as long;
        // both events share the same down time.
        TestSupport.idle(ViewConfiguration.getLongPressTimeout() + 100);
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        TestSupport.idle(100);
    }

    @Test
    public void longPressTwoDeleteConfirm() throws Exception {
        File kept = put(folder, "a.jpg", 1_000_000L);
        File second = put(folder, "b.mp4", 2_000_000L);
        File first = put(folder, "c.jpg", 3_000_000L);
        DownloadFragment f = open(3);
        // Row 0 is c.jpg, the newest; the long press starts selection mode with it selected.
        longPress(f.recyclerView, row(f, 0));
        // while selecting, a tap picks a row too
        AdsTest.tap(row(f, 1));
        TestSupport.idle(100);
        // The tap on row 1 (b.mp4) selected it instead of opening the viewer, so positions 0 and 1
        // are now selected and no activity started.
        assertEquals(Arrays.asList(0, 1), f.selectedPositions);
        assertEquals(View.VISIBLE, row(f, 1).findViewById(R.id.selet).getVisibility());
        assertNull(shadowOf(main).getNextStartedActivity());
        // Delete goes through the selection menu and then needs the dialog's positive button
        // before any file is removed.
        f.selectionMenu.performIdentifierAction(R.id.delete, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Of three files, two are deleted, so the reload must end at one item, a.jpg.
        TestSupport.waitUntil("the reload", () -> f.adapter.getItemCount() == 1);
        assertFalse(first.exists());
        assertFalse(second.exists());
        assertEquals(Arrays.asList(kept), f.adapter.files);
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertNull(f.actionMode);
    }

    @Test
    public void longPressShareSendsSelectedFiles() throws Exception {
        File older = put(folder, "a.jpg", 1_000_000L);
        put(folder, "b.mp4", 2_000_000L);
        DownloadFragment f = open(2);
        // Row 1 is a.jpg, the older file (1_000_000 against 2_000_000), so the share carries only
        // its Uri.
        longPress(f.recyclerView, row(f, 1));
        f.selectionMenu.performIdentifierAction(R.id.sharem, 0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(older)), sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
        // Sharing ends the action mode and leaves the adapter out of selection mode.
        assertNull(f.actionMode);
        assertFalse(f.adapter.selectionMode);
    }

    @Test
    public void chosenFolderIsListedAndKept() throws Exception {
        put(folder, "a.jpg", 1_000_000L);
        // The chosen folder sits directly under external storage and holds only x.jpg, which
        // differs from the default folder's single a.jpg.
        File chosen = new File(Environment.getExternalStorageDirectory(), "Chosen");
        chosen.mkdirs();
        File other = put(chosen, "x.jpg", 5_000_000L);
        DownloadFragment f = open(1);
        main.findViewById(R.id.choose).performClick();
        TestSupport.waitUntil("the chooser", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
        TestSupport.waitUntil("its folders", () -> list.getChildCount() > 0);
        // Every visible chooser row is checked by its text, and only the row reading Chosen is
        // clicked.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals("Chosen")) {
                list.performItemClick(list.getChildAt(i), i, i);
            }
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitUntil("the chosen folder", () -> f.adapter.files.equals(Arrays.asList(other)));
        assertEquals(chosen.getPath(), f.pathView.getText().toString());
        // A new MainActivity from open must still list the chosen folder, so the choice outlives
        // the activity.
        main.finish();
        DownloadFragment again = open(1);
        assertEquals(Arrays.asList(other), again.adapter.files);
        assertEquals(chosen.getPath(), again.pathView.getText().toString());
    }

    @Test
    public void pullToRefreshReloadsAndHintShowsWhileEmpty() throws Exception {
        DownloadFragment f = open(0);
        assertEquals(View.VISIBLE, f.hintLayout.getVisibility());
        // The file is added after the empty list has loaded, so only a reload can show it.
        File added = put(folder, "a.jpg", 1_000_000L);
        View swipe = f.swipeRefresh;
        float x = swipe.getWidth() / 2f;
        long down = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        // Twenty move events go from y=60 to y=1200 in steps of 60, far enough down to start the
        // refresh.
        for (int y = 60; y <= 1200; y += 60) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 1200, 0));
        assertTrue(f.swipeRefresh.isRefreshing());
        // The layout calls onRefresh when its spinner's view animation ends; Robolectric runs the
        // animation but never draws, so the view's end is delivered here.
        View spinner = f.swipeRefresh.getChildAt(f.swipeRefresh.indexOfChild(f.recyclerView) == 0 ? 1 : 0);
        // The view's end is delivered only after its animation has cleared.
        TestSupport.waitUntil("the spinner", () -> spinner.getAnimation() == null);
        // View.onAnimationEnd is protected, so it is reached by reflection.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        end.invoke(spinner);
        TestSupport.waitUntil("the refresh", () -> f.adapter.getItemCount() == 1 && !f.swipeRefresh.isRefreshing());
        assertEquals(Arrays.asList(added), f.adapter.files);
        assertEquals(View.GONE, f.hintLayout.getVisibility());
    }

    /**
     * A depth-first search that checks the view itself before its children and returns the first
     * match, or null when no view in the tree has that type.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
