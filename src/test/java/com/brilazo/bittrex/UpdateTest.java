/*
 * Tests the update flow run by UpdateVersionService against the stub web server. It covers the
 * check at launch, the update dialog, downloading with notifications, installing, forced updates,
 * version comparison, the no-Wi-Fi case, and failed downloads with retry. launch(), updateNow()
 * and retry() take each intent the app started and pass it to one service instance with a rising
 * start id. Progress is read from the notification with id NOTIFICATION. Dialogs are told apart by
 * whether they hold the proxy list.
 */
package com.brilazo.bittrex;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.pridelin.update.UpdateVersionService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update check MainActivity starts once storage permission is granted, against the update
 * stand-in. The test plays Android's part in handing the started service its intents.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Id the test looks up, the hash of the update file address, so notification() finds one entry
     * as it moves from progress to done or failed.
     */
    private static final int NOTIFICATION = "http://app.updates.example/appinfo/update/bittrex.json".hashCode();

    private Application app;
    private MainActivity activity;
    private UpdateVersionService service;
    /**
     * Raised for each intent handed to the service, like the start ids Android gives.
     */
    private int startId;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        StubServers.start();
        app = RuntimeEnvironment.getApplication();
        // Wi-Fi is connected by default; noWifiMakesNoRequest turns it off before launching.
        wifi(true);
    }

    private void wifi(boolean available) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                available ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, available,
                available ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
    }

    /** Starts the app and hands UpdateVersionService the check it was started with. */
    private void launch() {
        activity = AppHost.launchMain();
        // The first started service must be the version check; a service is built from that intent
        // and handed it.
        Intent check = shadowOf(app).getNextStartedService();
        assertEquals("com_pridelin_weibiaoqing_check_app_version_action", check.getAction());
        service = Robolectric.buildService(UpdateVersionService.class, check).create().get();
        service.onStartCommand(check, 0, ++startId);
    }

    private AlertDialog updateDialog() throws Exception {
        AppHost.waitFor("the update dialog", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The update dialog is the first latest dialog without the proxy list; while the
                // proxy dialog is latest the wait goes on.
                return ShadowDialog.getLatestDialog().findViewById(R.id.list) == null;
            }
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void updateNow(AlertDialog dialog) {
        // The positive button makes the app start the service with the download action, which goes
        // to the same instance.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.pridelin_weibiaoqing.down.action", download.getAction());
        service.onStartCommand(download, 0, ++startId);
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(NOTIFICATION);
    }

    private static String text(Notification notification) {
        CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
        // Null when the notification carries no text.
        return text == null ? null : text.toString();
    }

    @Test
    public void newerVersionOffersTheUpdateWhichDownloadsWithProgressThenInstalls() throws Exception {
        launch();
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本,是否更新?", message(dialog));
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        updateNow(dialog);

        // Progress is sampled on every poll, so a max-100 progress notification is recorded even
        // though the done text replaces it before the wait ends.
        final boolean[] progressSeen = new boolean[1];
        AppHost.waitFor("the install notification", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Notification notification = notification();
                if (notification != null && notification.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == 100) {
                    progressSeen[0] = true;
                }
                return notification != null && "下载完成,点击安装".equals(text(notification));
            }
        });
        assertTrue("a progress notification while the package came", progressSeen[0]);
        // The done notification opens the package as a view intent on a content URI of the app's
        // provider.
        Intent install = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.brilazo.bittrex.provider", install.getData().getAuthority());

        // The installer gets the package through the provider too: a file uri throws from API 24.
        Intent installer = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals(install.getData(), installer.getData());
        // UPDATE_DIR is read by reflection; the file is that directory plus update/ plus the URI's
        // last segment, and its length must equal the package the stub served.
        Field dir = Class.forName("com.pridelin.update.UpdateNotifier").getField("UPDATE_DIR");
        dir.setAccessible(true);
        File apk = new File(dir.get(null) + "update/" + installer.getData().getLastPathSegment());
        assertEquals(StubServers.web().apkLength(), apk.length());
        // A normal update leaves the activity running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void forcedUpdateShowsTheProgressDialogThenFinishesTheActivityToInstall() throws Exception {
        // Serves a newer version, flagged forced.
        StubServers.web().setUpdate("1.1", true);
        launch();
        AlertDialog dialog = updateDialog();
        assertEquals("发现新版本,更新后才能继续使用", message(dialog));
        updateNow(dialog);
        // After confirming, the latest dialog is the progress dialog, shown during the download.
        AlertDialog progress = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.progress));
        assertTrue(progress.isShowing());
        AppHost.waitFor("the activity to finish for the install", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Once downloaded, the progress dialog is closed, the activity finishes and the installer
        // is started.
        assertFalse(progress.isShowing());
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void cancellingAForcedUpdateFinishesTheActivity() throws Exception {
        StubServers.web().setUpdate("1.1", true);
        launch();
        updateDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Declining a forced update finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionsCompareByNumberSo1_10IsNewerThan1_9() throws Exception {
        // Installed 1.9 against served 1.10. As strings 1.10 sorts before 1.9, so the dialog shows
        // parts are compared as numbers.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        StubServers.web().setUpdate("1.10", false);
        launch();
        assertEquals("发现新版本,是否更新?", message(updateDialog()));
    }

    @Test
    public void equalVersionShowsNoDialog() throws Exception {
        StubServers.web().setUpdate("1.0", false);
        final int before = StubServers.web().updateRequests();
        launch();
        AppHost.waitFor("the update file read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServers.web().updateRequests() > before;
            }
        });
        // The wait only proves the file was requested; half a second and a looper drain let the
        // response be handled before checking no update dialog replaced the proxy dialog.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("still the accelerator dialog", ShadowDialog.getLatestDialog().findViewById(R.id.list));
    }

    @Test
    public void noWifiMakesNoRequest() throws Exception {
        wifi(false);
        int before = StubServers.web().updateRequests();
        launch();
        // Gives a request time to arrive; the count must stay unchanged, and the proxy dialog must
        // still be latest.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, StubServers.web().updateRequests());
        assertNotNull("still the accelerator dialog", ShadowDialog.getLatestDialog().findViewById(R.id.list));
    }

    private void waitForNotification(final String text) throws Exception {
        AppHost.waitFor("the notification " + text, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return notification() != null && text.equals(text(notification()));
            }
        });
    }

    /** Taps the retry notification, which hands the service the download again. */
    private void retry() {
        // The retry intent targets UpdateVersionService with the redownload action.
        Intent retry = shadowOf(notification().contentIntent).getSavedIntent();
        assertEquals("com_pridelin_weibiaoqing.redown.action", retry.getAction());
        assertEquals(UpdateVersionService.class.getName(), retry.getComponent().getClassName());
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        service.onStartCommand(retry, 0, ++startId);
    }

    @Test
    public void failedDownloadsShowTheRetryNotificationAndAPackageWithNoLengthInstalls() throws Exception {
        // Each fault changes how the stub serves the package; the first three must end in the
        // failure notification, and chunked, with no length, in the done notification.
        StubServers.web().setApkFault("broken");
        launch();
        updateNow(updateDialog());
        waitForNotification("下载失败,点击重新下载");

        StubServers.web().setApkFault("missing");
        retry();
        waitForNotification("下载失败,点击重新下载");

        // a server that stops sending fails after the read timeout
        StubServers.web().setApkFault("stalled");
        retry();
        waitForNotification("下载失败,点击重新下载");

        StubServers.web().setApkFault("chunked");
        retry();
        waitForNotification("下载完成,点击安装");
    }
}
