/*
 * Reaches RecyclerView's internal recycler by reflection and rebinds every cached ticker holder
 * with the adapter's item at that holder's position. RecyclerView reattaches cached holders
 * without binding them again, so this keeps off-screen rows current after a data change.
 */
package com.brilazo.bittrex.support;

import android.support.v7.widget.RecyclerView;

import com.brilazo.bittrex.adapter.BaseHeaderFooterAdapter;
import com.brilazo.bittrex.adapter.TickerAdapter;
import com.brilazo.bittrex.entiy.TickerInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CachedViewRefresher<T> {

    // Rebinds the RecyclerView's cached (off-screen) ticker holders with the adapter's current data
    public static void refreshCachedViews(RecyclerView recyclerView, BaseHeaderFooterAdapter adapter) {
        try {
            // getDeclaredField searches only the runtime class, so the view passed in must be a
            // RecyclerView itself rather than a subclass.
            Field mRecyclerField = recyclerView.getClass().getDeclaredField("mRecycler");
            mRecyclerField.setAccessible(true);
            Object recycler = mRecyclerField.get(recyclerView);
            Field mCachedViewsField = recycler.getClass().getDeclaredField("mCachedViews");
            mCachedViewsField.setAccessible(true);
            ArrayList<RecyclerView.ViewHolder> cachedViews = (ArrayList<RecyclerView.ViewHolder>) mCachedViewsField.get(recycler);
            if (!cachedViews.isEmpty()) {
                for (RecyclerView.ViewHolder viewHolder : cachedViews) {
                    if (viewHolder instanceof TickerAdapter.TickerViewHolder) {
                        // Items that are null or not a TickerInfo are skipped by the check below.
                        Object info = adapter.getItem(viewHolder.getAdapterPosition());
                        if (info != null && info instanceof TickerInfo) {
                            TickerInfo tickerInfo = (TickerInfo) info;
                            TickerAdapter.TickerViewHolder holder = (TickerAdapter.TickerViewHolder) viewHolder;
                            holder.bind(tickerInfo);
                        }
                    }
                }
            }
            mCachedViewsField.setAccessible(false);
            mRecyclerField.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
