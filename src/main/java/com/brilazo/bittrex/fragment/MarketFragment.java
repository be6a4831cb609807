/*
 * Hosts a four-page market screen: a ViewPager of MarketListFragment pages with a tab strip, plus
 * public methods that push ticker data, sort order and tab selection into those pages. The
 * StatusListener captured in onAttach is handed by MarketPagerAdapter to each page, so onAttach
 * must run before onViewCreated builds the adapter. updateTickers and notifyListFragments reach
 * the pages through the child fragment manager rather than the adapter's own list, so they only
 * see pages the pager has actually created. Page 0 is the self-choice list, and selecting it also
 * decides whether the main activity's edit control is shown.
 */
package com.brilazo.bittrex.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.brilazo.bittrex.MainActivity;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.callback.StatusListener;
import com.brilazo.bittrex.util.Constants;
import com.brilazo.bittrex.entiy.TickerInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketFragment extends BaseDialogFragment<Map<String, ArrayList<TickerInfo>>> {

    @BindView(R.id.viewpage)
    ViewPager mViewPager;

    @BindView(R.id.tab_strip)
    PagerSlidingTabStrip mTabStrip;
    private MarketPagerAdapter pagerAdapter;
    private StatusListener listener;

    /**
     * Takes no arguments because the tabs and their keys are fixed inside MarketPagerAdapter.
     */
    public static MarketFragment newInstance() {
        return new MarketFragment();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener stays null when the host does not implement StatusListener, and that null
        // is then passed on to every page.
        if (context != null && context instanceof StatusListener) {
            this.listener = (StatusListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_market, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before the pager and tab strip are used, since both fields are null
        // until then.
        ButterKnife.bind(this, view);

        // Uses the child fragment manager so the pages are nested in this fragment and can be
        // found again by updateTickers and notifyListFragments.
        pagerAdapter = new MarketPagerAdapter(getChildFragmentManager(), context, listener);
        // With four pages, a limit of 4 keeps every page alive once created, so updates also reach
        // pages that are off screen.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.setAdapter(pagerAdapter);
        // The tab strip builds its tabs and titles from the pager's adapter, so the adapter has to
        // be set first.
        mTabStrip.setViewPager(mViewPager);
        mTabStrip.setShouldExpand(true);
        initTabs();

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The edit control shows only at position 0, the self-choice tab; hosts other than
                // MainActivity are left alone.
                if(MainActivity.class.isInstance(context)){
                    ((MainActivity)context).setEditVisible(position == 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Only the first attached MarketListFragment found receives the sort type, not the one
     * currently on screen.
     */
    public void notifyListFragments(int sortType) {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        if (fragments == null) {
            return;
        }
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment instanceof MarketListFragment && fragment.isAdded()) {
                // Only the first attached list fragment is notified
                ((MarketListFragment) fragment).setSortType(sortType);
                return;
            }
        }
    }

    private void initTabs() {
    }

    /**
     * Valid only after onViewCreated has bound mViewPager.
     */
    public boolean isFirstTabSelected() {
        return mViewPager.getCurrentItem() == 0;
    }

    public void selectTab(int position) {
        mViewPager.setCurrentItem(position);
    }

    /**
     * Does nothing until onViewCreated has built the adapter.
     */
    public void updateTickers(int type, Map<String, ArrayList<TickerInfo>> tickerList) {
        if (pagerAdapter != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments == null) return;
            // Reads the first four child fragments, or fewer while the pager has not made them
            // all yet; non-list fragments at those indices are skipped.
            for (int i = 0; i < 4 && i < fragments.size(); i++) {
                Fragment fragment = fragments.get(i);
                if (MarketListFragment.class.isInstance(fragment)) {
                    String listKey = ((MarketListFragment) fragment).getListKey();
                    // The self-choice page reloads its own data instead of taking a list from the
                    // map, and does so only when type is 10.
                    if (Constants.selfChoiceKey.equals(listKey)) {
                        if (type == 10)
                            ((MarketListFragment) fragment).refreshTickers();
                    } else {
                        // Example: a page keyed "ETH" gets tickerList.get("ETH"); a null map or a
                        // missing key sends null to onDataChanged.
                        ArrayList<TickerInfo> list = null;
                        if (tickerList != null)
                            list = tickerList.get(listKey);
                        ((MarketListFragment) fragment).onDataChanged(type, list);
                    }
                }
            }
        }
    }

    /**
     * FragmentPagerAdapter only calls getItem the first time a position is needed; after that the
     * manager reuses its own instances, so these prebuilt fragments may not be the ones shown
     * after recreation; instantiateItem gives the listener to whichever one is shown.
     */
    static class MarketPagerAdapter extends FragmentPagerAdapter {

        /**
         * Built once per adapter in title order, and every page gets the same listener.
         */
        private List<Fragment> fragments;
        private List<String> titles;
        private Context context;
        private StatusListener listener;

        public MarketPagerAdapter(FragmentManager fm, Context context, StatusListener listener) {
            super(fm);
            this.context = context;
            this.listener = listener;
            // The order of these keys sets the page order: position 0 is self-choice, then BTC,
            // ETH and USDT, and getCount returns this size.
            titles = new ArrayList<>(4);
            titles.add(Constants.selfChoiceKey);
            titles.add("BTC");
            titles.add("ETH");
            titles.add("USDT");

            fragments = new ArrayList<>(4);
            MarketListFragment selfChoice = MarketListFragment.newInstance(titles.get(0));
            MarketListFragment btc = MarketListFragment.newInstance(titles.get(1));
            MarketListFragment eth = MarketListFragment.newInstance(titles.get(2));
            MarketListFragment usdt = MarketListFragment.newInstance(titles.get(3));
            selfChoice.setStateListener(this.listener);
            btc.setStateListener(this.listener);
            eth.setStateListener(this.listener);
            usdt.setStateListener(this.listener);

            fragments.add(selfChoice);
            fragments.add(btc);
            fragments.add(eth);
            fragments.add(usdt);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast relies on every page being a MarketListFragment, which holds for all four
            // pages built in the constructor.
            Object fragment = super.instantiateItem(container, position);
            ((MarketListFragment) fragment).setStateListener(listener);
            return fragment;
        }

        @Override
        public int getCount() {
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = "";
            if (titles != null) {
                title = titles.get(position);
                // A case-insensitive match swaps the raw self-choice key for its localized label,
                // while market codes are shown as they are.
                if (Constants.selfChoiceKey.equalsIgnoreCase(title)) {
                    title = context.getString(R.string.self_choice);
                }
            }
            return title;
        }
    }
}
