/*
 * Shows one market's details from a TickerInfo passed in the intent, listing them through
 * DetailAdapter, and lets the user add or remove the market from the list kept by SelfChoiceDao.
 * start builds the intent, onCreate reads the ticker and finishes if it is missing, and
 * onPostCreate sets the toolbar layout and title before calling super. It then wires up the
 * adapter, error view, divider and listeners. The toolbar's lin_save area, hidden by BaseActivity,
 * is reused as the add/remove button, and each change sends a broadcast.
 */
package com.brilazo.bittrex.activitys;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.adapter.DetailAdapter;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.database.SelfChoiceDao;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.view.ErrorView;
import com.brilazo.bittrex.view.MyRecycleView;
import com.brilazo.bittrex.view.ScrollLinearLayoutManager;
import com.brilazo.bittrex.view.decoration.DividerDecoration;

public class DetailActivity extends BaseActivity {

    @BindView(R.id.listview)
    MyRecycleView mListView;
    private DetailAdapter adapter;
    @BindView(R.id.empty_view)
    ErrorView mErrorView;
    private TextView selfChoiceText;
    private ImageView addIcon;
    private TickerInfo tickerInfo;

    private final String tag;

    @BindView(R.id.lin_open_his)
    View mOpenHisView;

    @BindView(R.id.tv_label)
    TextView mTvLabel;

    @BindView(R.id.ic_arrow)
    ImageView icArrow;

    private String symbol;
    private String subtitle;
    private boolean selfChoice;
    private boolean initialSelfChoice;
    boolean initialized;

    public DetailActivity() {

        this.tag = "CoinDetail";
        this.selfChoice = false;
        this.initialSelfChoice = false;
        this.initialized = false;

    }

    /**
     * The extras key "_info" must match the key read back in onCreate.
     */
    public static void start(Context context, TickerInfo info) {
        Intent intent = new Intent();
        intent.putExtra("_info", info);
        intent.setClass(context, DetailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        ButterKnife.bind(this);
        tickerInfo = getIntent().getParcelableExtra("_info");
        // With no ticker the screen closes and symbol stays null.
        if (tickerInfo == null) {
            finish();
        } else {
            symbol = tickerInfo.marketKey;
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        // Both the custom layout and the title must be set before super.onPostCreate, because
        // BaseActivity's initToolbar reads them once when it builds the bar.
        setActionBarLayout(R.layout.actionbar_detail_layout);
        setTitle(symbol);
        if (!TextUtils.isEmpty(subtitle)) {
            setTitle(symbol);
        }
        super.onPostCreate(savedInstanceState);
        // The activity is already finishing when no ticker was passed
        if (tickerInfo == null) {
            return;
        }

        // The error view starts in state 5 when TickerStore has nothing for this symbol and in
        // state 10 when it does; the retry listener below sets state 5 again.
        if (TickerStore.getInstance(context.getApplicationContext()).getTicker(symbol) == null) {
            mErrorView.setState(5);
        } else {
            mErrorView.setState(10);
        }
        adapter = new DetailAdapter(context, mListView, symbol);
        adapter.setErrorView(mErrorView);
        // No detached views are cached, so rows that scroll back into view are rebound by the
        // adapter.
        mListView.setItemViewCacheSize(0);
        mListView.setLayoutManager(new ScrollLinearLayoutManager(context));

        mListView.setAdapter(adapter);

        DividerDecoration divider = new DividerDecoration
                .Builder(context)
                .color(ContextCompat.getColor(context, R.color.color_diver))
                .size(1).build();
        divider.setDrawLastDivider(true);
        // BaseActivity hid lin_save because setSaveButton was never called. It is shown again here
        // and becomes the add/remove button wired up in initListeners.
        customBarView.setVisibility(View.VISIBLE);
        mListView.addItemDecoration(divider);
        selfChoiceText = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.tv_add_self_choice);
        addIcon = (ImageView) getSupportActionBar().getCustomView().findViewById(R.id.img_add);
        // The starting state is read from SelfChoiceDao by marketKey. The label and icon below
        // show delete when the market is already saved and add otherwise.
        selfChoice = SelfChoiceDao.getInstance(context).hasTicker(tickerInfo.marketKey);
        initialSelfChoice = selfChoice;

        selfChoiceText.setText(selfChoice ? R.string.del_self_choice : R.string.add_self_choice);
        int size = FormatUtils.dpToPx(this.context, 18);
        PictureDrawables.loadInto(context, addIcon, selfChoice ? R.raw.ic_delete_18px : R.raw.ic_add_18px, Color.BLACK, getResources().getColor(R.color.color_toolbar_title), size, size);

        int arrowSize = FormatUtils.dpToPx(context, 24);
        PictureDrawables.loadInto(context, icArrow, R.raw.ic_arrow_drop_up_24px, Color.BLACK, Color.parseColor("#616161"), arrowSize, arrowSize);

        initListeners();
    }

    private void initListeners() {
        customBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal asks for confirmation and changes the DAO only on OK, while adding
                // happens at once with a toast. Either way toggleSelfChoice runs after the DAO
                // call, so the flag follows the stored state.
                if (selfChoice) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                            .setMessage(R.string.dialog_msg_delete)
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    SelfChoiceDao.getInstance(context).removeTicker(tickerInfo);
                                    toggleSelfChoice();
                                }
                            }).setNegativeButton(R.string.cancel, null);
                    // Shown through showDialog so BaseActivity dismisses it if the screen is
                    // destroyed while it is open.
                    showDialog(builder.create());
                } else {
                    SelfChoiceDao.getInstance(context).addTicker(tickerInfo);
                    Toast.makeText(context, R.string.add_success, Toast.LENGTH_SHORT).show();
                    toggleSelfChoice();
                }
            }
        });
        ((DefaultItemAnimator) mListView.getItemAnimator()).setSupportsChangeAnimations(false);
        mListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The arrow is updated only when scrolling stops: 0 degrees while position 0 is
                // the first visible item, 180 otherwise. For example, after a scroll leaves
                // position 3 first, the arrow turns to 180.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int index = ((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (index == 0) {
                        icArrow.setRotation(0);
                    } else {
                        icArrow.setRotation(180);
                    }
                }
            }
        });
        mOpenHisView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Toggles between the two ends. At the top it jumps to position 1, shifted 8dp
                // upward by the negative offset, and turns the arrow to 180. Anywhere else it
                // returns to position 0 and resets the arrow, matching what the scroll listener
                // above sets.
                int index = ((LinearLayoutManager) mListView.getLayoutManager()).findFirstVisibleItemPosition();
                if (index == 0) {
                    ScrollLinearLayoutManager layoutManager = (ScrollLinearLayoutManager) mListView.getLayoutManager();
                    layoutManager.scrollToPositionWithOffset(1, -FormatUtils.dpToPx(context, 8));
                    layoutManager.setStackFromEnd(true);
                    icArrow.setRotation(180);
                } else {
                    mListView.scrollToPosition(0);
                    icArrow.setRotation(0);
                }
            }
        });

        mErrorView.setRetryOnClik(new View.OnClickListener() {
                                      @Override
                                      public void onClick(View view) {
                                          // Retry only resets the error view to state 5 and sends
                                          // the refresh broadcast; this class loads no data
                                          // itself.
                                          mErrorView.setState(5);
                                          Intent intent = new Intent();
                                          intent.setAction("com_brilazo_bittrex_refresh_data");
                                          sendBroadcast(intent);
                                      }
                                  }
        );
    }

    private void toggleSelfChoice() {
        // The action is the package name plus "_self_select_size_change"; for the package
        // com.brilazo.bittrex it is "com.brilazo.bittrex_self_select_size_change".
        sendBroadcast(new Intent(getPackageName() + "_self_select_size_change"));
        // The flag is flipped rather than re-read from the DAO, so it relies on the add or remove
        // call just made.
        selfChoice = !selfChoice;
        selfChoiceText.setText(selfChoice ? R.string.del_self_choice : R.string.add_self_choice);
        int size = FormatUtils.dpToPx(context, 18);
        PictureDrawables.loadInto(context, addIcon, selfChoice ? R.raw.ic_delete_18px : R.raw.ic_add_18px, Color.BLACK, getResources().getColor(R.color.color_toolbar_title), size, size);
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is still null if onPostCreate returned early for a missing ticker, hence the
        // check; cancelAll runs before the reference is dropped.
        if (adapter != null)
            adapter.cancelAll();
        adapter = null;
    }

}
