/*
 * Runs MainActivity once, end to end, against a BackendServer started in this JVM. start() points
 * the static URLString.BASE_URL at the server, builds the activity and calls idle() until
 * Constant.IN_PHONE is no longer empty, which marks the home reply as handled. After a fixed extra
 * wait it walks the decor view with printTexts, counts banners through the fragment found by
 * homeFragment, and draws the window into a PNG. The finally block stops the server even when the
 * wait or the file write throws.
 */
package com.telrerex.telrerex;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrerex.telrerex.model.home.activities.MainActivity;
import com.telrerex.telrerex.model.home.fragments.HomeFragment;
import com.telrerex.telrerex.net.URLString;
import com.telrerex.telrerex.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * Starts the app under Robolectric against the backend stand-in in this JVM: builds the launcher
 * screen, waits for the home reply, prints what the screen shows and writes it to
 * target/start-screen.png. Not part of the test run; started with
 * {@code mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp {

    /** Longest wait for the home reply. */
    private static final long HOME_WAIT_MS = 20000;
    /** Extra time for the banner images once the reply is in. */
    private static final long IMAGE_WAIT_MS = 2000;

    @Test
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, so baseUrl() is read back instead of assumed.
        BackendServer server = BackendServer.start(0);
        try {
            // Set before the activity is built, so requests the activity makes while it is created
            // already go to this server.
            URLString.BASE_URL = server.baseUrl();
            System.out.println("Backend stand-in: " + URLString.BASE_URL);

            // setup() runs create, start, resume and visible, so the fragments and their views
            // exist before the wait below.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();

            // The deadline uses wall time because replies come from real threads and reach the app
            // only when idle() drains the main looper. With 20000 ms and 50 ms sleeps that is at
            // most about 400 rounds.
            long end = System.currentTimeMillis() + HOME_WAIT_MS;
            while (TextUtils.isEmpty(Constant.IN_PHONE) && System.currentTimeMillis() < end) {
                idle();
            }
            // If IN_PHONE is already set from an earlier run in the same JVM, the loop ends at
            // once and this check passes.
            assertFalse("the home reply did not arrive within " + HOME_WAIT_MS + " ms",
                    TextUtils.isEmpty(Constant.IN_PHONE));
            // This wait has no exit condition, so every run spends the full IMAGE_WAIT_MS here.
            end = System.currentTimeMillis() + IMAGE_WAIT_MS;
            while (System.currentTimeMillis() < end) {
                idle();
            }

            View decor = activity.getWindow().getDecorView();
            System.out.println("Texts on the screen:");
            printTexts(decor);
            System.out.println("Banners: " + homeFragment(activity).mImageUrls.size());
            System.out.println("Phones: in " + Constant.IN_PHONE + ", out " + Constant.OUT_PHONE
                    + ", line orders " + Constant.LINE_ORDER_PHONE);

            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            // The bitmap takes the decor view's laid-out size from the w360dp-h640dp qualifier;
            // createBitmap throws if either side is 0.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            FileOutputStream out = new FileOutputStream(png);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("Screen: " + png.getAbsolutePath()
                    + " (" + decor.getWidth() + "x" + decor.getHeight() + ")");

            // The activity is taken through its remaining lifecycle before the finally block stops
            // the server.
            controller.pause().stop().destroy();
        } finally {
            server.stop();
        }
    }

    /** Runs what is due on the main looper, then gives the network threads a moment. */
    private static void idle() throws InterruptedException {
        // Runs only the tasks already posted to the main looper. The sleep then gives the network
        // threads time to post their replies for the next round.
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /**
     * Looks only at the activity's top-level support fragments, not at nested child fragments.
     */
    private static HomeFragment homeFragment(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HomeFragment) {
                return (HomeFragment) fragment;
            }
        }
        throw new IllegalStateException("no HomeFragment on the screen");
    }

    /** Prints every shown text, a hint in brackets where a field is empty. */
    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not VISIBLE, so a hidden subtree is
        // skipped whole.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // The hint is printed only when the text is empty; non-empty text wins even if a hint
            // is set.
            if (textView.getText().length() > 0) {
                System.out.println("  " + textView.getText());
            } else if (textView.getHint() != null) {
                System.out.println("  [" + textView.getHint() + "]");
            }
        }
        // Leaf widgets end the recursion here; containers are visited depth-first in child order.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
