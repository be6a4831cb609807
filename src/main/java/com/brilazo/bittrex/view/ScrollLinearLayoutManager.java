/*
 * A LinearLayoutManager that measures exactly like its superclass and keeps the recycler passed to
 * its latest onMeasure call.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

public class ScrollLinearLayoutManager extends LinearLayoutManager {

    /**
     * Null until the first measure pass, then holds the most recent recycler.
     */
    private RecyclerView.Recycler recycler;

    public ScrollLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        super.onMeasure(recycler, state, widthSpec, heightSpec);
        this.recycler = recycler;
    }
}
