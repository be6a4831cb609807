/*
 * Drives the watch list tab under Robolectric against stub servers. Each test starts a fresh
 * process and the servers, launches the main activity and picks no proxy, then polls with
 * AppHost.waitFor until the tab's rows match an expected list. AppHost.rows gives each row as text
 * columns: the first is the market and the second is its price. SelfChoiceDao is read back to
 * check what a delete or a sort left in the database, and a test that needs other stored data
 * changes it before start.
 */
package com.brilazo.bittrex;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.util.Constants;
import com.brilazo.bittrex.util.FormatUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The watch list tab: stored markets with live data, the empty message, swipe to delete, and the
 * toolbar button that ends a sort.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchListTest {

    /**
     * Set by start and again by the rotation test after recreating, so the helpers below always
     * look at the current activity.
     */
    private MainActivity activity;

    /**
     * Runs before each test, so every test begins with a new process and running servers before
     * anything is launched.
     */
    @Before
    public void startServers() throws Exception {
        AppHost.newProcess();
        StubServers.start();
    }

    /**
     * The proxy choice comes right after launch; a test that edits the database must do it before
     * calling this.
     */
    private void start() {
        activity = AppHost.launchMain();
        AppHost.chooseNoProxy();
    }

    /**
     * Gives the market names in the order SelfChoiceDao returns them, which the tests treat as the
     * stored order; a null result counts as no markets.
     */
    static List<String> stored() {
        List<String> names = new ArrayList<>();
        List<TickerInfo> tickers = SelfChoiceDao.getInstance(RuntimeEnvironment.getApplication()).getAllTickers();
        for (TickerInfo ticker : tickers == null ? new ArrayList<TickerInfo>() : tickers) {
            names.add(ticker.marketName);
        }
        return names;
    }

    /** The watch list shows these markets, with live prices. */
    static Callable<Boolean> watchListShows(final MainActivity activity, final List<String> names) {
        // A row whose price column is still "--" counts as an empty name, so the list only matches
        // once every row has a live price; "USDT-ETH" showing "--" makes the comparison fail and
        // the wait go on.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> shown = new ArrayList<>();
                for (List<String> row : AppHost.rows(activity, Constants.selfChoiceKey)) {
                    shown.add(row.get(1).equals("--") ? "" : row.get(0));
                }
                return shown.equals(names);
            }
        };
    }

    /**
     * Looked up on each call rather than cached, because the fragment's views change when the
     * activity is recreated.
     */
    private RecyclerView listView() {
        return (RecyclerView) AppHost.list(activity, Constants.selfChoiceKey).getView().findViewById(R.id.listview);
    }

    /**
     * The edit button lives in the action bar's custom view, not in the list fragment.
     */
    private TextView editButton() {
        return (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.tv_edit);
    }

    @Test
    public void seededMarketsShowWithLiveData() throws Exception {
        start();
        // The seeded markets, in this order, are the starting point that the other tests' expected
        // lists build on.
        assertEquals(Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH"), stored());
        AppHost.waitFor("live prices", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Null until the exchange stub has served summaries; returning false keeps the
                // wait polling.
                if (StubServers.exchange().lastSummaries() == null) {
                    return false;
                }
                JSONArray served = new JSONObject(StubServers.exchange().lastSummaries()).getJSONArray("result");
                List<String> expected = new ArrayList<>();
                for (String name : stored()) {
                    // Expected rows follow the stored order, not the order of the served JSON, and
                    // a stored market missing from the response adds no row.
                    for (int i = 0; i < served.length(); i++) {
                        if (served.getJSONObject(i).getString("MarketName").equals(name)) {
                            // Markets whose name starts with BTC are priced with the escaped
                            // symbol and all others with "$", so "USDT-BTC" expects "$" plus
                            // formatPrice of its Last value.
                            String symbol = name.startsWith("BTC") ? "\u0e3f" : "$";
                            expected.add(name + " " + symbol + FormatUtils.formatPrice(served.getJSONObject(i).getDouble("Last")));
                        }
                    }
                }
                List<String> shown = new ArrayList<>();
                for (List<String> row : AppHost.rows(activity, Constants.selfChoiceKey)) {
                    shown.add(row.get(0) + " " + row.get(1));
                }
                return shown.equals(expected);
            }
        });
    }

    @Test
    public void noStoredMarketsShowsTheEmptyMessage() throws Exception {
        SelfChoiceDao dao = SelfChoiceDao.getInstance(RuntimeEnvironment.getApplication());
        // Emptying the stored markets before start makes the tab open with nothing to show.
        dao.removeTickers(dao.getAllTickers());
        start();
        AppHost.waitFor("the empty message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View errorView = AppHost.list(activity, Constants.selfChoiceKey).getView().findViewById(R.id.error_view);
                return errorView.getVisibility() == View.VISIBLE
                        && AppHost.text(errorView, R.id.tv_empty_msg).equals("你还未添加自选");
            }
        });
        // The empty state must also leave the recycler with no bound rows.
        assertEquals(0, listView().getChildCount());
    }

    @Test
    public void swipeRevealsDeleteAndConfirmingRemovesTheMarket() throws Exception {
        start();
        AppHost.waitFor("the stored markets", watchListShows(activity, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
        // Index 1 is USDT-ETH in the seeded order, so this is the row that should be removed.
        View row = listView().getChildAt(1);
        View delete = row.findViewById(R.id.btn_delete);
        long down = SystemClock.uptimeMillis();
        int y = row.getHeight() / 2;
        // The finger starts 10 px from the right edge and ends 200 px from it, a 190 px drag to
        // the left at mid height.
        int[] xs = {row.getWidth() - 10, row.getWidth() - 40, row.getWidth() - 100, row.getWidth() - 200};
        row.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Every event shares the same down time while event times step 20 ms apart, and the
            // ACTION_UP at +100 ms ends the gesture.
            row.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        row.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, xs[xs.length - 1], y, 0));
        // Advances the main looper by 500 ms so that any settle animation finishes before the
        // scroll offset is read.
        shadowOf(Looper.getMainLooper()).idleFor(500, TimeUnit.MILLISECONDS);
        // A fully open row is scrolled by exactly the delete button's width.
        assertEquals(delete.getWidth(), row.getScrollX());

        delete.performClick();
        // Lets the main looper post the confirmation dialog before the test looks for it.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // USDT-ETH goes, and the two rows left keep their stored order.
        AppHost.waitFor("the row to go", 0, watchListShows(activity, Arrays.asList("USDT-BTC", "BTC-ETH")));
        assertEquals(Arrays.asList("USDT-BTC", "BTC-ETH"), stored());
    }

    @Test
    public void deleteConfirmedAfterTheListWasResortedRemovesTheTappedMarket() throws Exception {
        start();
        AppHost.waitFor("the stored markets", watchListShows(activity, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
        // Index 0 is USDT-BTC; the test taps its delete button directly without swiping first.
        listView().getChildAt(0).findViewById(R.id.btn_delete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // While the dialog is open the rows are sorted by ascending price (two taps 300 ms apart).
        View list = AppHost.list(activity, Constants.selfChoiceKey).getView();
        list.findViewById(R.id.rl_coin_price).performClick();
        // Thread.sleep waits in real time, so the 350 ms gap exceeds the 300 ms and the second
        // click counts as a separate tap.
        Thread.sleep(350);
        list.findViewById(R.id.rl_coin_price).performClick();
        // By ascending price BTC-ETH comes first and USDT-BTC last, so USDT-BTC now sits in a
        // different row from the one that was tapped.
        AppHost.waitFor("the rows by ascending price", 0, watchListShows(activity, Arrays.asList("BTC-ETH", "USDT-ETH", "USDT-BTC")));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirmed delete must remove USDT-BTC, the market that was tapped, even though the
        // list has since been re-sorted.
        AppHost.waitFor("the row to go", 0, watchListShows(activity, Arrays.asList("BTC-ETH", "USDT-ETH")));
        // The database keeps its own order, without the sort.
        assertEquals(Arrays.asList("USDT-ETH", "BTC-ETH"), stored());
    }

    @Test
    public void afterARotationASortStillTurnsTheToolbarButtonToCancelSort() throws Exception {
        start();
        AppHost.waitFor("the stored markets", watchListShows(activity, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
        // The proxy choice is made again, as start did after the first launch.
        activity = AppHost.recreateMain();
        AppHost.chooseNoProxy();
        AppHost.waitFor("the stored markets again", watchListShows(activity, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
        // One tap on the price header is enough to change the toolbar label after recreation.
        AppHost.list(activity, Constants.selfChoiceKey).getView().findViewById(R.id.rl_coin_price).performClick();
        assertEquals("取消排序", editButton().getText().toString());
    }

    @Test
    public void sortTurnsTheToolbarButtonToCancelSortWhichRestoresTheStoredOrder() throws Exception {
        start();
        AppHost.waitFor("the stored markets", watchListShows(activity, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
        View list = AppHost.list(activity, Constants.selfChoiceKey).getView();
        // Even the first tap changes the edit button to the cancel-sort label.
        list.findViewById(R.id.rl_coin_price).performClick();
        assertEquals("取消排序", editButton().getText().toString());
        // The second tap (300 ms on) flips to ascending prices.
        Thread.sleep(350);
        list.findViewById(R.id.rl_coin_price).performClick();
        AppHost.waitFor("the rows by ascending price", 0, watchListShows(activity, Arrays.asList("BTC-ETH", "USDT-ETH", "USDT-BTC")));
        assertEquals("取消排序", editButton().getText().toString());

        // While sorted, the toolbar button cancels the sort; the rows go back to the stored order
        // and the label goes back to editing.
        editButton().performClick();
        AppHost.waitFor("the stored order", 0, watchListShows(activity, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
        assertEquals("编辑自选", editButton().getText().toString());
    }
}
