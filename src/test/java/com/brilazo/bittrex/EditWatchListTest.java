/*
 * Drives EditSelectActivity against the watch list MainActivity shows. Setup stores USDT-LTC
 * through SelfChoiceDao before launch, waits until MainActivity lists the three default markets
 * and it, taps edit and builds EditSelectActivity from the recorded intent. Each click is followed
 * by idling the main looper so posted updates land before the asserts. Stored order is read
 * through WatchListTest.stored, which shows that edits stay in memory until the save.
 */
package com.brilazo.bittrex;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.brilazo.bittrex.activitys.EditSelectActivity;
import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.entiy.TickerInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The edit watch list screen, opened from the toolbar button: checking, select all, delete,
 * move to top, drag, save, and back.
 */
@RunWith(RobolectricTestRunner.class)
public class EditWatchListTest {

    private MainActivity main;
    private EditSelectActivity edit;

    @Before
    public void start() throws Exception {
        AppHost.newProcess();
        StubServers.start();
        TickerInfo ltc = new TickerInfo();
        ltc.marketName = "USDT-LTC";
        // Stored after newProcess and before launch, so the fresh DAO singleton holds it when the
        // app reads the list; a fourth market gives delete, move to top and drag distinct rows.
        SelfChoiceDao.getInstance(RuntimeEnvironment.getApplication()).addTicker(ltc);
        main = AppHost.launchMain();
        AppHost.chooseNoProxy();
        AppHost.waitFor("the stored markets",
                WatchListTest.watchListShows(main, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH", "USDT-LTC")));
        main.getSupportActionBar().getCustomView().findViewById(R.id.tv_edit).performClick();
        edit = Robolectric.buildActivity(EditSelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView list() {
        return (RecyclerView) edit.findViewById(R.id.recyclerView);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            names.add(AppHost.text(list().getChildAt(i), R.id.tv_coin_name));
        }
        return names;
    }

    private List<Boolean> checked() {
        List<Boolean> checked = new ArrayList<>();
        for (int i = 0; i < list().getChildCount(); i++) {
            checked.add(((CheckBox) list().getChildAt(i).findViewById(R.id.checkbox)).isChecked());
        }
        return checked;
    }

    private void click(View view) {
        view.performClick();
        idle();
    }

    private void back() {
        click(edit.getSupportActionBar().getCustomView().findViewById(R.id.lin_back));
    }

    /** Drags the row at from by its handle to where the row at to is. */
    private void drag(int from, int to) {
        View row = list().getChildAt(from);
        View handle = row.findViewById(R.id.iv_drag);
        // The handle's centre in list coordinates; the drag ends 2 px below the target row's top.
        float x = row.getLeft() + handle.getLeft() + handle.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float endY = list().getChildAt(to).getTop() + 2;
        long down = SystemClock.uptimeMillis();
        list().dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 16 ms apart, idling after each, so the drag helper sees gradual motion and its
        // posted reorders run.
        for (int i = 1; i <= 10; i++) {
            list().dispatchTouchEvent(MotionEvent.obtain(down, down + 16 * i, MotionEvent.ACTION_MOVE, x, y + (endY - y) * i / 10, 0));
            idle();
        }
        list().dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, x, endY, 0));
        idle();
    }

    @Test
    public void editChecksDeletesMovesAndSavesAndTheWatchListFollows() throws Exception {
        Button all = (Button) edit.findViewById(R.id.btn_all);
        Button delete = (Button) edit.findViewById(R.id.btn_delete);
        assertEquals(Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH", "USDT-LTC"), shown());
        assertFalse(delete.isEnabled());

        // Checking one row is enough to enable delete.
        click(list().getChildAt(1).findViewById(R.id.ll_checkbox));
        assertEquals(Arrays.asList(false, true, false, false), checked());
        assertTrue(delete.isEnabled());
        // Select all toggles: the first press checks every row, the second clears them, and the
        // label changes with it.
        click(all);
        assertEquals(Arrays.asList(true, true, true, true), checked());
        assertEquals("取消", all.getText().toString());
        click(all);
        assertEquals(Arrays.asList(false, false, false, false), checked());
        assertEquals("全选", all.getText().toString());

        click(list().getChildAt(1).findViewById(R.id.ll_checkbox));
        // Delete asks first; the positive button confirms.
        click(delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Arrays.asList("USDT-BTC", "BTC-ETH", "USDT-LTC"), shown());

        // Moving the third row to the top puts USDT-LTC first and shifts the others down.
        click(list().getChildAt(2).findViewById(R.id.iv_top));
        assertEquals(Arrays.asList("USDT-LTC", "USDT-BTC", "BTC-ETH"), shown());
        drag(2, 1);
        assertEquals(Arrays.asList("USDT-LTC", "BTC-ETH", "USDT-BTC"), shown());
        // Two more drags, of two other rows, that end in the same order; each row gets its own
        // white background back.
        drag(2, 1);
        drag(2, 1);
        assertEquals(Arrays.asList("USDT-LTC", "BTC-ETH", "USDT-BTC"), shown());
        Set<Drawable> backgrounds = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            backgrounds.add(list().getChildAt(i).getBackground());
            assertEquals(Color.WHITE, ((ColorDrawable) list().getChildAt(i).getBackground()).getColor());
        }
        assertEquals(3, backgrounds.size());
        // Nothing is written before the save.
        assertEquals(Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH", "USDT-LTC"), WatchListTest.stored());

        click(edit.getSupportActionBar().getCustomView().findViewById(R.id.lin_save));
        // A clock step of 0 keeps scheduled work from running, so only the save's own work can
        // finish the activity.
        AppHost.waitFor("the save", 0, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return edit.isFinishing();
            }
        });
        assertEquals(Arrays.asList("USDT-LTC", "BTC-ETH", "USDT-BTC"), WatchListTest.stored());
        AppHost.waitFor("the watch list in the new order", 0,
                WatchListTest.watchListShows(main, Arrays.asList("USDT-LTC", "BTC-ETH", "USDT-BTC")));
    }

    @Test
    public void backWithoutChangesLeaves() {
        back();
        assertTrue(edit.isFinishing());
    }

    @Test
    public void backWithChangesAsksFirst() {
        // Moving the last row to the top is a change, so back has to ask.
        click(list().getChildAt(3).findViewById(R.id.iv_top));
        back();
        assertFalse(edit.isFinishing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("放弃本次编辑?", ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(edit.isFinishing());
        // Discarding leaves the stored order as it was.
        assertEquals(Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH", "USDT-LTC"), WatchListTest.stored());
    }
}
