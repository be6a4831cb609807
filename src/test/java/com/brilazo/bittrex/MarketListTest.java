/*
 * Runs MainActivity under Robolectric against StubServers and checks the market list tabs against
 * the summaries the stub exchange last served. Before each test a new process and the stub servers
 * are started, and most tests then call start() to launch and pick no proxy. They poll with
 * AppHost.waitFor until the UI matches. showsServed rebuilds the expected rows from the served
 * JSON with expectedRow and orders them with a comparator from by, so both text and order come
 * from the same data the app fetched. The last few tests check single pieces directly: comparator
 * stability, decimal formatting and how a row flash is drawn.
 */
package com.brilazo.bittrex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.fragment.MarketListFragment;
import com.brilazo.bittrex.service.BackgroundService;
import com.brilazo.bittrex.sort.ValueComparator;
import com.brilazo.bittrex.sort.VolumeComparator;
import com.brilazo.bittrex.support.HttpManager;
import com.brilazo.bittrex.support.PreferenceUtils;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.view.FlashLinearLayout;
import com.github.tifezh.kchartlib.helper.DataHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The market tabs fed by BackgroundService from the stand-in exchange: live rows, errors and
 * retry, the empty market, sorting, and the refresh broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class MarketListTest {

    /**
     * Summaries endpoint path; the request count for it shows whether a retry tap or a refresh
     * broadcast made the app fetch again.
     */
    private static final String SUMMARIES = "/api/v1.1/public/getmarketsummaries";

    /**
     * Set only by start(), so it stays null in a test until that is called.
     */
    private MainActivity activity;

    /**
     * Each test gets a new process and running stub servers before anything launches, so a test
     * can change stub state, as several do, before calling start().
     */
    @Before
    public void startServers() throws Exception {
        AppHost.newProcess();
        StubServers.start();
    }

    /**
     * StartTest shows the service is bound only after the proxy choice, so fetching starts only
     * once this has answered the dialog.
     */
    private void start() {
        activity = AppHost.launchMain();
        AppHost.chooseNoProxy();
    }

    private MarketListFragment list(String key) {
        return AppHost.list(activity, key);
    }

    /**
     * Each inner list holds one row's texts, compared in showsServed against the four cells
     * expectedRow builds.
     */
    private List<List<String>> rows(String key) {
        return AppHost.rows(activity, key);
    }

    private static String text(View view, int id) {
        return AppHost.text(view, id);
    }

    /**
     * One view holds both the network error state and, as marketWithNoRowsShowsTheEmptyMessage
     * checks, the empty message.
     */
    private View errorView(String key) {
        return list(key).getView().findViewById(R.id.error_view);
    }

    /** The markets of the last summaries the exchange sent, of one base currency. */
    private static List<JSONObject> served(String base) throws Exception {
        // Reparses the last raw body on every call, so it follows the newest response; showsServed
        // checks for no summaries before calling it.
        JSONArray result = new JSONObject(StubServers.exchange().lastSummaries()).getJSONArray("result");
        List<JSONObject> markets = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            // Matching on base plus dash: for BTC, BTC-LTC is taken but USDT-BTC is not.
            if (result.getJSONObject(i).getString("MarketName").startsWith(base + "-")) {
                markets.add(result.getJSONObject(i));
            }
        }
        return markets;
    }

    /**
     * Finds one market's last price by searching the markets of its base, e.g. USDT-BTC among the
     * USDT markets; an unserved market fails the test.
     */
    private static double last(String market) throws Exception {
        for (JSONObject summary : served(market.split("-")[0])) {
            if (summary.getString("MarketName").equals(market)) {
                return summary.getDouble("Last");
            }
        }
        throw new AssertionError("not served: " + market);
    }

    /** What a row shows for a served market: symbol and price, ¥ price, change since the day before. */
    private static List<String> expectedRow(JSONObject summary) throws Exception {
        // MarketName is base-quote: BTC-LTC gives names[0] BTC and names[1] LTC, the coin the row
        // shows.
        String[] names = summary.getString("MarketName").split("-");
        double last = summary.getDouble("Last");
        // Value of one base unit in USDT: 1 for USDT itself, else the last price of USDT-<base>.
        // The yuan price is last × usdt × rate, e.g. 0.01 BTC at 10000 and a rate of 6.5 gives
        // 650.
        double usdt = names[0].equals("USDT") ? 1 : last("USDT-" + names[0]);
        // The rate is read from the app's own TickerStore, so the expectation follows whatever
        // rate the app holds at the moment of the check.
        double rate = TickerStore.getInstance(RuntimeEnvironment.getApplication()).getExchangeRate();
        // BTC and ETH each have their own price prefix; any other base gets $.
        String symbol = names[0].equals("BTC") ? "\u0e3f" : names[0].equals("ETH") ? "E" : "$";
        // Cells in row order: coin, prefixed price, yuan price to 3 decimals, and the percent
        // change from PrevDay to Last.
        return Arrays.asList(names[1], symbol + FormatUtils.formatPrice(last),
                "¥" + FormatUtils.formatDecimals(last * usdt * rate, 3),
                FormatUtils.formatPercent(DataHelper.callUpAndDown(summary.getDouble("PrevDay"), last)));
    }

    /**
     * Poll condition: false until the exchange has served summaries, then true only when the
     * base's tab shows exactly the served markets, in this order and with matching text; any
     * extra, missing or misplaced row makes it false.
     */
    private Callable<Boolean> showsServed(final String base, final Comparator<JSONObject> order) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (StubServers.exchange().lastSummaries() == null) {
                    return false;
                }
                List<JSONObject> markets = served(base);
                // Sorting the served markets with the order the app should apply gives the
                // expected row sequence.
                Collections.sort(markets, order);
                List<List<String>> expected = new ArrayList<>();
                for (JSONObject summary : markets) {
                    expected.add(expectedRow(summary));
                }
                return expected.equals(rows(base));
            }
        };
    }

    /**
     * Mirrors a header sort on summary JSON. MarketName compares names as strings, change compares
     * the PrevDay-to-Last percentage, and any other field compares Last. Direction 1 is ascending
     * and -1 descending.
     */
    private static Comparator<JSONObject> by(final String field, final int direction) {
        return new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                try {
                    if (field.equals("MarketName")) {
                        return direction * a.getString(field).compareTo(b.getString(field));
                    }
                    double va = a.getDouble("Last"), vb = b.getDouble("Last");
                    if (field.equals("change")) {
                        va = DataHelper.callUpAndDown(a.getDouble("PrevDay"), va);
                        vb = DataHelper.callUpAndDown(b.getDouble("PrevDay"), vb);
                    }
                    return direction * Double.compare(va, vb);
                } catch (Exception e) {
                    // compare cannot throw checked exceptions, so a missing field fails the sort
                    // unchecked.
                    throw new IllegalStateException(e);
                }
            }
        };
    }

    @Test
    public void marketTabsShowTheServedMarketsAndUpdateRowsInPlace() throws Exception {
        start();
        // Every base tab must first show its markets ascending by name.
        for (String base : new String[]{"BTC", "ETH", "USDT"}) {
            AppHost.waitFor(base + " rows as served", showsServed(base, by("MarketName", 1)));
        }

        RecyclerView listView = (RecyclerView) list("BTC").getView().findViewById(R.id.listview);
        // Child 1 is taken as the BTC-LTC row in name order; its price view is kept to check later
        // that it is reused.
        final TextView ltcPrice = (TextView) listView.getChildAt(1).findViewById(R.id.tv_coin_price);
        // Doubling the last price guarantees the shown price changes.
        final double newPrice = last("BTC-LTC") * 2;
        // A trade on the stub market must reach the row; the wait passes only on the formatted new
        // price.
        StubServers.market().trade("BTC-LTC", System.currentTimeMillis(), newPrice, 1);
        AppHost.waitFor("the new LTC price", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ltcPrice.getText().toString().equals("\u0e3f" + FormatUtils.formatPrice(newPrice));
            }
        });
        // The same TextView instance means the row was updated in place, not rebuilt.
        assertSame(ltcPrice, listView.getChildAt(1).findViewById(R.id.tv_coin_price));
        // The rest of the rows and their order must still match what the exchange last served.
        assertTrue(showsServed("BTC", by("MarketName", 1)).call());
    }

    @Test
    public void pricesInYuanFollowTheFetchedRateWhichIsSavedAndKeptWhenAPageHasNone() throws Exception {
        final double rate = StubServers.web().exchangeRate();
        // The fetched rate must differ from the saved one by more than 0.1, or the wait below
        // could pass on the saved value alone.
        assertNotEquals(PreferenceUtils.loadExchangeRate(RuntimeEnvironment.getApplication()), rate, 0.1);
        start();
        AppHost.waitFor("the fetched rate", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return TickerStore.getInstance(RuntimeEnvironment.getApplication()).getExchangeRate() == rate;
            }
        });
        AppHost.waitFor("BTC rows at that rate", showsServed("BTC", by("MarketName", 1)));
        // The rate is saved as a float, hence the cast and the zero delta.
        assertEquals((float) rate, PreferenceUtils.loadExchangeRate(RuntimeEnvironment.getApplication()), 0);

        // Second run in a new process with a page that has no rate; the request count taken first
        // lets the wait see that the page was fetched.
        AppHost.newProcess();
        StubServers.web().setExchangeRate(null);
        final int before = StubServers.web().rateRequests();
        start();
        AppHost.waitFor("the page with no rate", 0, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Also waits for no running HTTP calls, so the response has been handled before
                // the asserts.
                return StubServers.web().rateRequests() > before
                        && HttpManager.getInstance(activity).getClient().dispatcher().runningCallsCount() == 0;
            }
        });
        // The rate from the first run stays in memory and in preferences; a page without one
        // changes neither.
        assertEquals((float) rate, TickerStore.getInstance(activity).getExchangeRate(), 0);
        assertEquals((float) rate, PreferenceUtils.loadExchangeRate(activity), 0);
    }

    @Test
    public void failingFetchShowsTheErrorAtOnceOnAnEmptyTabAndItsTapFetchesAgain() throws Exception {
        // The exchange is down before launch, so the BTC tab never gets rows and must show the
        // error on the first failure.
        StubServers.exchange().stop();
        start();
        AppHost.waitFor("the network error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errorView("BTC").getVisibility() == View.VISIBLE
                        && text(errorView("BTC"), R.id.tv_error_state).equals("网络异常");
            }
        });
        StubServers.exchange().start();
        // Counted after the restart and before the tap, so a higher count proves the tap caused a
        // new summaries fetch.
        final int before = StubServers.exchange().requests(SUMMARIES);
        errorView("BTC").findViewById(R.id.rl_error_view).performClick();
        AppHost.waitFor("the retry's fetch", 0, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The BTC tab must fill with 3 rows after the retry.
                return StubServers.exchange().requests(SUMMARIES) > before && rows("BTC").size() == 3;
            }
        });
        // A good fetch hides the error view again.
        assertEquals(View.GONE, errorView("BTC").getVisibility());
    }

    @Test
    public void failuresWhileRowsAreShownShowTheErrorOnlyAfterTenSeconds() throws Exception {
        start();
        AppHost.waitFor("BTC rows", showsServed("BTC", by("MarketName", 1)));
        // Counts failure broadcasts and keeps the time of the first; the one-element array lets
        // the anonymous receiver write it.
        final AtomicInteger failures = new AtomicInteger();
        final long[] firstFailure = new long[1];
        activity.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (failures.incrementAndGet() == 1) {
                    firstFailure[0] = System.nanoTime();
                }
            }
        }, new IntentFilter(BackgroundService.actionUpdateFailure));
        // The exchange goes down only after rows are shown.
        StubServers.exchange().stop();
        AppHost.waitFor("a failed fetch", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return failures.get() > 0;
            }
        });
        // Right after the first failure the error stays hidden, since rows are present.
        assertEquals(View.GONE, errorView("BTC").getVisibility());
        AppHost.waitFor("the network error", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return errorView("BTC").getVisibility() == View.VISIBLE;
            }
        });
        // At least ten seconds must pass from the first failure broadcast to the error showing.
        assertTrue(System.nanoTime() - firstFailure[0] >= TimeUnit.SECONDS.toNanos(10));
        StubServers.exchange().start();
    }

    @Test
    public void marketWithNoRowsShowsTheEmptyMessage() throws Exception {
        // Delisting ETH-LTC is expected to leave the ETH tab with no markets.
        StubServers.market().delist("ETH-LTC");
        start();
        AppHost.waitFor("the empty message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View empty = errorView("ETH").findViewById(R.id.empty_msg_view);
                // The empty message sits inside the error view, so it and its parent must both be
                // visible.
                return errorView("ETH").getVisibility() == View.VISIBLE && empty.getVisibility() == View.VISIBLE
                        && text(empty, R.id.tv_empty_msg).equals("无数据");
            }
        });
        assertEquals(0, rows("ETH").size());
    }

    @Test
    public void headersSortAndFlipDirection() throws Exception {
        start();
        AppHost.waitFor("BTC rows by name", showsServed("BTC", by("MarketName", 1)));
        View header = list("BTC").getView();
        // Each entry is the header to tap, the order the rows must then follow, and the one sort
        // icon that must show. Name starts ascending, so its first tap gives descending; price and
        // change give descending on the first tap and ascending on the second.
        Object[][] taps = {
                {R.id.rl_coin_type, by("MarketName", -1), R.id.img_sort_type_name},
                {R.id.rl_coin_price, by("Last", -1), R.id.img_sort_type_price},
                {R.id.rl_coin_price, by("Last", 1), R.id.img_sort_type_price},
                {R.id.rl_coin_up_and_down, by("change", -1), R.id.img_sort_type_up_and_down},
                {R.id.rl_coin_up_and_down, by("change", 1), R.id.img_sort_type_up_and_down},
        };
        for (Object[] tap : taps) {
            // Taps less than 300 ms apart are ignored.
            Thread.sleep(350);
            // Sleeping advances wall time and idleFor advances the paused main looper's clock,
            // both by 350 ms, so the tap gap shows on either clock.
            shadowOf(Looper.getMainLooper()).idleFor(350, TimeUnit.MILLISECONDS);
            header.findViewById((Integer) tap[0]).performClick();
            @SuppressWarnings("unchecked")
            Comparator<JSONObject> order = (Comparator<JSONObject>) tap[1];
            AppHost.waitFor("the rows in the new order", 0, showsServed("BTC", order));
            // Only the icon of the header just tapped is visible; the other two are GONE.
            for (int icon : new int[]{R.id.img_sort_type_name, R.id.img_sort_type_price, R.id.img_sort_type_up_and_down}) {
                assertEquals(icon == (Integer) tap[2] ? View.VISIBLE : View.GONE, header.findViewById(icon).getVisibility());
            }
        }
    }

    @Test
    public void sortingKeepsTheOrderOfEqualPricesAndChanges() {
        TickerInfo first = new TickerInfo();
        TickerInfo second = new TickerInfo();
        // Equal price and change on both tickers. Collections.sort is stable, so first stays ahead
        // only if each comparator returns 0 for the tie.
        first.last = second.last = 0.5;
        first.changePercent = second.changePercent = 2;
        for (Comparator<?> order : new Comparator<?>[]{new ValueComparator(1), new ValueComparator(2),
                new VolumeComparator(3), new VolumeComparator(4)}) {
            List<TickerInfo> tickers = new ArrayList<>(Arrays.asList(first, second));
            @SuppressWarnings("unchecked")
            Comparator<TickerInfo> byTicker = (Comparator<TickerInfo>) order;
            Collections.sort(tickers, byTicker);
            assertSame(first, tickers.get(0));
        }
    }

    @Test
    public void yuanPricesBelowOneThousandthKeepTheirDecimals() {
        // At 3 decimals 0.0001234 rounds to 0.000; at 8 it is shown in full.
        assertEquals("0.000", FormatUtils.formatDecimals(0.0001234, 3));
        assertEquals("0.0001234", FormatUtils.formatDecimals(0.0001234, 8));
    }

    /** Records the colour of each rectangle drawn, as a background or a flash is. */
    private static class RectColours extends Canvas {
        /**
         * Colours in drawing order; only drawRect(Rect, Paint) is recorded, so other draw calls
         * add nothing.
         */
        final List<Integer> colours = new ArrayList<>();

        @Override
        public void drawRect(Rect rect, Paint paint) {
            colours.add(paint.getColor());
        }
    }

    @Test
    public void aRowFlashShowsOverTheRowBackground() {
        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.item_ticker_layout, null);
        // Inflated without a parent and laid out 400 px wide with unlimited height, so the row has
        // a size to draw.
        row.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        row.layout(0, 0, 400, row.getMeasuredHeight());
        FlashLinearLayout content = (FlashLinearLayout) row.findViewById(R.id.content);
        content.startFlash(Color.GREEN);
        // a second into the flash, which is then fully shown
        content.getAnimation().setStartTime(-1000);
        RectColours canvas = new RectColours();
        // Drawing into RectColours records each rectangle's colour instead of pixels.
        row.draw(canvas);
        // the background, then the flash over it, then the rest of the row
        assertEquals(Color.WHITE, (int) canvas.colours.get(0));
        // Only RGB is compared, with the alpha byte masked off, since the flash may be drawn
        // translucent.
        assertEquals(Color.GREEN & 0xFFFFFF, canvas.colours.get(1) & 0xFFFFFF);
    }

    @Test
    public void refreshBroadcastMakesTheBoundServiceFetchAgain() throws Exception {
        start();
        AppHost.waitFor("BTC rows", showsServed("BTC", by("MarketName", 1)));
        final int before = StubServers.exchange().requests(SUMMARIES);
        // The app's refresh action; the bound BackgroundService must fetch the summaries again on
        // it.
        activity.sendBroadcast(new Intent("com_brilazo_bittrex_refresh_data"));
        AppHost.waitFor("a fetch", 0, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return StubServers.exchange().requests(SUMMARIES) > before;
            }
        });
    }
}
