/*
 * Robolectric tests that drive the statuses screen through its real views. The @Before step writes
 * small status files into two WhatsApp-style folders under external storage, each with a newer
 * modification time than the last. Each test then builds MainActivity, finds a CategoryFragment by
 * its "tit" argument and sends synthetic MotionEvents to its RecyclerView or to the viewer's
 * ViewPager. The gestures come from touch, drag, pinch and fingers, and between events the main
 * looper runs through TestSupport.idle so that long-press timers and other delayed tasks fire. The
 * last test starts FileObserverService from the intent MainActivity sends and counts the watcher's
 * events through ShadowLog.
 */
package com.PelnoTra.Mojmasti;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.fragment.CategoryFragment;
import app.fragment.StatusFragment;
import app.network.ApiClient;

import cn.jzvd.JzvdStd;

import com.PelnoTra.Mojmasti.push.FileObserverService;
import com.PelnoTra.Mojmasti.util.TouchImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 5: the statuses tab (tabs, grid, viewer, selection) and the status watcher service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
public class StatusesTabTest {
    /**
     * The application serves two purposes here: it answers shadow queries about started activities
     * and services, and it holds the preferences that the tests set up before building activities.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The two status folders are kept so that tests can build expected paths and drop new files
     * into the WhatsApp one.
     */
    private File wa, business;

    @Before
    public void statuses() throws Exception {
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        // The files are written in this order, so new.jpg is the newest and old.jpg the oldest,
        // with clip.mp4 between them as the only video.
        wa = status(ext + "/WhatsApp/Media/.Statuses/", "old.jpg", "clip.mp4", "new.jpg");
        business = status(ext + "/WhatsApp Business/Media/.Statuses/", "biz.jpg");
    }

    /** The files in the order given, each a second newer than the one before. */
    private static File status(String folder, String... names) throws Exception {
        File dir = new File(folder);
        dir.mkdirs();
        // The stamps start a minute back so that each file stays in the past; three files get
        // now-59000, now-58000 and now-57000 ms.
        long t = System.currentTimeMillis() - 60000;
        for (String name : names) {
            File f = new File(dir, name);
            Files.write(f.toPath(), name.getBytes());
            // The increment runs before the call, so even the first file is one second past the
            // starting stamp.
            f.setLastModified(t += 1000);
        }
        return dir;
    }

    private MainActivity main() {
        // setup() takes the activity through create, start and resume. The idle lets its delayed
        // work run. Clearing the recorded starts means later getNextStartedActivity calls only see
        // what the test's own actions launched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(500);
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private static CategoryFragment tab(MainActivity main, String title) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A tab is matched by its "tit" argument equalling the app name shown on it.
            if (f instanceof CategoryFragment && title.equals(f.getArguments().getString("tit"))) {
                return (CategoryFragment) f;
            }
        }
        // Failing here gives a clear message instead of a null that would only fail later.
        throw new AssertionError("no tab " + title);
    }

    /** A finger on the row at the position, lifted at once or after a long press. */
    private static View touch(CategoryFragment fragment, int position, boolean longPress) {
        RecyclerView list = fragment.recyclerView;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen in the configured 360x740dp window.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // getLeft and getTop are relative to the list, which is the view that receives the events,
        // so this is the row's centre in the list's coordinates.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // 1000 ms of looper time passes Android's long-press timeout, while 50 ms stays well under
        // it and reads as a tap.
        TestSupport.idle(longPress ? 1000 : 50);
        // The same downTime ties the up event to the down as one gesture.
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        return row;
    }

    private static String name(Object file) {
        return ((File) file).getName();
    }

    @Test
    public void oneTabPerStatusFolder() {
        StatusFragment statuses = (StatusFragment) main().getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof StatusFragment).findFirst().get();
        // There is one tab per folder created in @Before.
        assertEquals(2, statuses.tabLayout.getTabCount());
        assertEquals(ApiClient.whatsAppName, statuses.tabLayout.getTabAt(0).getText().toString());
        assertEquals(ApiClient.businessAppName, statuses.tabLayout.getTabAt(1).getText().toString());
        // a rebuilt view gets its tabs again
        TestSupport.recreateView(statuses);
        assertEquals(2, statuses.tabLayout.getTabCount());
    }

    @Test
    public void tabListsNewestFirstWithVideosBadged() {
        MainActivity main = main();
        CategoryFragment fragment = tab(main, ApiClient.whatsAppName);
        List<String> names = new ArrayList<>();
        for (Object f : fragment.adapter.items) {
            names.add(name(f));
        }
        // The order follows the modification times set by status(), newest first; alphabetical
        // order would give clip, new, old instead.
        assertEquals(Arrays.asList("new.jpg", "clip.mp4", "old.jpg"), names);
        for (int i = 0; i < 3; i++) {
            View badge = fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pl_icon);
            // Only position 1, clip.mp4, may show the play badge.
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
        assertEquals("biz.jpg", name(tab(main, ApiClient.businessAppName).adapter.items.get(0)));
    }

    @Test
    public void tapOpensViewerOnThatFileAndSwipeMovesToNext() throws Exception {
        // Ads on, Facebook first, as the splash stores the server's ad config.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_is_ad_show", "true")
                .putString("ad_show_sequence", "2").putString("fb_inter", "inter").commit();
        // The newest status a real picture, wider than tall.
        try (FileOutputStream out = new FileOutputStream(new File(wa, "new.jpg"))) {
            // This replaces the text contents of new.jpg with a decodable 400x300 JPEG. The other
            // files keep their name bytes.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CategoryFragment fragment = tab(main(), ApiClient.whatsAppName);
        shadowOf(app).clearNextStartedActivities();
        touch(fragment, 0, false);
        // The tap starts nothing by itself; the viewer's start is only seen after the looper has
        // run below.
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.idle(500);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Singlemedia.class.getName(), open.getComponent().getClassName());
        // Position 0 is new.jpg, and its absolute path travels in the "path" extra.
        assertEquals(new File(wa, "new.jpg").getAbsolutePath(), open.getStringExtra("path"));

        // The viewer is built with the very intent the tap produced.
        Activity_Singlemedia viewer = Robolectric.buildActivity(Activity_Singlemedia.class, open).setup().get();
        TestSupport.idle(500);
        ViewPager pager = viewer.viewPager;
        assertEquals(0, pager.getCurrentItem());
        // This assumes the first child is the page for new.jpg; the cast fails if it is a video
        // page.
        TouchImageView image = (TouchImageView) pager.getChildAt(0);
        // Unzoomed, a finger dragged from right to left across most of the page turns it.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        // With, for example, a 540 px wide pager, the finger goes from 486 to 54 in eight 54 px
        // steps.
        drag(pager, w * 0.9f, w * 0.1f, y);
        assertEquals(1, pager.getCurrentItem());
        boolean video = false;
        // All children are checked, since the pager keeps neighbouring pages as children and their
        // order need not match the page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            video |= pager.getChildAt(i) instanceof JzvdStd;
        }
        // Page 1 is clip.mp4 in the newest-first order, so a video player must be among the pages.
        assertTrue(video);

        // Back on the picture, two fingers spread apart zoom it; a sideways drag then pans it, and
        // the page stays.
        pager.setCurrentItem(0, false);
        TestSupport.idle(200);
        // The fingers spread from 150 to 400 px from the centre, a distance ratio of about 2.7, so
        // a scale above 1.5 is expected.
        pinch(pager, w / 2f, y, 150, 400);
        assertTrue(image.saveScale > 1.5f);
        float before = translationX(image);
        // The same 300 px leftward drag now moves the zoomed picture instead of the pager.
        drag(pager, w * 0.9f, w * 0.9f - 300, y);
        assertEquals(0, pager.getCurrentItem());
        // Dragging left shifts the image left, so its x translation must fall by more than 100 px.
        assertTrue(translationX(image) < before - 100);
        // Once the picture's right edge is reached, the next drag turns the page.
        drag(pager, w * 0.9f, w * 0.9f - 300, y);
        // The second drag takes the picture to its right edge, and the page is still kept.
        assertEquals(0, pager.getCurrentItem());
        // At the edge, a full-width drag goes to the pager and turns the page.
        drag(pager, w * 0.9f, w * 0.1f, y);
        assertEquals(1, pager.getCurrentItem());
    }

    /**
     * The gesture is one down, eight moves each an eighth of the way, and an up at the target. The
     * looper runs 20 ms between moves, and 1000 ms after the up lets the pager's settle animation
     * finish.
     */
    private static void drag(View view, float fromX, float toX, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 8; i++) {
            TestSupport.idle(20);
            view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 8, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, y, 0));
        TestSupport.idle(1000);
    }

    /** Two fingers above and below (x, y), moved from the given distance from it to the other. */
    private static void pinch(View view, float x, float y, float from, float to) {
        long down = SystemClock.uptimeMillis();
        // The first finger goes down at (x, y - from), as a single-pointer down.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_DOWN, 1, x, y - from, y + from));
        // ACTION_POINTER_DOWN with index 1 shifted into the action marks the second pointer, at y
        // + from, as the one going down.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y - from, y + from));
        for (int i = 1; i <= 8; i++) {
            TestSupport.idle(20);
            // d moves linearly toward to; for 150 to 400 the first step gives 181.25.
            float d = from + (to - from) * i / 8;
            view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_MOVE, 2, x, y - d, y + d));
        }
        // The second finger lifts first, so the last event below has one pointer left.
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, x, y - to, y + to));
        view.dispatchTouchEvent(fingers(down, MotionEvent.ACTION_UP, 1, x, y - to, y + to));
    }

    /**
     * Pointer i gets id i, the shared x and ys[i], so ys needs at least count entries.
     */
    private static MotionEvent fingers(long down, int action, int count, float x, float... ys) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x;
            coords[i].y = ys[i];
            coords[i].pressure = coords[i].size = 1;
        }
        // After the coordinates come metaState 0, buttonState 0, x and y precision 1, then
        // deviceId, edgeFlags, source and flags all 0.
        return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    private static float translationX(TouchImageView image) {
        float[] values = new float[9];
        image.matrix.getValues(values);
        // getValues fills the 3x3 matrix row by row, and MTRANS_X picks its horizontal
        // translation.
        return values[Matrix.MTRANS_X];
    }

    @Test
    public void longPressTwoAndSaveCopiesThemIntoDownloadFolder() throws Exception {
        CategoryFragment fragment = tab(main(), ApiClient.whatsAppName);
        // The first long press starts selection mode, and the second adds row 1 to it.
        View first = touch(fragment, 0, true);
        touch(fragment, 1, true);
        assertEquals(View.VISIBLE, first.findViewById(R.id.selet).getVisibility());
        // Running the action through the action mode's menu avoids needing a visible toolbar.
        fragment.actionMode.getMenu().performIdentifierAction(R.id.save_status, 0);
        for (String name : new String[]{"new.jpg", "clip.mp4"}) {
            // The contents written by status() are the file names, so a copy must hold its own
            // name's bytes.
            assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(ApiClient.downloadDirectory, name).toPath()));
        }
        // Saving is expected to end selection mode.
        assertEquals(false, fragment.selectionMode);
    }

    @Test
    public void longPressTwoAndShareSendsTheirUris() {
        CategoryFragment fragment = tab(main(), ApiClient.whatsAppName);
        touch(fragment, 0, true);
        // Positions 0 and 2 are new.jpg and old.jpg. Selection order and list order agree here, so
        // the expected order holds either way.
        touch(fragment, 2, true);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.share_status, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(new File(wa, "new.jpg")), Uri.fromFile(new File(wa, "old.jpg"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void watcherStartedByMainCountsAndCopiesMovedStatus() throws Exception {
        // The watcher is enabled, and copying is set on, in the preferences file named after the
        // package. The read permission is granted so MainActivity will start the service.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("service", "on").putString("download", "yes").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FileObserverService.class.getName(), start.getComponent().getClassName());
        // The static counters are zeroed so the notification's count comes only from this test's
        // file.
        FileObserverService.imageCount = FileObserverService.videoCount = 0;
        // Two start commands, with ids 1 and 2, go to the same service before any file is made.
        ServiceController<FileObserverService> controller = Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1).startCommand(0, 2);
        FileObserverService service = controller.get();
        // Exactly one log line for the probe file shows that the second start left a single
        // watcher.
        assertEquals("a second start replaces the first watcher", 1, seen("probe.jpg"));

        File incoming = new File(app.getCacheDir(), "fresh.jpg");
        Files.write(incoming.toPath(), "fresh".getBytes());
        assertTrue(incoming.renameTo(new File(wa, "fresh.jpg")));
        // Calling onEvent directly delivers the move whether or not the platform watcher noticed
        // the rename.
        service.statusObserver.onEvent(FileObserver.MOVED_TO, "fresh.jpg");
        // This advances 10.5 s of looper time, plus real sleeps, before the notification and copy
        // are checked.
        TestSupport.idle(10500);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("You have 1 Image Status available.", shown.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals("fresh".getBytes(), Files.readAllBytes(new File(ApiClient.downloadDirectory, "fresh.jpg").toPath()));

        // the stop action stops it, and once destroyed it neither watches nor posts
        service.onStartCommand(new Intent("foregroundservice.action.stopforeground"), 0, 3);
        assertTrue(shadowOf(service).isStoppedBySelf());
        controller.destroy();
        // After destroy, a new file in the folder must produce no watcher log line.
        assertEquals(0, seen("late.jpg"));
        service.lastFileName = "late.jpg";
        // Any delayed task still queued runs here. Foreground must stay stopped, so a destroyed
        // service posts nothing.
        TestSupport.idle(10500);
        assertTrue(shadowOf(service).isForegroundStopped());
    }

    /** How often the service's watchers saw the file made in the WhatsApp folder. */
    private long seen(String name) throws Exception {
        // The watcher runs on its own thread, not the looper, so a real one-second sleep gives it
        // time to log.
        Files.write(new File(wa, name).toPath(), name.getBytes());
        Thread.sleep(1000);
        // Only lines with the exact message for this file name count, so earlier probes with other
        // names never add to the total.
        return ShadowLog.getLogsForTag("FILEOBSERVER_EVENT").stream().filter(log -> log.msg.equals("Event with id 100 happened " + name)).count();
    }
}
