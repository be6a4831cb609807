package com.brilazo.bittrex;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import org.junit.Test;
import stubs.StubServers;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (see README): starts the stand-in servers, launches MainActivity under
 * Robolectric as Android would (service binder registered, storage permission granted), answers the accelerator dialog with
 * "不使用加速", lets the app run some seconds, prints what each market tab shows and writes
 * target/screenshot.png. It is not a test; the default test run skips it by its name.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.newProcess();
        StubServers.start();
        MainActivity activity = AppHost.launchMain();
        // One second lets the accelerator dialog appear.
        run(1);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        System.out.println("== accelerator dialog: " + texts(dialog.getWindow().getDecorView()));
        // The negative button is "不使用加速".
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // The start.seconds system property sets how long the app runs, 8 seconds by default.
        run(Integer.getInteger("start.seconds", 8));

        View decor = activity.getWindow().getDecorView();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpage);
        // Walks last to first, so tab 0 is current when the screenshot is taken.
        for (int i = pager.getAdapter().getCount() - 1; i >= 0; i--) {
            pager.setCurrentItem(i, false);
            run(1);
            System.out.println("== tab " + pager.getAdapter().getPageTitle(i) + ": " + texts(pager.getChildAt(i)));
        }
        System.out.println("== screen: " + texts(decor));

        // The decor has its size only after the runs above have laid it out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File("target/screenshot.png");
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("== screenshot: " + file.getAbsolutePath());
    }

    /**
     * Lets the main looper and the app's background threads run for the given seconds.
     */
    private static void run(int seconds) throws InterruptedException {
        long end = SystemClock.uptimeMillis() + TimeUnit.SECONDS.toMillis(seconds);
        while (SystemClock.uptimeMillis() < end) {
            // The sleep lets background threads run in real time. idleFor advances the paused
            // looper by the same step, so delayed main-thread work runs too. 8 seconds is 80 steps
            // of 100 ms.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE hides its whole subtree, so its children are skipped as well.
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
