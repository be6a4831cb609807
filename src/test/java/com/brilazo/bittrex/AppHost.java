package com.brilazo.bittrex;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.fragment.MarketListFragment;
import com.brilazo.bittrex.service.BackgroundService;
import com.brilazo.bittrex.support.HttpManager;
import com.brilazo.bittrex.support.TickerStore;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.Dispatcher;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part in starting the app: a new process for each test (the app's singletons
 * empty, click debouncing reset), storage permission granted as a user would, the real BackgroundService
 * created with its binder registered for MainActivity's bind, MainActivity launched; and lets
 * time pass.
 */
public class AppHost {

    /**
     * The running test's service, which newProcess destroys before the next test starts.
     */
    private static BackgroundService service;
    /**
     * Kept so that recreateMain recreates the same activity launchMain built.
     */
    private static ActivityController<MainActivity> main;

    /**
     * A new process: called before a test touches the app.
     */
    public static void newProcess() throws Exception {
        // The last test's service and requests end with its process.
        if (service != null) {
            // Called directly because setupService created the service outside any binding, and
            // nothing else ends it. It runs before the singletons under it are cleared.
            service.onDestroy();
            service = null;
        }
        // Read before the singletons are cleared, since its client's dispatcher still holds the
        // last test's calls.
        HttpManager http = (HttpManager) field(HttpManager.class, "instance").get(null);
        if (http != null) {
            Dispatcher dispatcher = http.getClient().dispatcher();
            // cancelAll only asks calls to stop. This loop waits up to 250 × 20 ms = 5 s for their
            // threads to end, so a late reply does not land in the next test. After that it goes
            // on regardless.
            dispatcher.cancelAll();
            for (int i = 0; i < 250 && dispatcher.runningCallsCount() > 0; i++) {
                Thread.sleep(20);
            }
        }
        // With each static instance nulled, the next getInstance builds a fresh one, as in a new
        // process. HttpManager is cleared only after its dispatcher was drained above.
        for (Class<?> singleton : new Class<?>[]{TickerStore.class, HttpManager.class, SelfChoiceDao.class}) {
            field(singleton, "instance").set(null, null);
        }
        // ButterKnife's click debouncing is process-wide.
        field(DebouncingOnClickListener.class, "enabled").set(null, true);
    }

    /**
     * getDeclaredField sees only fields declared on the type itself, and throws
     * NoSuchFieldException if the name no longer exists.
     */
    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    public static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so MainActivity's storage check passes with no
        // prompt.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // setupService runs onCreate, and this same instance answers MainActivity's bind.
        service = Robolectric.setupService(BackgroundService.class);
        // A bindService call connects to this binder only with an intent equal to this one: the
        // action and the class both set.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BackgroundService.actionNewData).setClass(app, BackgroundService.class),
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        // setup takes the activity through create, start and resume, and makes it visible.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        return main.get();
    }

    /** Recreates the last launched MainActivity, as a rotation does. */
    public static MainActivity recreateMain() {
        return main.recreate().get();
    }

    public static MarketListFragment list(MainActivity activity, String key) {
        // The market lists are children of the fragment tagged "market", so they are looked up in
        // its child manager.
        Fragment market = activity.getSupportFragmentManager().findFragmentByTag("market");
        for (Fragment fragment : market.getChildFragmentManager().getFragments()) {
            if (fragment instanceof MarketListFragment && key.equals(((MarketListFragment) fragment).getListKey())) {
                return (MarketListFragment) fragment;
            }
        }
        throw new AssertionError("no list " + key);
    }

    /** The rows a market tab shows, each as name, price, ¥ price, change. */
    public static List<List<String>> rows(MainActivity activity, String key) {
        RecyclerView listView = (RecyclerView) list(activity, key).getView().findViewById(R.id.listview);
        List<List<String>> rows = new ArrayList<>();
        // Only laid-out children are read, so rows scrolled out of view are missing. That is why
        // tests use tall screens.
        for (int i = 0; i < listView.getChildCount(); i++) {
            View row = listView.getChildAt(i);
            rows.add(Arrays.asList(text(row, R.id.tv_coin_name), text(row, R.id.tv_coin_price),
                    text(row, R.id.tv_rmb_price), text(row, R.id.tv_coin_up_and_down)));
        }
        return rows;
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Answers the accelerator dialog with "不使用加速", which binds the service.
     */
    public static void chooseNoProxy() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Runs the work the click posted, including the service bind.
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
        // Measured with nanoTime, so a change to the wall clock cannot move the deadline.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (System.nanoTime() < end) {
            // Checked before any step, so a condition that already holds returns with the clock
            // unmoved. An exception from the condition ends the wait instead of counting as false.
            if (condition.call()) {
                return;
            }
            // The real sleep gives background threads time to work. idleFor then runs the main
            // looper tasks due within the step. With 20 ms sleeps, 30 s is at most about 1500
            // rounds.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(clockStep, TimeUnit.MILLISECONDS);
        }
        fail("waited in vain for " + what);
    }
}
