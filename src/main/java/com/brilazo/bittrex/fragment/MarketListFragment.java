/*
 * Shows one list of market tickers in a RecyclerView with sortable name, price and change headers;
 * the list is chosen by the key passed to newInstance. Market lists take their rows from
 * TickerStore. The self-selected list reads SelfChoiceDao on a background task and merges it with
 * TickerStore data. Later updates arrive through onDataChanged or, for the self-selected list
 * only, through two broadcast receivers. Both paths set the ErrorView state and wait 10 seconds
 * before showing a network error over a filled list. setSortType, sortList and updateSortIcons all
 * share sortType, and the views must be bound before setSortType runs.
 */
package com.brilazo.bittrex.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.os.AsyncTaskCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.bittrex.MainActivity;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.adapter.TickerAdapter;
import com.brilazo.bittrex.callback.StatusListener;
import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.service.BackgroundService;
import com.brilazo.bittrex.sort.OrderComparator;
import com.brilazo.bittrex.sort.SymbolComparator;
import com.brilazo.bittrex.sort.ValueComparator;
import com.brilazo.bittrex.sort.VolumeComparator;
import com.brilazo.bittrex.support.CachedViewRefresher;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.support.ViewUtils;
import com.brilazo.bittrex.util.ApiUrls;
import com.brilazo.bittrex.util.Constants;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.view.ErrorView;
import com.brilazo.bittrex.view.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MarketListFragment extends BaseDialogFragment<List<TickerInfo>> {
    protected Activity activity;

    @BindView(R.id.tv_coin_type)
    TextView mCoinNameView;
    @BindView(R.id.tv_coin_price)
    TextView mCoinPriceView;
    @BindView(R.id.tv_coin_up_and_down)
    TextView mCoinUpAndDowView;
    @BindView(R.id.img_sort_type_name)
    ImageView mSortNameImageView;
    @BindView(R.id.img_sort_type_price)
    ImageView mSortPriceImageView;
    @BindView(R.id.img_sort_type_up_and_down)
    ImageView mSortUpAndDownImageView;
    @BindView(R.id.listview)
    RecyclerView mListView;
    @BindView(R.id.error_view)
    ErrorView mErrorView;

    /**
     * Active sort. 1 and 2 use ValueComparator, 3 and 4 VolumeComparator, 5 and 6
     * SymbolComparator. Any other value, such as the -1 used for the self-selected list, uses
     * OrderComparator. Each header toggles between its own pair (see sortClickListener).
     */
    private int sortType = 5;
    /**
     * Left margin for the price header: computed in onCreate and applied in onViewCreated, once
     * the view exists.
     */
    private int coinPriceLeftMargin;
    TickerAdapter adapter;
    /**
     * Time of the last accepted header tap; taps less than 300 ms after it are dropped.
     */
    long lastClickTime;
    private LinearLayoutManager layoutManager;
    private String listKey;
    private String emptyTitle;
    private String emptyMessage;

    private BroadcastReceiver selfSelectChangeReceiver;
    private BroadcastReceiver backgroundStateReceiver;
    /**
     * Millisecond time of the first network failure since the last success, with 0 meaning no
     * failure is pending. Over a filled list, a failure shows the error only once 10000 ms have
     * passed since this mark.
     */
    private long networkErrorSince;
    /**
     * Set from outside. It is told whether the list is running after each sort change and asked to
     * reset on retry; onDestroy clears it.
     */
    private StatusListener stateListener;

    /**
     * The key is stored under "_key" and read back in onCreate, so the fragment must be created
     * through this method.
     */
    public static MarketListFragment newInstance(String key) {
        MarketListFragment fragment = new MarketListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("_key", key);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // super.onCreate fills context in BaseDialogFragment, and the display metrics lookup below
        // depends on it.
        super.onCreate(savedInstanceState);

        activity = getActivity();
        listKey = getArguments().getString("_key");
        // These texts are used only by onDataChanged for an empty update; refreshTickers passes
        // its own literals.
        if (Constants.selfChoiceKey.equals(listKey)) {
            emptyTitle = "\u4f60\u8fd8\u672a\u6dfb\u52a0\u81ea\u9009";
            emptyMessage = "\u8d76\u7d27\u53bb\u5e02\u573a\u6dfb\u52a0\u6570\u636e\u5427 ^_^";
        } else {
            emptyTitle = "\u65e0\u6570\u636e";
            emptyMessage = "";
        }

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenWidth = metrics.widthPixels;
        // Integer arithmetic. Take a 1080 px wide screen where dpToPx gives 414 for 138 and 150
        // for 50: (1080 - 414) / 2 + 150 - 1080 / 3 = 333 + 150 - 360 = 123 px.
        coinPriceLeftMargin = (screenWidth - FormatUtils.dpToPx(context, 138)) / 2 + FormatUtils.dpToPx(context, 50) - screenWidth / 3;


        // Both receivers exist only for the self-selected list. They are registered on the
        // activity here, so onDestroy must unregister them from that same activity.
        if (Constants.selfChoiceKey.equals(listKey)) {
            selfSelectChangeReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        if ((MarketListFragment.this.context.getPackageName() + "_self_select_size_change").equals(action)) {
                            // The user changed the self-selected list.
                            refreshTickers();
                        }
                    }
                }
            };

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(context.getPackageName() + "_self_select_size_change");
            activity.registerReceiver(selfSelectChangeReceiver, intentFilter);
            backgroundStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent != null) {
                        String action = intent.getAction();
                        // A success clears any pending failure mark. It re-enables editing only
                        // when the adapter already has rows and the host is a MainActivity.
                        if (BackgroundService.actionUpdateSuccess.equals(action)) {
                            networkErrorSince = 0;
                            if (adapter != null && adapter.getItemCount() > 0 && MainActivity.class.isInstance(activity))
                                ((MainActivity) activity).setEditEnabled(true);
                        } else if (BackgroundService.actionUpdateFailure.equals(action)) {
                            // A failure first disables editing. On an empty list, or one still in
                            // state 5, the error shows at once. Otherwise the first failure only
                            // records its time, and a later failure shows the error once 10000 ms
                            // have passed. Example: failures at 0, 4000 and 12000 ms show the
                            // error only at 12000.
                            if (MainActivity.class.isInstance(activity))
                                ((MainActivity) activity).setEditEnabled(false);
                            if (adapter.isEmpty() || mErrorView.getState() == 5) {
                                showErrorState(4, "\u7f51\u7edc\u5f02\u5e38", "\u6309\u51fb\u5c4f\u5e55\u91cd\u65b0\u8fde\u63a5");
                            } else if (networkErrorSince <= 0) {
                                networkErrorSince = System.currentTimeMillis();
                            } else if ((System.currentTimeMillis() - networkErrorSince) >= 10000) {
                                showErrorState(4, "\u7f51\u7edc\u5f02\u5e38", "\u6309\u51fb\u5c4f\u5e55\u91cd\u65b0\u8fde\u63a5");
                            }
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter();
            filter.addAction(BackgroundService.actionUpdateSuccess);
            filter.addAction(BackgroundService.actionUpdateFailure);
            activity.registerReceiver(backgroundStateReceiver, filter);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding fills the @BindView fields, which every later line here and setSortType use, so
        // it must come first.
        ButterKnife.bind(this, view);

        ((RelativeLayout.LayoutParams) mCoinPriceView.getLayoutParams()).leftMargin = coinPriceLeftMargin;

        // The ErrorView starts in state 5 before any data arrives. onDataChanged and the failure
        // receiver check for that state to show a network error without the 10-second wait.
        showErrorState(5, null, null);
        adapter = new TickerAdapter(context, mListView);
        adapter.setOnDeleteListener(new TickerAdapter.OnDeleteListener() {

            @Override
            public void onItemDelete(final int position) {
                // The position is checked and its ticker taken before the dialog opens; when OK is
                // pressed the row is found again by name, as the list may have been reloaded or
                // re-sorted meanwhile.
                if (position < 0 || position >= adapter.getItemCount()) {
                    return;
                }
                final TickerInfo info = adapter.getItems().get(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle).setMessage(R.string.dialog_msg_delete).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The ticker leaves storage first and the adapter second; if its row is no
                        // longer in the list, only the stored entry is removed.
                        SelfChoiceDao.getInstance(context).removeTicker(info);
                        List<TickerInfo> items = adapter.getItems();
                        for (int i = 0; items != null && i < items.size(); i++) {
                            if (info.marketName.equals(items.get(i).marketName)) {
                                adapter.removeItem(i);
                                break;
                            }
                        }
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

                // Going through showDialogWithMessageColor keeps the dialog in the base class
                // field, so onDestroy dismisses it if it is still open. The message text is drawn
                // in #666666.
                showDialogWithMessageColor(builder.create(), Color.parseColor("#666666"));
            }
        });
        mListView.setAdapter(adapter);

        layoutManager = new LinearLayoutManager(context);
        mListView.setLayoutManager(layoutManager);
        // Market lists show rows in the adapter's alternate name mode; the self-selected list does
        // not.
        adapter.setAltNameMode(!Constants.selfChoiceKey.equalsIgnoreCase(listKey));
        DividerDecoration divider = new DividerDecoration.Builder(context).withDefaults().color(ContextCompat.getColor(context, R.color.color_diver)).size(1).build();
        mListView.addItemDecoration(divider);
        // The self-selected list starts with no header sort (-1, so OrderComparator) and loads
        // from storage on a background task. Other lists sort by name with type 6 and take
        // whatever TickerStore already holds. When TickerStore holds nothing, the ErrorView stays
        // in state 5 until onDataChanged delivers data.
        if (Constants.selfChoiceKey.equalsIgnoreCase(listKey)) {
            setSortType(-1);
            refreshTickers();
        } else {
            setSortType(6);
            ArrayList<TickerInfo> tickers = TickerStore.getInstance(context).getTickers(listKey);
            if (tickers != null) {
                List<TickerInfo> list = FormatUtils.removeDuplicateTickers(tickers);
                list = sortList(list, sortType);
                adapter.setItems(list);
                showErrorState(10, null, null);
            }
        }

        view.findViewById(R.id.rl_coin_type).setOnClickListener(sortClickListener);
        view.findViewById(R.id.rl_coin_price).setOnClickListener(sortClickListener);
        view.findViewById(R.id.rl_coin_up_and_down).setOnClickListener(sortClickListener);

        mErrorView.setRetryOnClik(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On retry, a list in state 10 stays as it is and any other state returns to 5; in
                // both cases the listener is asked to reset.
                if (mErrorView.getState() != 10)
                    showErrorState(5, null, null);
                stateListener.onReset();
            }
        });
    }

    /**
     * Header taps are ignored while the list is empty or within 300 ms of the last accepted tap.
     * Tapping the active header flips its pair: 6 and 5 for name, 1 and 2 for price, 3 and 4 for
     * change. Tapping another header starts at 6, 1 or 3. Example: from sortType 2 a name tap
     * gives 6, and a second name tap gives 5.
     */
    View.OnClickListener sortClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (adapter == null || adapter.getItems() == null || adapter.getItems().size() == 0)
                return;
            // A tap 200 ms after the last accepted one returns here without updating
            // lastClickTime, so the window is always measured from the accepted tap.
            if (System.currentTimeMillis() - lastClickTime < 300)
                return;
            lastClickTime = System.currentTimeMillis();
            switch (v.getId()) {
                case R.id.rl_coin_type:
                    if (sortType == 5 || sortType == 6) {
                        if (sortType == 5) {
                            setSortType(6);
                            return;
                        }
                        setSortType(5);
                        return;
                    }
                    setSortType(6);
                    break;
                case R.id.rl_coin_price:
                    if (sortType == 1 || sortType == 2) {
                        if (sortType == 1) {
                            setSortType(2);
                            return;
                        }
                        setSortType(1);
                        return;
                    }
                    setSortType(1);
                    break;
                case R.id.rl_coin_up_and_down:
                    if (sortType == 3 || sortType == 4) {
                        if (sortType == 3) {
                            setSortType(4);
                            return;
                        }
                        setSortType(3);
                        return;
                    }
                    setSortType(3);
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * Loads the user's self-selected tickers and replaces them with the latest
     * stored ticker data where it is available.
     */
    public void refreshTickers() {
        // Without a network the list shows state 4 and nothing is loaded. Otherwise the work runs
        // through AsyncTaskCompat.executeParallel, so it does not queue behind serial AsyncTasks,
        // and onPostExecute applies the result on the main thread.
        if (ApiUrls.isNetworkAvailable(context)) {
            AsyncTaskCompat.executeParallel(new AsyncTask<String, String, List<TickerInfo>>() {

                @Override
                protected List<TickerInfo> doInBackground(String... params) {
                    List<TickerInfo> list = null;
                    // A null from SelfChoiceDao makes the task return null, which showResult
                    // treats like an empty list.
                    List<TickerInfo> storedTickers = SelfChoiceDao.getInstance(context).getAllTickers();
                    if (storedTickers != null) {
                        list = new ArrayList<TickerInfo>();
                        for (TickerInfo ti : storedTickers) {
                            // Each stored entry is replaced by the TickerStore ticker with the
                            // same marketKey, keeping only the stored precision. Entries without a
                            // match are dropped, unless none match at all, in which case every
                            // stored entry is used as is. Example: 3 stored and 2 matched gives 2
                            // rows.
                            TickerInfo liveTicker = TickerStore.getInstance(context).getTicker(ti.marketKey);
                            if (liveTicker != null) {
                                liveTicker.precision = ti.precision;
                                list.add(liveTicker);
                            }
                        }
                        if (list == null || list.size() == 0)
                            // Fall back to the stored entries when no live data matched.
                            list.addAll(storedTickers);
                        // sortList sorts in place, so its return value is not needed here.
                        sortList(list, sortType);
                    }
                    return list;
                }

                protected void onPostExecute(List<TickerInfo> result) {
                    showResult(result);
                }

                protected void showResult(List<TickerInfo> result) {
                    super.onPostExecute(result);
                    // An empty or null result clears the adapter, disables editing and shows state
                    // 3. Any rows set state 10 and re-enable editing. Editing changes only when
                    // the host is a MainActivity.
                    if (result == null || result.size() == 0) {
                        if (MainActivity.class.isInstance(activity))
                            ((MainActivity) activity).setEditEnabled(false);
                        adapter.setItems((List<TickerInfo>) null);
                        showErrorState(3, "\u4f60\u8fd8\u672a\u6dfb\u52a0\u81ea\u9009", "\u8d76\u7d27\u53bb\u5e02\u573a\u6dfb\u52a0\u6570\u636e\u5427 ^_^");
                    } else {
                        adapter.setItems(result);
                        showErrorState(10, null, null);
                        if (MainActivity.class.isInstance(activity))
                            ((MainActivity) activity).setEditEnabled(true);
                    }
                };

            }, new String[0]);
        } else {
            showErrorState(4, null, null);
        }
    }

    public String getListKey() {
        return listKey;
    }

    /**
     * Update the data in real time according to the result of data updating.
     */
    public void onDataChanged(int cmd, List<TickerInfo> tickers) {
        // Only cmd 10 and 4 are handled; any other value does nothing. A 10 clears the pending
        // failure mark even when the update carries no tickers.
        if (cmd == 10) {
            networkErrorSince = 0;
            if (adapter != null) {
                // An empty update never clears rows already shown; the empty texts appear only
                // when the adapter has nothing.
                if ((tickers == null || tickers.size() == 0)) {
                    // Handling empty data
                    if (adapter.isEmpty()) {
                        showErrorState(3, emptyTitle, emptyMessage);
                    }
                } else {
                    // Data arrived, hide the ErrorView
                    showErrorState(10, null, null);
                    if (adapter.isEmpty()) {
                        // Initial data
                        tickers = FormatUtils.removeDuplicateTickers(tickers);
                        List<TickerInfo> list = sortList(tickers, sortType);
                        adapter.setItems(list);
                    } else {
                        // Update the data
                        List<TickerInfo> currentList = adapter.getItems();
                        // Copy the new market data into the displayed tickers.
                        for (TickerInfo ti : currentList) {
                            // Every displayed row is checked against every update entry by
                            // marketKey, ignoring case. Update tickers with no displayed row are
                            // not added.
                            for (TickerInfo t : tickers) {
                                if (ti.marketKey.equalsIgnoreCase(t.marketKey)) {
                                    TickerInfo.copyMarketData(t, ti);
                                }
                            }
                        }

                        // Sorting by name keeps the order, so only the visible rows are redrawn.
                        if (sortType == 6 || sortType == 5) {
                            refreshVisibleItems();
                            return;
                        }

                        // Other sorts can reorder rows once the values change, so the whole list
                        // is resorted and set again. The sort runs on the list
                        // FormatUtils.copyList returns, not on the adapter's own list object.
                        currentList = FormatUtils.copyList(currentList);
                        currentList = sortList(currentList, sortType);
                        adapter.setItems(currentList);
                    }
                }
            }
            return;
        }

        // Handling network errors
        if (cmd == 4) {
            // Same rule as the failure receiver: the error shows at once on an empty list or in
            // state 5, otherwise only after 10000 ms from the first failure. Unlike the receiver,
            // this path leaves editing enabled.
            if (adapter.isEmpty() || mErrorView.getState() == 5) {
                showErrorState(cmd, "\u7f51\u7edc\u5f02\u5e38", "\u6309\u51fb\u5c4f\u5e55\u91cd\u65b0\u8fde\u63a5");
            } else if (networkErrorSince <= 0) {
                networkErrorSince = System.currentTimeMillis();
            } else if ((System.currentTimeMillis() - networkErrorSince) >= 10000) {
                showErrorState(cmd, "\u7f51\u7edc\u5f02\u5e38", "\u6309\u51fb\u5c4f\u5e55\u91cd\u65b0\u8fde\u63a5");
            }
        }
    }

    /**
     * Rebinds the visible rows in place without resetting the adapter's data.
     */
    private void refreshVisibleItems() {
        // Position first + k maps to child k. On an empty list both positions are
        // RecyclerView.NO_POSITION (-1), and the i < 0 check stops the loop on its first pass.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int lastVisibleItem = layoutManager.findLastVisibleItemPosition();
        for (int i = firstVisibleItem; i <= lastVisibleItem; i++) {
            View view = mListView.getChildAt(i - firstVisibleItem);
            if (i - firstVisibleItem > mListView.getChildCount() || i < 0)
                break;
            if (view != null) {
                RecyclerView.ViewHolder holder = mListView.getChildViewHolder(view);
                if (holder != null && holder instanceof TickerAdapter.TickerViewHolder) {
                    TickerInfo info = adapter.getItem(i);
                    if (info != null)
                        ((TickerAdapter.TickerViewHolder) holder).bind(info);
                }
            }
        }
        CachedViewRefresher.refreshCachedViews(mListView, adapter);
    }

    /**
     * Public entry point for changing the sort. It updates the icons, then the header text and
     * icon selection (price for 1 and 2, change for 3 and 4, name for 5 and 6, none otherwise),
     * then resorts. The views must already be bound, since every branch touches them.
     */
    public void setSortType(int sortType) {
        this.sortType = sortType;
        updateSortIcons();
        switch (this.sortType) {
            case 1:
            case 2:
                mCoinNameView.setSelected(false);
                mCoinPriceView.setSelected(true);
                mCoinUpAndDowView.setSelected(false);

                mSortNameImageView.setSelected(false);
                mSortPriceImageView.setSelected(true);
                mSortUpAndDownImageView.setSelected(false);

                break;
            case 3:
            case 4:
                mCoinNameView.setSelected(false);
                mCoinPriceView.setSelected(false);
                mCoinUpAndDowView.setSelected(true);

                mSortNameImageView.setSelected(false);
                mSortPriceImageView.setSelected(false);
                mSortUpAndDownImageView.setSelected(true);

                break;
            case 5:
            case 6:
                mCoinNameView.setSelected(true);
                mCoinPriceView.setSelected(false);
                mCoinUpAndDowView.setSelected(false);

                mSortNameImageView.setSelected(true);
                mSortPriceImageView.setSelected(false);
                mSortUpAndDownImageView.setSelected(false);

                break;
            default:
                mCoinNameView.setSelected(false);
                mCoinPriceView.setSelected(false);
                mCoinUpAndDowView.setSelected(false);

                mSortNameImageView.setSelected(false);
                mSortPriceImageView.setSelected(false);
                mSortUpAndDownImageView.setSelected(false);
                break;
        }

        // With a list present, duplicates are removed and the result is sorted, set and scrolled
        // to the top. Before the adapter has a list, only the headers change.
        if (adapter != null && adapter.getItems() != null) {
            List<TickerInfo> list = FormatUtils.removeDuplicateTickers(adapter.getItems());
            list = sortList(list, sortType);
            adapter.setItems(list);
            mListView.scrollToPosition(0);
        }
    }

    /**
     * Sorts the given list in place with Collections.sort and returns that same list, so callers
     * may use either. Example: 2 uses ValueComparator(2), and -1 falls through to OrderComparator.
     */
    private List<TickerInfo> sortList(List<TickerInfo> list, int sortType) {
        if (sortType == 1 || sortType == 2)
            Collections.sort(list, new ValueComparator(sortType));
        else if (sortType == 4 || sortType == 3)
            Collections.sort(list, new VolumeComparator(sortType));
        else if (sortType == 6 || sortType == 5)
            Collections.sort(list, new SymbolComparator(sortType));
        else
            Collections.sort(list, new OrderComparator());
        return list;
    }

    /**
     * Only the active column's icon stays visible, tinted with color_sort_select at 18 dp. Types
     * 1, 3 and 6 show the down icon and 2, 4 and 5 the up icon; any other value hides all three.
     */
    private void updateSortIcons() {
        int iconSize = FormatUtils.dpToPx(context, 18);
        int iconColor = ContextCompat.getColor(context, R.color.color_sort_select);
        switch (sortType) {
            case 1:
                ViewUtils.showImage(mSortPriceImageView, R.raw.ic_sortby_down_18px, iconColor, iconSize);
                mSortUpAndDownImageView.setVisibility(View.GONE);
                mSortPriceImageView.setVisibility(View.VISIBLE);
                mSortNameImageView.setVisibility(View.GONE);
                break;
            case 2:
                ViewUtils.showImage(mSortPriceImageView, R.raw.ic_sortby_up_18px, iconColor, iconSize);
                mSortUpAndDownImageView.setVisibility(View.GONE);
                mSortPriceImageView.setVisibility(View.VISIBLE);
                mSortNameImageView.setVisibility(View.GONE);
                break;
            case 3:
                ViewUtils.showImage(mSortUpAndDownImageView, R.raw.ic_sortby_down_18px, iconColor, iconSize);
                mSortUpAndDownImageView.setVisibility(View.VISIBLE);
                mSortPriceImageView.setVisibility(View.GONE);
                mSortNameImageView.setVisibility(View.GONE);
                break;
            case 4:
                ViewUtils.showImage(mSortUpAndDownImageView, R.raw.ic_sortby_up_18px, iconColor, iconSize);
                mSortUpAndDownImageView.setVisibility(View.VISIBLE);
                mSortPriceImageView.setVisibility(View.GONE);
                mSortNameImageView.setVisibility(View.GONE);
                break;
            case 5:
                ViewUtils.showImage(mSortNameImageView, R.raw.ic_sortby_up_18px, iconColor, iconSize);
                mSortPriceImageView.setVisibility(View.GONE);
                mSortUpAndDownImageView.setVisibility(View.GONE);
                mSortNameImageView.setVisibility(View.VISIBLE);
                break;
            case 6:
                ViewUtils.showImage(mSortNameImageView, R.raw.ic_sortby_down_18px, iconColor, iconSize);
                mSortPriceImageView.setVisibility(View.GONE);
                mSortUpAndDownImageView.setVisibility(View.GONE);
                mSortNameImageView.setVisibility(View.VISIBLE);
                break;
            default:
                mSortNameImageView.setVisibility(View.GONE);
                mSortPriceImageView.setVisibility(View.GONE);
                mSortUpAndDownImageView.setVisibility(View.GONE);
                break;
        }

        // The listener gets true only for the self-selected list with a header sort chosen.
        // Switching that list from -1 to 1 gives true and back to -1 gives false; market lists
        // always give false.
        if (stateListener != null)
            stateListener.setRunning(Constants.selfChoiceKey.equals(listKey) && sortType != -1);
    }

    public void setStateListener(StatusListener stateListener) {
        this.stateListener = stateListener;
    }

    /**
     * The base class first dismisses any open dialog. Then the listener is dropped and each
     * receiver is unregistered from the activity it was registered on; nulling the receivers makes
     * a second pass skip them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        setStateListener(null);
        if (selfSelectChangeReceiver != null) {
            activity.unregisterReceiver(selfSelectChangeReceiver);
            selfSelectChangeReceiver = null;
        }
        if (backgroundStateReceiver != null) {
            activity.unregisterReceiver(backgroundStateReceiver);
            backgroundStateReceiver = null;
        }
    }

    /**
     * Every ErrorView change goes through here; states that need no text get a null title and
     * message.
     */
    void showErrorState(int state, String title, String message) {
        mErrorView.setStateMessages(state, title, message);
    }
}
