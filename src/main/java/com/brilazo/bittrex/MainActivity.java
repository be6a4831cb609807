/*
 * Hosts four tabbed screens in one content frame behind a bottom navigation bar. Switching tabs
 * shows or hides fragments found by tag, so a tab's fragment is reused once it has been added. At
 * start the activity configures the shared HTTP client and, when the network is available, asks
 * the user to pick a proxy node; only after that choice is the background service bound. The
 * service pushes progress through tickerListener, which reads the shared TickerStore and passes
 * the map to the market fragment on the UI thread. A registered broadcast and the StatusListener
 * onReset both restart fetching through the binder, and the toolbar edit button, shown only on the
 * market tab, either opens the selection screen or cancels sorting.
 */
package com.brilazo.bittrex;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.bittrex.activitys.EditSelectActivity;
import com.brilazo.bittrex.callback.StatusListener;
import com.brilazo.bittrex.entiy.ProxyNode;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.fragment.AssetsFragment;
import com.brilazo.bittrex.fragment.ChangeFragment;
import com.brilazo.bittrex.fragment.MarketFragment;
import com.brilazo.bittrex.fragment.MineFragment;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.service.BackgroundService;
import com.brilazo.bittrex.service2.IDataCallback;
import com.brilazo.bittrex.service2.RemoteBinder;
import com.brilazo.bittrex.util.ApiUrls;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.util.ProxyPreferences;
import com.brilazo.bittrex.support.HttpManager;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.view.ProxyRecyclerView;
import com.brilazo.bittrex.view.navigation.BottomNavigationItem;
import com.brilazo.bittrex.view.navigation.CustomBottomNavigationView;
import com.brilazo.bittrex.view.navigation.NavigationListener;
import com.pridelin.update.UpdateDialogHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MainActivity extends AppCompatActivity implements View.OnClickListener, StatusListener {

    /**
     * Fragment last passed to the transaction in showFragment; the ticker callback, edit click and
     * back press test it to see whether the market tab is in front.
     */
    private Fragment currentFragment;
    /**
     * Tags under which each tab's fragment is added, letting showFragment find an existing
     * instance instead of creating a second one.
     */
    private String marketTag = "market";
    private String changeTag = "change";
    private String assetsTag = "assets";
    private String mineTag = "mine";
    private TextView editButton;
    private UpdateDialogHelper updateChecker;

    @BindView(R.id.bottom_bar) CustomBottomNavigationView mBottomNavigationBar;
    /**
     * Mirrors the last value given to setRunning; while true, the edit button cancels sorting
     * instead of opening EditSelectActivity.
     */
    private boolean editMode;

    /**
     * Set when the service connects and null before that, so onReset and onProgress do nothing
     * until the connection exists.
     */
    private RemoteBinder tickerBinder;
    /**
     * Set as soon as a bind is requested, so onDestroy unbinds only a connection this activity
     * asked for.
     */
    private boolean serviceBound = false;
    private BroadcastReceiver refreshReceiver;
    /**
     * Milliseconds of the back press that showed the exit toast; it starts at 0, so the first
     * press always shows the toast.
     */
    private long lastBackPressTime;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the anonymous listeners below need the activity as a Context and cannot use
        // this.
        context = this;
        setContentView(R.layout.activity_main);
        // Must run before setupBottomBar, because it assigns mBottomNavigationBar.
        ButterKnife.bind(this);
        setupBottomBar();
        // Starts with a null proxy host; onPostCreate reconfigures the client with the node the
        // user picks.
        HttpManager.getInstance(this).configureProxy(this,null, 6666);

        // Each broadcast of the refresh action restarts fetching through onReset; the receiver is
        // unregistered in onDestroy.
        refreshReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onReset();
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction("com_brilazo_bittrex_refresh_data");
        registerReceiver(refreshReceiver,filter);
    }

    /**
     * Adds the four tabs in showFragment's order; the bar selects the first on its first layout.
     */
    private void setupBottomBar() {
        int selectedColor = ContextCompat.getColor(this, R.color.colorPrimary);
        int unselectedColor = ContextCompat.getColor(this, R.color.color_price_unselect);
        int[] icons = {R.raw.ic_market_24px, R.raw.ic_change_24px, R.raw.ic_assets_24px, R.raw.ic_mine_24px};
        int[] labels = {R.string.tab_market, R.string.tab_change, R.string.tab_assets, R.string.tab_mine};
        // icons and labels are parallel arrays, so index i in both must describe the same tab, and
        // i is the position later handed to showFragment.
        for (int i = 0; i < icons.length; i++) {
            BottomNavigationItem item = new BottomNavigationItem(this);
            item.setItemData(icons[i], getString(labels[i]), selectedColor, unselectedColor);
            mBottomNavigationBar.addTab(item);
        }
        // Only a new selection switches fragments; reselecting does nothing, and returning false
        // from onTabIntercept lets every tap through.
        mBottomNavigationBar.setOnNavavigationClick(new NavigationListener() {
            @Override
            public void onTabSelected(int position) {
                showFragment(position);
            }

            @Override
            public void onTabReselected(int position) {
            }

            @Override
            public boolean onTabIntercept(int position) {
                return false;
            }
        });
    }

    boolean multiWindowMode = false;
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        multiWindowMode = true;
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Must precede showFragment(0), which sets the visibility of editButton, and editButton is
        // only assigned in setupActionBar.
        setupActionBar();
        showFragment(0);
        // checkStoragePermission also creates updateChecker; when the permission still has to be
        // granted, the update check waits for onRequestPermissionsResult.
        if (checkStoragePermission() && updateChecker != null) {
            updateChecker.checkUpdate(false);
        }
        if (!multiWindowMode) {
        }
        // Without network the dialog is skipped and the service is bound straight away with the
        // unproxied client.
        boolean showProxySelector = ApiUrls.isNetworkAvailable(context);
        if (showProxySelector) {
            // Let the user pick an accelerating proxy before the background service is bound
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.ProxyListDialogStyle);
            View view = LayoutInflater.from(context).inflate(R.layout.proxy_address_list,  null);
            proxyList = (ProxyRecyclerView) view.findViewById(R.id.list);
            // The negative choice saves a null node with port 0 and binds the service without
            // reconfiguring the HTTP client.
            builder.setView(view).setNegativeButton("不使用加速", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    ProxyPreferences.saveSelectedProxy(context, null, 0);
                    bindBackgroundService();
                }
            }).setPositiveButton("连接", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                }
            });
            // Not cancelable, so the dialog closes only through one of its two buttons, and each
            // path that closes it binds the service.
            builder.setCancelable(false);
            final AlertDialog dialog = builder.create();
            dialog.show();
            // The positive listener is replaced after show(), since getButton only returns a
            // button once the dialog is shown; a View listener keeps the dialog open when no node
            // has been picked, whereas a DialogInterface listener would always dismiss it.
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The node is whatever ProxyPreferences currently holds; null means nothing
                    // was selected in the list yet.
                    ProxyNode node = ProxyPreferences.getSelectedProxy(context);
                    if(node==null){
                        Toast toast = Toast.makeText(context, "请选择加速点", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else{
                        // Releases the list, routes HTTP through the chosen node, binds the
                        // service, then requests the IP page now and again 3000 ms later.
                        proxyList.release();
                        HttpManager.getInstance(context).configureProxy(context, node.getIp(), node.getPort());
                        bindBackgroundService();
                        requestIpInfo();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                requestIpInfo();
                            }
                        }, 3000);
                        // proxyDialog is assigned right after this listener is set, before any
                        // click can arrive, so it is not null here.
                        proxyDialog.dismiss();
                    }
                }
            });
            // Kept so onDestroy can dismiss the dialog if the activity closes while it is still
            // showing.
            proxyDialog = dialog;
        }else{
            bindBackgroundService();
        }

    }

    private ProxyRecyclerView proxyList;
    private Dialog proxyDialog;

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the matching call in onPause, each passing this activity.
        com.b.a.b.b(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.b.a.b.a(this);
    }

    // Loads the IP lookup page; the body is read and discarded
    void requestIpInfo(){
        HttpManager.getInstance(context).get("http://2017.ip138.com/ic.asp", new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // A 200 response is read fully with string(), which also closes the body; any
                // other code is closed unread, and failures are ignored.
                if (response.code() ==200) {
                    response.body().string();
                } else {
                    response.close();
                }
            }
        });
    }

    private void setupActionBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View view = View.inflate(context,R.layout.actionbar_main_layout,null);
        // DISPLAY_SHOW_CUSTOM alone replaces the default title with the inflated custom view.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        getSupportActionBar().setCustomView(view);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvTitle.setText(R.string.app_name);
        // Assigned only here; showFragment, setRunning and setEditEnabled depend on it.
        editButton = (TextView) view.findViewById(R.id.tv_edit);
        editButton.setOnClickListener(this);

        ImageView ivLogo = (ImageView) view.findViewById(R.id.iv_logo);
        // Draws the raw logo at 72 by 24 dp, converted to pixels, in the toolbar title color.
        PictureDrawables.loadInto(this, ivLogo, R.raw.ic_logo_72_24px, Color.BLACK,
                getResources().getColor(R.color.color_toolbar_title), FormatUtils.dpToPx(this,72.0F), FormatUtils.dpToPx(this,24.0F));
    }

    /**
     * Skips silently when no support action bar is set; otherwise it assumes setupActionBar
     * installed the custom view.
     */
    public void setEditVisible(boolean visible){
        ActionBar actionBar = getSupportActionBar();
        if(actionBar!=null)
        actionBar.getCustomView().findViewById(R.id.tv_edit).setVisibility(visible?View.VISIBLE:View.GONE);
    }

    /**
     * One transaction shows or adds the fragment for tabId and hides the other three by tag; any
     * value other than 1 to 3 falls to the market tab. For example, the first tap on tab 2 adds a
     * new AssetsFragment to frame_content under "assets" and hides the market fragment, while a
     * later tap shows that same instance.
     */
    private void showFragment(int tabId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        switch (tabId) {
            case 1: {
                Fragment fragment = fragmentManager.findFragmentByTag(changeTag);
                if (fragment != null) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragment = ChangeFragment.newInstance();
                    fragmentTransaction.add(R.id.frame_content, fragment, changeTag);
                }

                Fragment hidden = fragmentManager.findFragmentByTag(marketTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(assetsTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(mineTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }
                currentFragment = fragment;
            }
            break;

            case 2: {
                Fragment fragment = fragmentManager.findFragmentByTag(assetsTag);
                if (fragment != null) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragment = AssetsFragment.newInstance();
                    fragmentTransaction.add(R.id.frame_content, fragment, assetsTag);
                }

                Fragment hidden = fragmentManager.findFragmentByTag(marketTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(changeTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(mineTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }
                currentFragment = fragment;

            }
            break;

            case 3: {
                Fragment fragment = fragmentManager.findFragmentByTag(mineTag);
                if (fragment != null) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragment = MineFragment.newInstance();
                    fragmentTransaction.add(R.id.frame_content, fragment, mineTag);
                }
                Fragment hidden = fragmentManager.findFragmentByTag(marketTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(changeTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(assetsTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }
                currentFragment = fragment;
            }
            break;

            case 0:
            default: {
                Fragment fragment = fragmentManager.findFragmentByTag(marketTag);
                if (fragment != null) {
                    fragmentTransaction.show(fragment);
                } else {
                    fragment = MarketFragment.newInstance();
                    fragmentTransaction.add(R.id.frame_content, fragment, marketTag);
                }
                Fragment hidden = fragmentManager.findFragmentByTag(changeTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(assetsTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }

                hidden = fragmentManager.findFragmentByTag(mineTag);
                if (hidden != null) {
                    fragmentTransaction.hide(hidden);
                }
                currentFragment = fragment;

            }
            break;
        }
        // The edit button is visible only while the market fragment is in front.
        editButton.setVisibility(currentFragment instanceof MarketFragment?View.VISIBLE:View.GONE);
        // Allowing state loss lets a tab switch commit even after the activity state has been
        // saved, at the cost of that switch being lost on restore.
        fragmentTransaction.commitAllowingStateLoss();

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Request code 1 matches checkStoragePermission; an empty result array, as on a
            // cancelled request, skips the update check.
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (updateChecker != null) {
                        updateChecker.checkUpdate(false);
                    }
                }
                return;
            }
        }
    }

    /**
     * Returns true when write storage is already granted or the API level is below 23, where
     * runtime permission requests do not apply; otherwise requests it with code 1 and returns
     * false. Each call also replaces updateChecker with a new helper.
     */
    private boolean checkStoragePermission() {
        updateChecker = new UpdateDialogHelper(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean checkPermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager
                    .PERMISSION_GRANTED;
            if (!checkPermission) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
            return true;
        }
        return true;
    }

    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            // The cast requires the bound service to return a RemoteBinder; from here on the
            // binder is used to register and restart fetching.
            tickerBinder = (RemoteBinder) iBinder;
            try {
                tickerBinder.registerCallback(tickerListener);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            if(tickerBinder!=null){
                try {
                    tickerBinder.unregisterCallback(tickerListener);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * onProgress carries only a progress value; the ticker data itself comes from TickerStore.
     */
    IDataCallback tickerListener = new IDataCallback.DataCallbackStub() {
        @Override
        public void onProgress(final int progress) {
            if (currentFragment == null || tickerBinder==null)
                return;
            if (currentFragment instanceof MarketFragment) {
                // The tab is checked again inside the Runnable, because the user may switch away
                // from the market tab before it runs.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Map<String, ArrayList<TickerInfo>> map = TickerStore.getInstance(getApplicationContext()).getTickerMap();
                            if (currentFragment == null || !(currentFragment instanceof MarketFragment)) {
                                return;
                            }

                            ((MarketFragment) currentFragment).updateTickers(progress, map);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
        }

        @Override
        public void onComplete() {
        }
    };

    /**
     * Reached from three places: the negative button, the positive button with a chosen node, or
     * the no-network path.
     */
    private void bindBackgroundService() {
        serviceBound = true;
        Intent bindIntent = new Intent(BackgroundService.actionNewData);
        bindIntent.setClass(context, BackgroundService.class);
        bindService(bindIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The shared ticker store is emptied before the service connection is released.
        TickerStore.getInstance(getApplicationContext()).clear();
        if (serviceBound) {
            unbindService(serviceConnection);
        }
        if (updateChecker != null) {
            updateChecker.release();
        }
        if (proxyDialog != null) {
            proxyDialog.dismiss();
        }
        if(refreshReceiver!=null){
            unregisterReceiver(refreshReceiver);
            // Cleared after unregistering so the receiver cannot be unregistered twice.
            refreshReceiver = null;
        }
    }

    public void setEditEnabled(boolean enabled){
        editButton.setEnabled(enabled);
    }

    @Override
    public void onReset() {
        if (tickerBinder != null)
            try {
                tickerBinder.startFetching();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
    }

    @Override
    public void setRunning(boolean isRunning) {
        if (editButton != null) {
            if (isRunning) {
                editButton.setText(R.string.cancel_sort);
            } else {
                editButton.setText(R.string.edit_choice);
            }
            editMode = isRunning;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_edit:
                if (editMode) {
                    // While sorting, the click is handed to the market fragment instead of opening
                    // a screen.
                    if (currentFragment != null && (currentFragment instanceof MarketFragment)) {
                        ((MarketFragment) currentFragment).notifyListFragments(-1);
                    }
                } else {
                    Intent intent = new Intent(context, EditSelectActivity.class);
                    startActivity(intent);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back presses act only while the market fragment is current: a non-first inner tab
        // returns to tab 0, and on the first tab the exit check runs.
        if(currentFragment!=null&&currentFragment instanceof MarketFragment){
            MarketFragment marketFragment = (MarketFragment) currentFragment;
            if(marketFragment.isFirstTabSelected()){
                handleBackPress();
            }else{
                marketFragment.selectTab(0);
            }
        }
    }

    // Exits only when back is pressed twice within three seconds
    private void handleBackPress() {
        // Example: a press at 10000 ms shows the toast and stores 10000; a press at 12000 ms gives
        // 2000, which is not over 3000, so the activity finishes; a press at 14000 ms instead
        // gives 4000 and shows the toast again.
        if((System.currentTimeMillis()-lastBackPressTime)>3000){
            Toast.makeText(this,"再按一次退出程序",Toast.LENGTH_SHORT).show();
            lastBackPressTime = System.currentTimeMillis();
        }else{
            finish();
        }
    }
}
