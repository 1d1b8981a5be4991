/*
 * Drives the whole app once under Robolectric and writes screenshots rather than checking
 * anything. run registers the process lifecycle provider, builds the launcher activity named in
 * the manifest and saves the splash. It then polls until the splash starts another activity and
 * builds MainActivity from that intent. Finally it selects each of the first three bottom
 * navigation items in turn and saves each page. save draws a window's decor view into a bitmap and
 * writes it under target/screens, relative to the working directory.
 */
package com.PelnoTra.Mojmasti;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;

import androidx.lifecycle.ProcessLifecycleOwnerInitializer;


import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: the host part of starting the app (README, "Start the app"). It starts the manifest's
 * launcher activity with the real AppController, lets the splash reach MainActivity, shows each of
 * its three pages and saves a PNG of every screen under target/screens/. Run: mvn test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-hdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        // StartTest.startLauncher leaves this provider out because it outlives a test; here it is
        // registered so the process lifecycle runs as on a device, which is one reason this class
        // is run on its own.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class, "com.PelnoTra.Mojmasti.lifecycle-process");
        android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
        save(splash, "1-splash");
        Intent next = null;
        // The loop stops at the first started intent or after 200 polls with TestSupport.idle(100)
        // each, 20000 in total.
        for (int i = 0; i < 200 && next == null; i++) {
            TestSupport.idle(100);
            next = shadowOf(app).getNextStartedActivity();
        }
        System.out.println("Splash opened: " + next);
        // Robolectric only records started activities, so MainActivity has to be built here from
        // the intent the splash produced.
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        BottomNavigationView nav = main.findViewById(R.id.navigation);
        for (int page = 0; page < 3; page++) {
            // Pages are chosen by menu position, so menu items 0, 1 and 2 map to page0, page1 and
            // page2 in the file names.
            nav.setSelectedItemId(nav.getMenu().getItem(page).getItemId());
            TestSupport.idle(2000);
            save(main, "2-main-page" + page);
        }
    }

    static void save(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; on the configured 360x740dp hdpi screen
        // (1.5x) a full-window view is 540 by 1110 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing yields real pixels only because the class runs in NATIVE graphics mode.
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
