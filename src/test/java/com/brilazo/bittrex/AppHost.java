package com.brilazo.bittrex;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.brilazo.bittrex.service.BackgroundService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays Android's part in starting the app: storage permission granted as a user would, the real
 * BackgroundService created with its binder registered for MainActivity's bind, MainActivity
 * launched.
 */
public class AppHost {

    public static MainActivity launchMain() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BackgroundService service = Robolectric.setupService(BackgroundService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BackgroundService.actionNewData).setClass(app, BackgroundService.class),
                new ComponentName(app, BackgroundService.class), service.onBind(null));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}
