package com.brilazo.bittrex;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.service.BackgroundService;
import com.brilazo.bittrex.support.HttpManager;
import com.brilazo.bittrex.support.TickerStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part in starting the app: a new process (the app's singletons empty), storage
 * permission granted as a user would, the real BackgroundService created with its binder
 * registered for MainActivity's bind, MainActivity launched; and lets time pass.
 */
public class AppHost {

    public static MainActivity launchMain() {
        for (Class<?> singleton : new Class<?>[]{TickerStore.class, HttpManager.class, SelfChoiceDao.class}) {
            try {
                Field instance = singleton.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BackgroundService.actionNewData).setClass(app, BackgroundService.class),
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Answers the accelerator dialog with "不使用加速", which binds the service.
     */
    public static void chooseNoProxy() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the main looper's clock run in steps of 100 ms, with the app's background threads
     * working beside it, until the condition holds; fails after 30 s. (The app's own
     * System.currentTimeMillis is the real clock.)
     */
    public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        waitFor(what, 100, condition);
    }

    /**
     * The same with the given clock step; 0 keeps the clock still, so nothing the app has
     * scheduled for later runs.
     */
    public static void waitFor(String what, long clockStep, Callable<Boolean> condition) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < end) {
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(clockStep, TimeUnit.MILLISECONDS);
        }
        fail("waited in vain for " + what);
    }
}
