/*
 * Opens the detail screen of one market under Robolectric and checks what it shows against what
 * the stub servers serve. Each test starts from open(), which resets the process, launches
 * MainActivity, declines the accelerator, waits for the BTC tab's three rows, taps the second one
 * and builds DetailActivity from the intent that tap recorded. Expected texts are recomputed from
 * the servers' JSON with the app's own formatting helpers, so the checks follow the served data
 * rather than fixed numbers. Waiting goes through AppHost.waitFor, which moves the main looper's
 * clock while the app's background requests run.
 */
package com.brilazo.bittrex;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.bittrex.activitys.DetailActivity;
import com.brilazo.bittrex.adapter.DetailAdapter;
import com.brilazo.bittrex.support.KLineMerger;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.util.FormatUtils;
import com.github.tifezh.kchartlib.chart.Entity.KChartAdapter;
import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;
import com.github.tifezh.kchartlib.helper.DataHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import stubs.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The detail screen of BTC-LTC, opened from its row: header, K-line chart and its periods, the
 * candle panel, the order book, the watch list toggle, the arrow and the retry.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailTest {

    /**
     * The market of the row tapped in open(), and the key every stub query in these tests uses.
     */
    private static final String MARKET = "BTC-LTC";

    /**
     * Kept after open() so a test can check MainActivity again after acting on the detail screen,
     * as the watch list toggle does.
     */
    private MainActivity main;
    private DetailActivity detail;

    @Before
    public void open() throws Exception {
        // Must run before the stubs start and the app launches, so no singleton carries the
        // previous test's data or requests into this one.
        AppHost.newProcess();
        StubServers.start();
        main = AppHost.launchMain();
        // Binding the service is what starts the data flow; without it the wait for the rows below
        // would run out after 30 s.
        AppHost.chooseNoProxy();
        AppHost.waitFor("the LTC row", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Three rows in the BTC tab mean its data has arrived; the row at index 1 is
                // expected to be this market, which the assert after the tap confirms.
                return AppHost.rows(main, "BTC").size() == 3;
            }
        });
        RecyclerView rows = (RecyclerView) AppHost.list(main, "BTC").getView().findViewById(R.id.listview);
        // The click calls startActivity, which Robolectric records instead of launching, so the
        // intent is read back from the shadow on the next line.
        rows.getChildAt(1).findViewById(R.id.content).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MARKET, intent.<com.brilazo.bittrex.entiy.TickerInfo>getParcelableExtra("_info").marketKey);
        // setup() runs create, start and resume, so the views exist as soon as this returns.
        detail = Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private RecyclerView list() {
        return (RecyclerView) detail.findViewById(R.id.listview);
    }

    private KChartAdapter chart() {
        // Position 0 is the header holder with the chart; findViewHolderForAdapterPosition gives
        // null when that position is not laid out, so this is only used while the header is on
        // screen.
        return ((DetailAdapter.DetailHeadViewHold) list().findViewHolderForAdapterPosition(0)).getKLineAdapter();
    }

    private String text(int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * The stub replies carry their payload under "result".
     */
    private static JSONArray served(JSONObject reply) throws Exception {
        return reply.getJSONArray("result");
    }

    private static Date stamp(String pattern, String text) throws Exception {
        // US locale and GMT so the expected epoch millis come out the same whatever the test
        // machine's locale and zone.
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(text);
    }

    /** The chart shows the candles the server has for the interval, merged into the count given. */
    private Callable<Boolean> chartShows(final String interval, final int mergedCount) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONArray candles = served(StubServers.market().ticks(MARKET, interval));
                // A mergedCount of 0 means the chart should hold one item per served candle;
                // otherwise it is the number of merged candles, e.g. 30 day candles merged by week
                // gives (30 + 6) / 7 = 5.
                int count = mergedCount > 0 ? mergedCount : candles.length();
                KChartAdapter chart = chart();
                // Count, time of the first item and close of the last item are enough to tell one
                // interval's data from another's; for merged charts the first merged candle starts
                // with the first served one and the last closes with the last served one.
                return chart.getCount() == count
                        && chart.getItem(0).time == stamp("yyyy-MM-dd'T'HH:mm:ss", candles.getJSONObject(0).getString("T")).getTime()
                        && chart.getItem(count - 1).closePrice == candles.getJSONObject(candles.length() - 1).getDouble("C");
            }
        };
    }

    @Test
    public void detailShowsTheHeaderTheOneMinuteChartAndTheOrderBook() throws Exception {
        AppHost.waitFor("the header as served", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The latest summaries reply, so the expected header tracks whichever poll the
                // screen rendered last.
                JSONArray summaries = new JSONObject(StubServers.exchange().lastSummaries()).getJSONArray("result");
                JSONObject ltc = null;
                // Stays 0 if the reply has no USDT-BTC, which would make the expected ¥ price 0.
                double btc = 0;
                for (int i = 0; i < summaries.length(); i++) {
                    JSONObject summary = summaries.getJSONObject(i);
                    // The reply must contain this market, or the reads below throw and the wait
                    // fails.
                    if (summary.getString("MarketName").equals(MARKET)) ltc = summary;
                    if (summary.getString("MarketName").equals("USDT-BTC")) btc = summary.getDouble("Last");
                }
                double last = ltc.getDouble("Last");
                double prev = ltc.getDouble("PrevDay");
                // The ¥ price is the last price in BTC times the USDT-BTC last price times this
                // rate: e.g. 0.01 × 8000 × 6.5 = 520, shown with three decimals.
                double rate = TickerStore.getInstance(RuntimeEnvironment.getApplication()).getExchangeRate();
                // The expected strings follow the order of the ids they are compared with; the
                // change gets a "+" only when last is above prev, so an unchanged price shows no
                // sign.
                return Arrays.asList(
                        "\u0e3f" + FormatUtils.toPlainString(last),
                        FormatUtils.toPlainString(ltc.getDouble("High")),
                        FormatUtils.toPlainString(ltc.getDouble("Low")),
                        FormatUtils.formatWan(ltc.getDouble("Volume")),
                        "¥" + FormatUtils.formatDecimals(last * btc * rate, 3),
                        FormatUtils.formatTime(stamp("yyyy-MM-dd'T'HH:mm:ss.SSS", ltc.getString("TimeStamp")).getTime(), false),
                        (last > prev ? "+" : "") + FormatUtils.formatPrice(last - prev),
                        FormatUtils.formatPercent(DataHelper.callUpAndDown(prev, last))
                ).equals(Arrays.asList(text(R.id.tv_price), text(R.id.tv_max_price), text(R.id.tv_min_price),
                        text(R.id.tv_volume), text(R.id.tv_rmb_price), text(R.id.tv_time),
                        text(R.id.tv_up_and_down_price), text(R.id.tv_percent)));
            }
        });
        AppHost.waitFor("the one-minute candles", chartShows("oneMin", 0));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.kchart_view).getVisibility());

        // Another wait, since the order book arrives from its own request after the chart.
        AppHost.waitFor("ten levels each side as served", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                JSONObject book = StubServers.market().orderBook(MARKET).getJSONObject("result");
                // 14 items, with the header at 0, the ratio bar at 2 and the ten level rows at 3
                // through 12.
                if (list().getAdapter().getItemCount() != 14) {
                    return false;
                }
                for (int i = 0; i < 10; i++) {
                    // A row that is not laid out gives null and this poll just answers false; the
                    // h2000dp qualifier on the class gives the list room to lay out every row.
                    View row = list().getLayoutManager().findViewByPosition(3 + i);
                    JSONObject buy = book.getJSONArray("buy").getJSONObject(i);
                    JSONObject sell = book.getJSONArray("sell").getJSONObject(i);
                    // Row i pairs buy level i with sell level i: buy price, buy quantity, sell
                    // quantity, sell price.
                    if (row == null || !Arrays.asList(FormatUtils.formatPrice(buy.getDouble("Rate")),
                            FormatUtils.formatCount(buy.getDouble("Quantity")),
                            FormatUtils.formatCount(sell.getDouble("Quantity")),
                            FormatUtils.formatPrice(sell.getDouble("Rate"))).equals(Arrays.asList(
                            AppHost.text(row, R.id.tv_buy_price), AppHost.text(row, R.id.tv_buy_count),
                            AppHost.text(row, R.id.tv_sell_cout), AppHost.text(row, R.id.tv_sell_price)))) {
                        return false;
                    }
                }
                return true;
            }
        });

        // The ratio bar is green over the buy share of its width and red over the rest.
        JSONObject book = StubServers.market().orderBook(MARKET).getJSONObject("result");
        // Summed over the same ten levels the rows show, so the ratio matches what the bar is
        // drawn from.
        double buys = 0, all = 0;
        for (int i = 0; i < 10; i++) {
            buys += book.getJSONArray("buy").getJSONObject(i).getDouble("Quantity");
            all += book.getJSONArray("buy").getJSONObject(i).getDouble("Quantity")
                    + book.getJSONArray("sell").getJSONObject(i).getDouble("Quantity");
        }
        View bar = list().getLayoutManager().findViewByPosition(2).findViewById(R.id.percent_view);
        // GraphicsMode NATIVE on the class makes draw() paint real pixels into this bitmap.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // E.g. width 1000, buys 30 of 120 gives split 250; pixels are read 3 px on each side so
        // rounding at the boundary cannot flip the colour.
        int split = (int) (bar.getWidth() * buys / all);
        assertEquals(ContextCompat.getColor(detail, R.color.color_percent_green), bitmap.getPixel(split - 3, 1));
        assertEquals(ContextCompat.getColor(detail, R.color.color_percent_red), bitmap.getPixel(split + 3, 1));
    }

    @Test
    public void eachPeriodAsksForItsIntervalAndMergesFifteenMinutesWeeksAndMonths() throws Exception {
        AppHost.waitFor("the one-minute candles", chartShows("oneMin", 0));
        // Week and month tabs ask for day candles too and merge them, so their expected counts
        // come from this length.
        int days = served(StubServers.market().ticks(MARKET, "day")).length();
        // Each entry is a tab id or a minute popup label, the interval whose served candles the
        // chart must match, and the merged count (0 for none); (days + 6) / 7 and (days + 29) / 30
        // round up, e.g. 31 days gives 5 weeks and 2 months.
        Object[][] choices = {
                {R.id.tv_day, "day", 0},
                {R.id.tv_week, "day", (days + 6) / 7},
                {R.id.tv_month, "day", (days + 29) / 30},
                {R.string.line_5_minute, "fiveMin", 0},
                {R.string.line_30_minute, "thirtyMin", 0},
                {R.string.line_60_minute, "hour", 0},
                {R.id.tv_time, "oneMin", 0},
        };
        // Each choice waits for its own interval before the next, and the list ends back on one
        // minute.
        for (Object[] choice : choices) {
            choose((Integer) choice[0]);
            AppHost.waitFor(choice[1] + " candles", chartShows((String) choice[1], (Integer) choice[2]));
        }

        // One candle for the bars before the first quarter hour, if any, then one from each
        // quarter hour.
        JSONArray fives = served(StubServers.market().ticks(MARKET, "fiveMin"));
        Calendar calendar = Calendar.getInstance();
        int quarters = 0;
        for (int i = 0; i < fives.length(); i++) {
            calendar.setTime(stamp("yyyy-MM-dd'T'HH:mm:ss", fives.getJSONObject(i).getString("T")));
            // The first bar always starts a candle, even off a quarter hour; each later bar on
            // minute 0, 15, 30 or 45 starts another. E.g. bars at 10:05, 10:10 … 10:35 give 1 + 2
            // = 3.
            quarters += calendar.get(Calendar.MINUTE) % 15 == 0 || i == 0 ? 1 : 0;
        }
        choose(R.string.line_15_minute);
        AppHost.waitFor("15 minute candles", chartShows("fiveMin", quarters));
        // From index 1 on every merged candle begins on a quarter hour; index 0 may begin on the
        // first bar's odd minute.
        for (int i = 1; i < chart().getCount(); i++) {
            calendar.setTimeInMillis(chart().getItem(i).time);
            assertEquals(0, calendar.get(Calendar.MINUTE) % 15);
        }

        // Bars that start on a quarter hour make one candle from each quarter hour, and no more.
        long quarterHour = TimeUnit.MINUTES.toMillis(15);
        // Floors now to its quarter hour and goes back four quarters, so the first bar is aligned:
        // 10:37 gives 9:30.
        long start = System.currentTimeMillis() / quarterHour * quarterHour - 4 * quarterHour;
        List<KLineEntity> bars = new ArrayList<>();
        // Six five-minute bars, three in each of two quarter hours; bar i opens and lows at 10 + i
        // and closes and highs at 11 + i.
        for (int i = 0; i < 6; i++) {
            KLineEntity bar = new KLineEntity();
            bar.time = start + i * TimeUnit.MINUTES.toMillis(5);
            bar.openPrice = bar.minLowPrice = 10 + i;
            bar.closePrice = bar.maxHeightPrice = 11 + i;
            bar.bVolume = 1;
            bars.add(bar);
        }
        List<KLineEntity> merged = KLineMerger.mergeQuarterHour(bars);
        // Bars 0–2 make one candle closing at bar 2's close of 13 with high 13; bars 3–5 make the
        // second, closing at 16.
        assertEquals(2, merged.size());
        assertEquals(start, merged.get(0).time);
        assertEquals(13, merged.get(0).closePrice, 0);
        assertEquals(13, merged.get(0).maxHeightPrice, 0);
        assertEquals(start + quarterHour, merged.get(1).time);
        assertEquals(16, merged.get(1).closePrice, 0);
    }

    /** Taps a period tab by id, or a minute choice of the popup by its label. */
    private void choose(int idOrLabel) {
        // The header has a tv_time of its own, so the tabs are looked up in the tab row.
        View tabs = detail.findViewById(R.id.lin_kline_choice);
        // An id found in the tab row is a tab; any other value is taken as a string resource
        // naming a popup entry.
        if (tabs.findViewById(idOrLabel) != null) {
            tabs.findViewById(idOrLabel).performClick();
        } else {
            // The minute tab opens a popup, read back as the latest one Robolectric recorded.
            tabs.findViewById(R.id.lin_minute).performClick();
            PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            ListView items = (ListView) window.getContentView().findViewById(R.id.listview);
            String label = detail.getString(idOrLabel);
            for (int i = 0; i < items.getAdapter().getCount(); i++) {
                // The adapter builds a new item view here, so the click reaches the listener only
                // because the adapter sets it when building the view.
                View item = items.getAdapter().getView(i, null, items);
                if (AppHost.text(item, R.id.action_title).equals(label)) {
                    item.findViewById(R.id.lin_content).performClick();
                }
            }
        }
        // Runs what the click posted, so the new interval's request is under way before the caller
        // waits.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void laterPollAddsOnlyTheNewerCandle() throws Exception {
        AppHost.waitFor("the one-minute candles", chartShows("oneMin", 0));
        int count = chart().getCount();
        long lastTime = chart().getItem(count - 1).time;
        // Asks the market stub for a trade one minute after the newest candle, which the next poll
        // should turn into a new candle closing at 0.02.
        StubServers.market().trade(MARKET, lastTime + 60000, 0.02, 3);
        AppHost.waitFor("the new candle", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return chart().getItem(chart().getCount() - 1).closePrice == 0.02;
            }
        });
        // Exactly one more item shows the poll added the new candle without repeating the older
        // ones.
        assertEquals(count + 1, chart().getCount());
        assertEquals(lastTime + 60000, chart().getItem(count).time);
    }

    @Test
    public void longPressShowsTheCandlePanelAndReleaseHidesIt() throws Exception {
        AppHost.waitFor("the one-minute candles", chartShows("oneMin", 0));
        View chartView = detail.findViewById(R.id.kchart_view);
        // Touches at the right edge, where the newest candle is, and then moves the clock 1 s,
        // longer than a long press needs, so the chart's long press fires.
        long down = SystemClock.uptimeMillis();
        float x = chartView.getWidth();
        chartView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        KLineEntity newest = chart().getItem(chart().getCount() - 1);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.layer_select_point).getVisibility());
        assertEquals(newest.date, text(R.id.tv_select_timestamp));
        assertEquals("收盘" + DataHelper.double2String(newest.closePrice), text(R.id.tv_select_close_price));
        assertEquals("开盘" + DataHelper.double2String(newest.openPrice), text(R.id.tv_select_open_price));
        assertEquals("最高" + DataHelper.double2String(newest.maxHeightPrice), text(R.id.tv_select_hight_price));
        assertEquals("最低" + DataHelper.double2String(newest.minLowPrice), text(R.id.tv_select_low_price));
        assertEquals("成交" + DataHelper.formatVolume(newest.volume), text(R.id.tv_select_volume));

        // Same downTime so the release ends the same gesture.
        chartView.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(View.GONE, detail.findViewById(R.id.layer_select_point).getVisibility());
    }

    @Test
    public void toolbarToggleAddsToAndRemovesFromTheWatchList() throws Exception {
        View toggle = detail.getSupportActionBar().getCustomView().findViewById(R.id.lin_save);
        TextView label = (TextView) toggle.findViewById(R.id.tv_add_self_choice);
        assertEquals("加自选", label.getText().toString());
        toggle.performClick();
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertEquals("删自选", label.getText().toString());
        // The new market is stored after the three default ones.
        assertEquals(Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH", MARKET), WatchListTest.stored());
        AppHost.waitFor("the watch list with LTC",
                WatchListTest.watchListShows(main, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH", MARKET)));

        // Removing asks first; the positive button confirms.
        toggle.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("加自选", label.getText().toString());
        assertEquals(Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH"), WatchListTest.stored());
        AppHost.waitFor("the watch list without LTC",
                WatchListTest.watchListShows(main, Arrays.asList("USDT-BTC", "USDT-ETH", "BTC-ETH")));
    }

    @Test
    @Config(qualifiers = "h470dp")
    public void arrowScrollsToTheBookAndRetryBroadcastsTheRefresh() throws Exception {
        // The class's h470dp is overridden to a short screen, so the order book starts below the
        // fold and the header's top is 0.
        View header = list().getLayoutManager().findViewByPosition(0);
        assertEquals(0, header.getTop());
        detail.findViewById(R.id.lin_open_his).performClick();
        // 100 ms of clock lets the scroll run.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        assertTrue(header.getTop() < 0);
        View ratio = list().getLayoutManager().findViewByPosition(2);
        // The ratio bar must end up fully inside the list.
        assertTrue(ratio.getTop() >= 0 && ratio.getBottom() <= list().getHeight());
        assertEquals(180f, detail.findViewById(R.id.ic_arrow).getRotation(), 0);

        View errorView = detail.findViewById(R.id.empty_view);
        // The click switches the empty view to its loading state and sends the refresh broadcast,
        // checked as the last one sent.
        errorView.findViewById(R.id.rl_error_view).performClick();
        assertEquals(View.VISIBLE, errorView.findViewById(R.id.rl_loading).getVisibility());
        Intent refresh = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() - 1);
        assertEquals("com_brilazo_bittrex_refresh_data", refresh.getAction());
    }
}
