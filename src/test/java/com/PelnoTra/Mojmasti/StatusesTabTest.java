package com.PelnoTra.Mojmasti;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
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
import org.robolectric.annotation.Config;

import java.io.File;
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
    private final Application app = RuntimeEnvironment.getApplication();
    private File wa, business;

    @Before
    public void statuses() throws Exception {
        String ext = Environment.getExternalStorageDirectory().getAbsolutePath();
        wa = status(ext + "/WhatsApp/Media/.Statuses/", "old.jpg", "clip.mp4", "new.jpg");
        business = status(ext + "/WhatsApp Business/Media/.Statuses/", "biz.jpg");
    }

    /** The files in the order given, each a second newer than the one before. */
    private static File status(String folder, String... names) throws Exception {
        File dir = new File(folder);
        dir.mkdirs();
        long t = System.currentTimeMillis() - 60000;
        for (String name : names) {
            File f = new File(dir, name);
            Files.write(f.toPath(), name.getBytes());
            f.setLastModified(t += 1000);
        }
        return dir;
    }

    private MainActivity main() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.idle(500);
        shadowOf(app).clearNextStartedActivities();
        return main;
    }

    private static CategoryFragment tab(MainActivity main, String title) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment && title.equals(f.getArguments().getString("tit"))) {
                return (CategoryFragment) f;
            }
        }
        throw new AssertionError("no tab " + title);
    }

    /** A finger on the row at the position, lifted at once or after a long press. */
    private static View touch(CategoryFragment fragment, int position, boolean longPress) {
        RecyclerView list = fragment.recyclerView;
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        TestSupport.idle(longPress ? 1000 : 50);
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
        assertEquals(2, statuses.tabLayout.getTabCount());
        assertEquals(ApiClient.whatsAppName, statuses.tabLayout.getTabAt(0).getText().toString());
        assertEquals(ApiClient.businessAppName, statuses.tabLayout.getTabAt(1).getText().toString());
    }

    @Test
    public void tabListsNewestFirstWithVideosBadged() {
        MainActivity main = main();
        CategoryFragment fragment = tab(main, ApiClient.whatsAppName);
        List<String> names = new ArrayList<>();
        for (Object f : fragment.adapter.items) {
            names.add(name(f));
        }
        assertEquals(Arrays.asList("new.jpg", "clip.mp4", "old.jpg"), names);
        for (int i = 0; i < 3; i++) {
            View badge = fragment.recyclerView.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.pl_icon);
            assertEquals(i == 1 ? View.VISIBLE : View.GONE, badge.getVisibility());
        }
        assertEquals("biz.jpg", name(tab(main, ApiClient.businessAppName).adapter.items.get(0)));
    }

    @Test
    public void tapOpensViewerOnThatFileAndSwipeMovesToNext() {
        // Ads on, Facebook first, as the splash stores the server's ad config.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("key_is_ad_show", "true")
                .putString("ad_show_sequence", "2").putString("fb_inter", "inter").commit();
        CategoryFragment fragment = tab(main(), ApiClient.whatsAppName);
        shadowOf(app).clearNextStartedActivities();
        touch(fragment, 0, false);
        assertNull(shadowOf(app).getNextStartedActivity());
        TestSupport.idle(500);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Activity_Singlemedia.class.getName(), open.getComponent().getClassName());
        assertEquals(new File(wa, "new.jpg").getAbsolutePath(), open.getStringExtra("path"));

        Activity_Singlemedia viewer = Robolectric.buildActivity(Activity_Singlemedia.class, open).setup().get();
        TestSupport.idle(500);
        ViewPager pager = viewer.viewPager;
        assertEquals(0, pager.getCurrentItem());
        assertTrue(pager.getChildAt(0) instanceof TouchImageView);
        // A finger dragged from right to left across most of the page.
        int w = pager.getWidth(), y = pager.getHeight() / 2;
        long down = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
        for (int i = 1; i <= 8; i++) {
            TestSupport.idle(20);
            pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, w * (0.9f - 0.1f * i), y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, w * 0.1f, y, 0));
        TestSupport.idle(1000);
        assertEquals(1, pager.getCurrentItem());
        boolean video = false;
        for (int i = 0; i < pager.getChildCount(); i++) {
            video |= pager.getChildAt(i) instanceof JzvdStd;
        }
        assertTrue(video);
    }

    @Test
    public void longPressTwoAndSaveCopiesThemIntoDownloadFolder() throws Exception {
        CategoryFragment fragment = tab(main(), ApiClient.whatsAppName);
        View first = touch(fragment, 0, true);
        touch(fragment, 1, true);
        assertEquals(View.VISIBLE, first.findViewById(R.id.selet).getVisibility());
        fragment.actionMode.getMenu().performIdentifierAction(R.id.save_status, 0);
        for (String name : new String[]{"new.jpg", "clip.mp4"}) {
            assertArrayEquals(name.getBytes(), Files.readAllBytes(new File(ApiClient.downloadDirectory, name).toPath()));
        }
        assertEquals(false, fragment.selectionMode);
    }

    @Test
    public void longPressTwoAndShareSendsTheirUris() {
        CategoryFragment fragment = tab(main(), ApiClient.whatsAppName);
        touch(fragment, 0, true);
        touch(fragment, 2, true);
        fragment.actionMode.getMenu().performIdentifierAction(R.id.share_status, 0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        assertEquals(Arrays.asList(Uri.fromFile(new File(wa, "new.jpg")), Uri.fromFile(new File(wa, "old.jpg"))),
                share.getParcelableArrayListExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void watcherStartedByMainCountsAndCopiesMovedStatus() throws Exception {
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("service", "on").putString("download", "yes").commit();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        main();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(FileObserverService.class.getName(), start.getComponent().getClassName());
        FileObserverService.imageCount = FileObserverService.videoCount = 0;
        FileObserverService service = Robolectric.buildService(FileObserverService.class, start).create().startCommand(0, 1).get();

        File incoming = new File(app.getCacheDir(), "fresh.jpg");
        Files.write(incoming.toPath(), "fresh".getBytes());
        assertTrue(incoming.renameTo(new File(wa, "fresh.jpg")));
        service.statusObserver.onEvent(FileObserver.MOVED_TO, "fresh.jpg");
        TestSupport.idle(10500);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("You have 1 Image Status available.", shown.extras.getString(Notification.EXTRA_TITLE));
        assertArrayEquals("fresh".getBytes(), Files.readAllBytes(new File(ApiClient.downloadDirectory, "fresh.jpg").toPath()));
    }
}
