/*
 * Drives the market detail list: a header with a candlestick or time-line chart and the ticker, a
 * divider row, a buy/sell ratio row, one row per order book level pairing the i-th buy with the
 * i-th sell, and a footer that stays tall with a spinner until depth data exists. Two polling
 * loops run through one Handler. Chart bars are requested asynchronously, trimmed to the bars the
 * chart lacks, posted as message 1 and re-requested 5 seconds later. The order book is fetched
 * with a blocking call on a TaskExecutor thread, posted as message 4 and re-fetched after
 * Constants.getRefreshDelay. Both loops start when the header holder is built and stop once
 * cancelAll sets destroyed, which every step checks; periodSettings holds the selected interval in
 * seconds and is compared in the callbacks to drop replies for a previous interval.
 */
package com.brilazo.bittrex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.tifezh.kchartlib.chart.Entity.KChartAdapter;
import com.github.tifezh.kchartlib.chart.Entity.KLineEntity;
import com.github.tifezh.kchartlib.chart.formatter.DateFormatter;
import com.github.tifezh.kchartlib.chart.impl.IKChartView;
import com.github.tifezh.kchartlib.chart.impl.OnCancelLongPress;
import com.github.tifezh.kchartlib.chart.view.KChartView;
import com.github.tifezh.kchartlib.helper.DataHelper;
import com.github.tifezh.kchartlib.utils.DateUtil;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.callback.ServiceMarker;
import com.brilazo.bittrex.entiy.ChangeInfo;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.entiy.TimeInterval;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.support.HttpManager;
import com.brilazo.bittrex.support.KLineMerger;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.support.ViewUtils;
import com.brilazo.bittrex.util.ApiUrls;
import com.brilazo.bittrex.util.Constants;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.util.TaskExecutor;
import com.brilazo.bittrex.view.ChoiceKLineModeView;
import com.brilazo.bittrex.view.ErrorView;
import com.brilazo.bittrex.view.PercentView;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter positions assume a header: 0 is the chart header, 1 the divider (type 222), 2 the ratio
 * row (type 221), and order rows start at 3.
 */
public class DetailAdapter extends BaseHeaderFooterAdapter<ChangeInfo> {
    /**
     * Market symbol: formatted into both request URLs, used as the TickerStore key, and its "ETH-"
     * or "USDT-" prefix picks the price unit.
     */
    private String symbol;
    private boolean rmbEnabled;
    /**
     * Built once by createHeaderViewHolder and kept; handler messages update the chart, ticker and
     * depth through it, and are skipped while it is null.
     */
    private DetailHeadViewHold headHolder;
    /**
     * Replaced together with sellList by updateDepth. The row count follows buyList while each row
     * also reads sellList at the same index; fetchDepth always fills both with ten levels.
     */
    private List<ChangeInfo> buyList;
    private List<ChangeInfo> sellList;
    /**
     * Buy volume over the total volume of the ten levels on each side, passed through
     * formatFixed4; 0 before the first depth reply.
     */
    private float buyPercent;
    /**
     * Selected chart interval in seconds; the constructor sets 60. It serves as the request tag,
     * picks the date format and chart style, and is compared with the period captured in each
     * KLineCallback.
     */
    TimeInterval periodSettings = new TimeInterval();
    /**
     * Optional; when set, it is switched to state 10 once non-empty chart data arrives.
     */
    private ErrorView errorView;

    /**
     * No request starts here; polling begins when the header holder is constructed.
     */
    public DetailAdapter(Context context, RecyclerView recyclerView, String symbol) {
        super(context, recyclerView);
        setHasHeader(true);
        this.symbol = symbol;
        setHasFooter(true);
        rmbEnabled = TickerStore.getInstance(this.context.getApplicationContext())
                .isReady();
        periodSettings.setInterval(1*60);
    }

    public void setErrorView(ErrorView errorView) {
        this.errorView = errorView;
    }

    /**
     * Inflates the header once and returns the same holder every time; marking it not recyclable
     * keeps RecyclerView from reusing it for another position, so the chart adapter and the fields
     * the handler writes through headHolder stay on one view.
     */
    @Override
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        if (headHolder == null) {
            View v = inflater.inflate(R.layout.head_detail_layout, parent, false);
            headHolder = new DetailHeadViewHold(v, symbol);
            headHolder.setIsRecyclable(false);
        }
        return headHolder;
    }

    /**
     * The two extra rows are the divider and the ratio row, present even with no depth data so the
     * header, ratio and footer still show. Example: with ten buy levels the count is
     * getExtraCount() + 12.
     */
    @Override
    public int getItemCount() {
        if (buyList == null || buyList.isEmpty()) return getExtraCount() + 2;
        return getExtraCount() + buyList.size() + 2;
    }

    /**
     * True until the first depth reply arrives; the footer uses it to pick its loading layout.
     */
    public boolean isDataEmpty() {
        return buyList == null || buyList.size() == 0;
    }

    /**
     * Fixed positions 1 and 2 only line up with the offset of 3 in getBuyItem and getSellItem when
     * the header sits at position 0.
     */
    @Override
    public int getItemViewType(int position) {
        // 分割线
        if (position == 1) {
            // 222 and 221 are local view-type codes. They must stay distinct from the base
            // adapter's types, and from TYPE_FOOTER, which onCreateViewHolder uses for the footer.
            return 222;
        }
        // 买卖比例头
        if (position == 2) {
            return 221;
        }
        return super.getItemViewType(position);
    }

    /**
     * Divider, ratio and footer rows are built here; any other type is left to the base adapter.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 221) {
            View v = inflater.inflate(R.layout.item_handicap_layout, parent, false);
            holder = new ChangeHeadHolder(v);
        } else if (viewType == TYPE_FOOTER) {
            View v = inflater.inflate(R.layout.item_detail_foot, parent, false);
            holder = new FootViewHold(v);
        } else if (viewType == 222) {
            View v = inflater.inflate(R.layout.item_detail_div_laout, parent, false);
            holder = new DividerViewHolder(v);
        } else {
            holder = super.onCreateViewHolder(parent, viewType);
        }
        return holder;
    }

    /**
     * Each order row shows one buy level and one sell level side by side.
     */
    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.item_buy_and_sell, parent, false);
        return new ViewHold(v);
    }

    /**
     * The footer is bound here instead of through the base adapter, resizing it according to
     * whether depth data exists yet.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof FootViewHold) {
            FootViewHold footer = (FootViewHold) viewHolder;
            footer.setLoadingState(isDataEmpty());
        } else {
            super.onBindViewHolder(viewHolder, position);
        }
    }

    /**
     * Subtracts the header, divider and ratio rows: position 3 reads index 0 and position 12 reads
     * index 9. An index outside the list throws IndexOutOfBoundsException.
     */
    public ChangeInfo getBuyItem(int position) {
        if (getHasHeader()) {
            position -= 3;
        }
        return buyList.get(position);
    }

    /**
     * Uses the same offset as getBuyItem, so the row at position 5 pairs buyList index 2 with
     * sellList index 2.
     */
    public ChangeInfo getSellItem(int position) {
        if (getHasHeader()) {
            position -= 3;
        }
        return sellList.get(position);
    }

    /**
     * Order rows get their paired levels and the ratio row gets the latest buyPercent; other
     * holders are left as they are.
     */
    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewHold) {
            ViewHold viewHold = (ViewHold) holder;
            viewHold.bindPrices(getBuyItem(position), getSellItem(position));
        } else if (holder instanceof ChangeHeadHolder) {
            ChangeHeadHolder ratioHolder = (ChangeHeadHolder) holder;
            ratioHolder.updateBuyPercent(buyPercent);
        }
    }

    // http请求定时器
    Handler handler = new Handler() {
        // Runs on the looper of the thread that constructed the adapter, and background work posts
        // here so views are touched on that thread. Codes: 1 carries trimmed chart bars, 2
        // requests bars, 3 carries a JSON error, 4 carries order book data and 5 fetches the order
        // book.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Drops any message that arrives after cancelAll, including ones posted by background
            // work still running when the queue was cleared.
            if (destroyed) return;
            switch (msg.what) {
                // An empty list leaves the chart alone but still refreshes the ticker and
                // schedules the next poll, so each successful reply keeps the 5-second chart loop
                // going.
                case 1:
                    //刷新数据
                    if (msg.obj != null) {
                        List<KLineEntity> entities = (List<KLineEntity>) msg.obj;
                        if (entities != null && !entities.isEmpty()) {
                            if (headHolder != null) {
                                headHolder.updateKLineData(entities);
                            }

                            // Skips the call when the view is already in state 10.
                            if (errorView != null && (errorView != null && errorView.getState() != 10)) {
                                errorView.setState(10);
                            }
                        }
                    }
                    // The ticker comes from the TickerStore cache, not from this reply;
                    // updateTicker ignores null.
                    if (headHolder != null) {
                        headHolder.updateTicker(TickerStore.getInstance(context.getApplicationContext()).getTicker(symbol));
                    }
                    handler.sendEmptyMessageDelayed(2, 5 * 1000);
                    break;
                case 2:

                    if (destroyed) return;
                    requestKLine();
                    break;
                // Posted only when a chart reply fails JSON parsing; the poll resumes after 5
                // seconds, and the toast shows only while Constants.exchangeStateRequested is
                // true.
                case 3:

                    Throwable throwable = (Throwable) msg.obj;
                    //发生异常
                    handler.sendEmptyMessageDelayed(2, 5 * 1000);

                    if (Constants.exchangeStateRequested) {
                        Toast.makeText(context, "出错了:" + throwable.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Order book data from fetchDepth; updateDepth copies it into the row lists and
                // rebinds every row below the header.
                case 4:
                    if (msg.obj != null) {
                        DetailData data = (DetailData) msg.obj;
                        if (data != null) {
                            if (headHolder != null)
                                headHolder.updateDepth(data);
                        }
                    }
                    break;
                // Starts the next order book fetch; fetchDepth itself posts 4 with data and
                // schedules 5 again.
                case 5:
                    //请求买卖盘
                    requestDepth();
                    break;

            }
        }
    };

    ServiceMarker listener = new ServiceMarker() {
    };

    /**
     * Fills ApiUrls.bittrexTicksUrl with the symbol, the interval's name and the current time in
     * milliseconds.
     */
    private String buildKLineUrl() {
        return String.format(ApiUrls.bittrexTicksUrl, symbol, periodSettings.getIntervalName(), System.currentTimeMillis());
    }

    /**
     * The request is tagged with the interval as text, for example "60", so a period switch or
     * cancelAll can cancel it by that tag; the callback keeps the interval it was issued for.
     */
    private void requestKLine() {
        if (destroyed) return;
        String url = buildKLineUrl();
        int period = periodSettings.getInterval();
        HttpManager.getInstance(context).getWithTag("" + period, url, new KLineCallback(period));
    }

    /**
     * fetchDepth blocks on execute(), which Android forbids on the main thread, so it runs on a
     * TaskExecutor thread.
     */
    private void requestDepth() {
        if (destroyed) return;
        Runnable request = new Runnable() {
            @Override
            public void run() {
                fetchDepth();
            }
        };
        TaskExecutor.getInstance().execute(request);
    }

    /**
     * Takes the first ten entries of "buy" and "sell" from the reply; a book with fewer than ten
     * on either side throws JSONException, which is caught and only reschedules.
     */
    private void fetchDepth() {
        String url = String.format(ApiUrls.bittrexOrderBookUrl, symbol);
        Request httpRequest = new Request.Builder().url(url).build();
        try {
            Response response = HttpManager.getInstance(context).getClient().newCall(httpRequest).execute();
            // A non-200 reply (closed unread), an empty body or success=false sends no data, but
            // the next poll is still scheduled below.
            if (response != null && response.code() == 200) {
                // Checked before reading the body, so a destroyed adapter neither parses the reply
                // nor posts message 4; the unread reply is closed.
                if (destroyed) {
                    // Returning here also skips the rescheduling at the end, which is how the
                    // depth loop stops.
                    response.close();
                    return;
                }
                // OkHttp's string() reads the whole body and closes it, so the success path needs
                // no explicit close.
                String json = response.body().string();
                if (!TextUtils.isEmpty(json)) {
                    JSONObject object = new JSONObject(json);
                    if (object.getBoolean("success")) {
                        JSONObject result = object.getJSONObject("result");
                        JSONArray buyArray = result.getJSONArray("buy");
                        JSONArray sellArray = result.getJSONArray("sell");
                        List<ChangeInfo> buys = new ArrayList<ChangeInfo>();
                        List<ChangeInfo> sells = new ArrayList<ChangeInfo>();
                        for (int i = 0; i < 10; i++) {
                            JSONObject buy = buyArray.getJSONObject(i);
                            ChangeInfo ci = new ChangeInfo();
                            ci.price = buy.getDouble("Rate");
                            ci.volume = buy.getDouble("Quantity");
                            buys.add(ci);
                        }
                        for (int i = 0; i < 10; i++) {
                            JSONObject sell = sellArray.getJSONObject(i);
                            ChangeInfo ci = new ChangeInfo();
                            ci.price = sell.getDouble("Rate");
                            ci.volume = sell.getDouble("Quantity");
                            sells.add(ci);
                        }

                        DetailData data = new DetailData();
                        data.buys = buys;
                        data.sells = sells;

                        // Example: buy volumes totalling 30 and sell volumes totalling 10 give 30
                        // / 40 = 0.75, which goes through formatFixed4 and is parsed back to a
                        // float.
                        double buySum = 0;
                        double sum = 0;

                        for (ChangeInfo ci : buys) {
                            sum += ci.volume;
                            buySum += ci.volume;
                        }
                        for (ChangeInfo ci : sells) {
                            sum += ci.volume;
                        }
                        data.buyRatio = Float.valueOf(FormatUtils.formatFixed4(buySum / sum));
                        // Views are updated on the handler's thread, so the result is posted
                        // rather than applied here.
                        handler.sendMessage(handler.obtainMessage(4, data));
                    }
                }
            } else if (response != null) {
                response.close();
            }
            // The delay comes from Constants.getRefreshDelay(context).
            handler.sendEmptyMessageDelayed(5, Constants.getRefreshDelay(context));
        } catch (IOException | JSONException e) {
            // I/O and JSON failures still schedule the next fetch, so a bad reply only skips one
            // round.
            e.printStackTrace();
            handler.sendEmptyMessageDelayed(5, Constants.getRefreshDelay(context));
        }
    }

    /**
     * Interval of the data currently in the chart. Starting at 3600 rather than the initial 60
     * makes the first reply take the setData path, which then records 60 here; while it matches
     * periodSettings, replies are trimmed and added incrementally.
     */
    private int lastPeriod = 60 * 60;
    private boolean firstLoad = true;


    /**
     * The chart header; it owns the chart's KChartAdapter, and constructing it starts both polling
     * loops.
     */
    public class DetailHeadViewHold extends HeaderViewHolder {
        ChoiceKLineModeView mChoiceModeView;

        View mLoadingBar, choiceUndline;
        TextView mCurrenPriceView,
                mCurrenPercentView,
                mMaxHightPriceView,
                mMinLowPriceView,
                mUpAndDownPriceView,
                mVolumeView,
                mDisplayTime,
                mRMBPriceView;
        KChartView mKChartView;
        ImageView mUpAndDownFlagView;

        View unLine1, unLine2, unLine3, unLine4, unLine5;

        View laySelectPoint;
        TextView tvSelectOpenPrice,
                tvSelectClosePrice,
                tvSelectHightPrice,
                tvSelectLowPrice,
                tvSelectVolume,
                tvSelectTimeStamp;
        View mStopKcharTouch;

        private String symbol;
        private KChartAdapter klineAdapter;
        private Context context;
        boolean initialized = false;

        /**
         * ButterKnife.bind has to run before initViews, which uses the bound views. initialized is
         * always false in a fresh holder, and createHeaderViewHolder builds at most one, so the
         * depth and chart loops start once per adapter.
         */
        public DetailHeadViewHold(View itemView, String symbol) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            this.context = itemView.getContext();
            this.symbol = symbol;
            initViews();
            if (!initialized) {
                requestDepth();
                requestKLine();
                initialized = true;
            }
        }

        /**
         * Last price shown; 0 means none yet, so the first ticker does not flash.
         */
        double lastPrice;

        /**
         * The selected state marks a falling price and enabled=false marks no change. The price
         * reads as a unit prefix at 24sp in color_dark followed by the price at 32sp, and a
         * changed price fades in from half opacity over 300 ms.
         */
        private void updateTicker(TickerInfo ticker) {
            if (ticker != null) {
                mMaxHightPriceView.setText(FormatUtils.toPlainString(ticker.high));
                mMaxHightPriceView.setSelected(ticker.changePercent < 0);
                mMinLowPriceView.setText(FormatUtils.toPlainString(ticker.low));
                mMinLowPriceView.setSelected(ticker.changePercent < 0);
                // The unit prefix is "฿" by default, "E" for "ETH-" markets and "$" for "USDT-"
                // markets.
                String unitString = "฿";
                if (symbol.startsWith("ETH-")) {
                    unitString = "E";
                } else if (symbol.startsWith("USDT-")) {
                    unitString = "$";
                }
                CharSequence unit = ViewUtils.styleText(
                        context, unitString, FormatUtils.spToPx(context, 24), R.color.color_dark, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                String currenPrice = FormatUtils.toPlainString(ticker.last);
                CharSequence price = ViewUtils.sizeText(context, currenPrice, FormatUtils.spToPx(context, 32), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                mCurrenPriceView.setText(unit);
                mCurrenPriceView.append(price);
                if (lastPrice != 0) {
                    if (lastPrice != ticker.last) {
                        AlphaAnimation animation = new AlphaAnimation(0.5f, 1.0f);
                        animation.setDuration(300);
                        mCurrenPriceView.startAnimation(animation);
                    }
                }
                lastPrice = ticker.last;
                mCurrenPriceView.setSelected(ticker.changePercent < 0);
                mCurrenPriceView.setEnabled(ticker.changePercent != 0);
                mVolumeView.setText(FormatUtils.formatWan(ticker.volume));
                mRMBPriceView.setText(ViewUtils.styleFirstChar(context,
                        "¥" + FormatUtils.formatDecimals(ticker.averagePrice, 3),
                        FormatUtils.spToPx(context, 14), R.color.color_detail_rmb));
                // The trend icon is tinted with the down or up color and hidden, keeping its
                // space, when the change is exactly zero.
                int upcolor = ContextCompat.getColor(context, ticker.changePercent < 0 ? R.color.color_down : R.color.color_up);
                int flagRes = ticker.changePercent < 0 ? R.raw.ic_trending_down_18px : R.raw.ic_trending_up_18px;
                int flagSize = FormatUtils.dpToPx(context, 18);
                PictureDrawables.loadInto(context, mUpAndDownFlagView, flagRes, Color.BLACK, upcolor, flagSize, flagSize);
                mUpAndDownFlagView.setVisibility(ticker.changePercent != 0 ? View.VISIBLE : View.INVISIBLE);
                mDisplayTime.setText(FormatUtils.formatTime(ticker.timestamp, false));
                // A prevClose of 0 leaves the change and percent views as they were. Example: last
                // 12 with prevClose 10 shows "+" before formatPrice(2); a fall is shown without an
                // added prefix.
                if (ticker.prevClose != 0) {
                    if (ticker.last - ticker.prevClose > 0) {
                        mUpAndDownPriceView.setText("+" + FormatUtils.formatPrice(ticker.last - ticker.prevClose));
                    } else {
                        mUpAndDownPriceView.setText(FormatUtils.formatPrice(ticker.last - ticker.prevClose));
                    }
                    mUpAndDownPriceView.setSelected(ticker.changePercent < 0);
                    mCurrenPercentView.setSelected(ticker.changePercent < 0);
                    mUpAndDownPriceView.setEnabled(ticker.changePercent != 0);
                    mCurrenPercentView.setEnabled(ticker.changePercent != 0);
                    mCurrenPercentView.setText(FormatUtils.formatPercent(ticker.changePercent));
                }
            }
        }

        /**
         * Periods are in seconds: 60 to 1800 use DateFormatter(1), 3600 and 86400 use
         * DateFormatter(2), and 604800 or more use DateFormatter(-1). Only 60 draws a time line;
         * every other period draws candles.
         */
        private void updatePeriodFormat(int period) {
            if (period < 3600) {
                mKChartView.setDateTimeFormatter(new DateFormatter(1));
            } else if (period < 604800) {
                mKChartView.setDateTimeFormatter(new DateFormatter(2));
            } else {
                mKChartView.setDateTimeFormatter(new DateFormatter(-1));
            }
            mKChartView.setDrawCandleStatus(period != 60);
            mKChartView.setDrawTimeLineStatus(period == 60);
        }

        /**
         * Returns null for empty text, which setText shows as empty; otherwise the whole string
         * gets the one color.
         */
        private CharSequence buildColoredText(String text, int color) {
            if (TextUtils.isEmpty(text)) return null;
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(color);
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            builder.setSpan(colorSpan, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return builder;
        }

        /**
         * Sets up the chart with 4 grid rows and 2 columns, the long-press selection overlay, the
         * first ticker from the cache and the period chooser.
         */
        private void initViews() {
            klineAdapter = new KChartAdapter();
            mKChartView.setAdapter(klineAdapter);
            updatePeriodFormat(periodSettings.getInterval());
            mKChartView.setGridRows(4);
            mKChartView.setGridColumns(2);
            mKChartView.setOnSelectedChangedListener(new IKChartView.OnSelectedChangedListener() {
                @Override
                public void onSelectedChanged(IKChartView view, Object point, int index) {
                    if (laySelectPoint.getVisibility() != View.VISIBLE) {
                        laySelectPoint.setVisibility(View.VISIBLE);
                        choiceUndline.setVisibility(View.INVISIBLE);
                    }
                    // isRed is true when the close is not below the previous bar's close, with 0
                    // standing in for the first bar; the price views are selected only when isRed
                    // is false.
                    KLineEntity prevKline = index > 0 ? (KLineEntity) mKChartView.getItem(index - 1) : null;
                    KLineEntity kline = (KLineEntity) point;
                    tvSelectTimeStamp.setText(kline.getDatetime());
                    boolean isRed = kline.getClosePrice() >= (prevKline == null ? 0 : prevKline.getClosePrice());
                    tvSelectHightPrice.setText(buildColoredText("最高", Color.parseColor("#919191")));
                    tvSelectHightPrice.append(DataHelper.double2String(kline.getHighPrice()));
                    tvSelectHightPrice.setSelected(!isRed);
                    tvSelectLowPrice.setText(buildColoredText("最低", Color.parseColor("#919191")));
                    tvSelectLowPrice.append(DataHelper.double2String(kline.getLowPrice()));
                    tvSelectLowPrice.setSelected(!isRed);
                    tvSelectOpenPrice.setText(buildColoredText("开盘", Color.parseColor("#919191")));
                    tvSelectOpenPrice.append(DataHelper.double2String(kline.getOpenPrice()));
                    tvSelectOpenPrice.setSelected(!isRed);
                    tvSelectClosePrice.setText(buildColoredText("收盘", Color.parseColor("#919191")));
                    tvSelectClosePrice.append(DataHelper.double2String(kline.getClosePrice()));
                    tvSelectClosePrice.setSelected(!isRed);
                    tvSelectVolume.setText(buildColoredText("成交", Color.parseColor("#919191")));
                    tvSelectVolume.append(DataHelper.formatVolume(kline.volume));
                }
            });

            // Ending a long press hides the overlay and restores the chooser's underline.
            mKChartView.setOnCancelLongPress(new OnCancelLongPress() {
                @Override
                public void cancelLongPress() {
                    laySelectPoint.setVisibility(View.GONE);
                    choiceUndline.setVisibility(View.VISIBLE);
                }
            });
            updateTicker(TickerStore.getInstance(context).getTicker(symbol));
            // A mode is an interval in seconds, and choosing the current one does nothing. The old
            // request is cancelled and the pending poll dropped before setInterval, because the
            // tag to cancel is the old interval.
            mChoiceModeView.setOnKModeChoice(new ChoiceKLineModeView.KLineModeListener() {
                @Override
                public void onKModeChosen(int mode) {
                    if (mode != periodSettings.getInterval()) {
                        HttpManager.getInstance(context)
                                .cancelByTag("" + periodSettings.getInterval());
                        handler.removeMessages(2);
                        periodSettings.setInterval(mode);
                        // Each underline is hidden when its group is chosen: 60; 300, 900, 1800 or
                        // 3600; 86400; 604800; 2592000.
                        unLine1.setVisibility(mode == 60 ? View.INVISIBLE : View.VISIBLE);
                        unLine2.setVisibility(mode == 300
                                || mode == 900
                                || mode == 1800
                                || mode == 3600 ? View.INVISIBLE : View.VISIBLE);
                        unLine3.setVisibility(mode == 86400 ? View.INVISIBLE : View.VISIBLE);
                        unLine4.setVisibility(mode == 604800 ? View.INVISIBLE : View.VISIBLE);
                        unLine5.setVisibility(mode == 2592000 ? View.INVISIBLE : View.VISIBLE);
                        updatePeriodFormat(mode);
                        // The chart stays hidden, touches blocked and the loading bar shown until
                        // updateKLineData receives bars for the new interval.
                        mKChartView.setVisibility(View.INVISIBLE);
                        mStopKcharTouch.setVisibility(View.VISIBLE);
                        requestKLine();
                        if (headHolder != null && headHolder.mLoadingBar != null)
                            headHolder.mLoadingBar.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

        /**
         * Null or empty lists change nothing; any long-press selection is ended before the data
         * changes.
         */
        private void updateKLineData(final List<KLineEntity> datas) {
            if (klineAdapter == null) return;
            mKChartView.stopLongPress();
            if (datas != null && !datas.isEmpty()) {
                // Same interval as the chart holds: an empty chart is filled with addFooterData
                // and later trimmed replies go through addHeaderData. A changed interval replaces
                // everything with setData and records the interval in lastPeriod.
                if (lastPeriod == periodSettings.getInterval()) {

                    if (klineAdapter.isEmpty()) {
                        klineAdapter.addFooterData(datas);
                        if (periodSettings.getInterval() == 1 * 24 * 60 * 60) {
                        }
                    } else {
                        klineAdapter.addHeaderData(datas);
                    }
                } else {
                    klineAdapter.setData(datas);
                    lastPeriod = periodSettings.getInterval();
                }
                // Undoes what a period switch hid and showed.
                if (mKChartView.getVisibility() != View.VISIBLE)
                    mKChartView.setVisibility(View.VISIBLE);
                mStopKcharTouch.setVisibility(View.GONE);
                mLoadingBar.setVisibility(View.GONE);
            }
        }

        /**
         * Writes the adapter's row lists and ratio, then notifies positions from 1 to the end, so
         * the header itself is not rebound; the count check avoids an empty range.
         */
        public void updateDepth(DetailData data) {
            if (data != null) {
                buyList = data.buys;
                sellList = data.sells;
                buyPercent = data.buyRatio;
                int count = getItemCount();
                if (count > 1)
                    notifyItemRangeChanged(1, count - 1);
            }
        }

        public KChartAdapter getKLineAdapter() {
            return klineAdapter;
        }
    }

    /**
     * Handles one chart reply for the interval it was issued for; the reply is parsed here and the
     * result handed to the handler.
     */
    class KLineCallback implements Callback {
        int period;

        public KLineCallback(int period) {
            this.period = period;
        }

        /**
         * Only a failure for the current interval retries, after 5 seconds, with any pending poll
         * removed first so only one stays queued; after cancelAll the retry is dropped by the
         * handler.
         */
        @Override
        public void onFailure(Call call, IOException e) {
            if (period == periodSettings.getInterval()) {
                handler.removeMessages(2);
                handler.sendEmptyMessageDelayed(2, 5 * 1000);
            }
        }

        /**
         * The body is read before the destroyed check; each destroyed check returns without
         * posting, which ends the chart loop.
         */
        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (response.code() == 200) {
                String result = response.body().string();
                if (destroyed) return;
                try {
                    JSONObject object = new JSONObject(result);
                    JSONArray tickerArray = object.getJSONArray("result");
                    List<KLineEntity> kLineEntities = new ArrayList<>(tickerArray.length() + 1);
                    // Entries are taken from the front and removed as they are read, so the loop
                    // ends when the array is empty.
                    while (tickerArray.length() > 0) {
                        if (destroyed) return;
                        JSONObject item = tickerArray.getJSONObject(0);
                        removeFirstElement(tickerArray);
                        KLineEntity kline = new KLineEntity();
                        String tStr = item.getString("T");
                        // "T" is parsed in GMT with one of two DateUtil formats, chosen by whether
                        // it contains '.'; a parse failure is only logged and leaves the bar's
                        // time unset.
                        if (tStr.contains(".")) {
                            DateUtil.greenimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                            try {
                                Date date = DateUtil.greenimeFormat.parse(tStr);
                                kline.time = date.getTime();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            DateUtil.greenimeFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
                            try {
                                Date date = DateUtil.greenimeFormat2.parse(tStr);
                                kline.time = date.getTime();
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }

                        // O, H, L, C, V and BV fill open, high, low, close, volume and bVolume.
                        kline.date = FormatUtils.formatDateTime(kline.time, false);
                        kline.openPrice = item.getDouble("O");
                        kline.maxHeightPrice = item.getDouble("H");
                        kline.minLowPrice = item.getDouble("L");
                        kline.closePrice = item.getDouble("C");
                        kline.volume = item.getDouble("V");
                        kline.bVolume = item.getDouble("BV");
                        if (kline.maxHeightPrice < 100 * 1000) {
                        }
                        kLineEntities.add(kline);
                    }

                    if (destroyed) return;
                    boolean merged = false;
                    boolean calculated = false;

                    // Weekly, monthly and 15-minute bars are built by KLineMerger from the reply's
                    // bars; merged records this for the no-new-bars case below.
                    if (period == 604800) {
                        kLineEntities = KLineMerger.mergeEvery7(kLineEntities);
                        merged = true;
                    } else if (period == 2592000) {
                        kLineEntities = KLineMerger.mergeEvery30(kLineEntities);
                        merged = true;
                    } else if (period == 900) {
                        kLineEntities = KLineMerger.mergeQuarterHour(kLineEntities);
                        merged = true;
                    }

                    // Trimming happens only when the chart already holds bars for this same
                    // interval; otherwise the whole reply is passed on. calculate runs over the
                    // full reply before any bars are dropped.
                    if (headHolder != null && headHolder.getKLineAdapter() != null
                            && !headHolder.getKLineAdapter().isEmpty()
                            && lastPeriod == periodSettings.getInterval()) {

                        DataHelper.calculate(kLineEntities);
                        calculated = true;

                        // index ends one past the reply bar whose time equals the chart's last
                        // bar. Example: in a 100-bar reply where bar 97 matches, index is 98 and
                        // bars 98 and 99 are kept. With no match, index stays -1 and the whole
                        // reply is kept.
                        int index = -1;

                        List<KLineEntity> newEntities = new ArrayList<>();
                        KLineEntity kLineEntity = headHolder.getKLineAdapter().getItem(headHolder.getKLineAdapter().getCount() - 1);

                        // 找到图表中最后一根K线在新数据中的位置，只保留其后的数据
                        for (int i = kLineEntities.size() - 1; i >= 0; i--) {
                            if (kLineEntities.get(i).time == kLineEntity.time) {
                                index = i + 1;
                                break;
                            }
                        }
                        if (index != -1 && index < kLineEntities.size()) {
                            for (int i = index; i < kLineEntities.size(); i++) {
                                newEntities.add(kLineEntities.get(i));
                            }
                            kLineEntities.clear();
                            kLineEntities.addAll(newEntities);
                        } else if (kLineEntities.size() == index) {
                            // Here index equals the size and is at least 1, so the chart already
                            // has the reply's newest bar. For merged periods that bar is
                            // recalculated and passed with the chart's last bar to
                            // KLineEntity.update when their times match; either way the list is
                            // emptied, so message 1 only refreshes the ticker and schedules the
                            // next poll.
                            if (merged && headHolder != null && headHolder.getKLineAdapter() != null
                                    && !headHolder.getKLineAdapter().isEmpty()
                                    && lastPeriod == periodSettings.getInterval()) {

                                DataHelper.calculate(kLineEntities);

                                KLineEntity lastNew = kLineEntities.get(kLineEntities.size() - 1);
                                KLineEntity adapterLast = headHolder.getKLineAdapter().getItem(headHolder.getKLineAdapter().getCount() - 1);
                                if (lastNew != null && adapterLast != null && lastNew.time == adapterLast.time) {
                                    KLineEntity.update(lastNew, adapterLast);
                                }
                            }
                            kLineEntities.clear();
                        }
                    }

                    // A reply for an interval no longer selected posts nothing, since the switch
                    // already requested the new interval; calculated keeps calculate from running
                    // twice.
                    if (period == periodSettings.getInterval()) {
                        // 定时请求
                        if (!calculated)
                            DataHelper.calculate(kLineEntities);
                        handler.sendMessage(handler.obtainMessage(1, kLineEntities));
                    }
                } catch (JSONException e) {
                    // Message 3 retries after 5 seconds and may show a toast.
                    e.printStackTrace();
                    handler.sendMessage(handler.obtainMessage(3, e));
                } catch (NoSuchFieldException e) {
                    // Failures from the reflection in removeFirstElement are only logged.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            } else {
                // Non-200 replies are closed unread and retry after 5 seconds, whatever period is
                // selected.
                response.close();
                handler.sendEmptyMessageDelayed(2, 5 * 1000);
            }
        }
    }

    // JSONArray.remove 需要 API 19，低版本通过反射移除
    void removeFirstElement(JSONArray array) throws IllegalAccessException, NoSuchFieldException {
        // Null or empty arrays are left alone.
        if (array == null || array.length() == 0) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            array.remove(0);
        } else {
            // Before KITKAT the element is removed from JSONArray's private "values" list through
            // reflection.
            Field valuesField = array.getClass().getDeclaredField("values");
            valuesField.setAccessible(true);
            ((ArrayList) valuesField.get(array)).remove(0);
        }
    }

    /**
     * Carries one order book snapshot from the worker thread to message 4: ten buy levels, ten
     * sell levels and buyRatio.
     */
    static class DetailData {
        List<ChangeInfo> buys, sells;
        float buyRatio;
    }

    /**
     * Detaching from the RecyclerView stops both loops.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        cancelAll();
    }

    /**
     * destroyed is set first, so handler messages and loop steps already under way stop at their
     * next check. The chart request is cancelled by the current interval's tag and pending
     * messages are removed; message 4 is not removed but is dropped by the handler. Nothing in
     * this class clears destroyed again.
     */
    public void cancelAll() {
        destroyed = true;
        HttpManager.getInstance(context).cancelByTag("" + periodSettings.getInterval());
        handler.removeMessages(2);
        handler.removeMessages(1);
        handler.removeMessages(5);
        handler.removeMessages(6);
        handler.removeMessages(7);
        handler.removeMessages(3);
    }

    /**
     * Set only by cancelAll; read by the handler, the request methods and both reply parsers.
     */
    boolean destroyed;

    /**
     * One order row; ButterKnife.bind fills its four text views.
     */
    class ViewHold extends RecyclerView.ViewHolder {
        TextView buyPriceView, buyCountView, sellCoutView, sellPriceView;

        public ViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * A null level leaves that side's previous text in place.
         */
        public void bindPrices(ChangeInfo buy, ChangeInfo sell) {
            if (buy != null) {
                buyPriceView.setText(FormatUtils.formatPrice(buy.price));
                buyCountView.setText(FormatUtils.formatCount(buy.volume));
            }
            if (sell != null) {
                sellPriceView.setText(FormatUtils.formatPrice(sell.price));
                sellCoutView.setText(FormatUtils.formatCount(sell.volume));
            }

        }
    }

    /**
     * Ratio row; updateBuyPercent passes on the buy share, which is 0 before the first depth
     * reply.
     */
    class ChangeHeadHolder extends RecyclerView.ViewHolder {

        PercentView percentView;

        public ChangeHeadHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        public void updateBuyPercent(float buyPercent) {
            percentView.setBuyPercent(buyPercent);
        }
    }

    /**
     * Both heights are fixed at creation from the screen height minus fixed dp amounts and the
     * status bar.
     */
    class FootViewHold extends RecyclerView.ViewHolder {
        View loadingBar;
        RelativeLayout contentView;
        int collapsedHeight, expandedHeight;

        public FootViewHold(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // Example: a 1920 px screen at density 3 with a 72 px status bar gives collapsed 1920
            // - 1734 - 72 = 114 px and expanded 1920 - 534 - 72 = 1314 px; a negative collapsed
            // height is clamped to 0.
            int screenHeight = itemView.getResources().getDisplayMetrics().heightPixels;
            collapsedHeight = screenHeight - FormatUtils.dpToPx(itemView.getContext(), 202 + 376) - FormatUtils.getStatusBarHeight(itemView.getContext());
            expandedHeight = screenHeight - FormatUtils.dpToPx(itemView.getContext(), 202 - 24) - FormatUtils.getStatusBarHeight(itemView.getContext());
            collapsedHeight = collapsedHeight < 0 ? 0 : collapsedHeight;
        }

        /**
         * isLoading is true while no depth data exists, giving the tall footer with its spinner;
         * otherwise the short footer without it.
         */
        public void setLoadingState(boolean isLoading) {
            contentView.getLayoutParams().height = isLoading ? expandedHeight : collapsedHeight;
            loadingBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Row at position 1; its layout is shown as inflated and nothing is bound.
     */
    class DividerViewHolder extends RecyclerView.ViewHolder {


        public DividerViewHolder(View itemView) {
            super(itemView);
        }
    }

}
