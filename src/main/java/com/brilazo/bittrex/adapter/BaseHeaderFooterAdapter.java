/*
 * Wraps a list of items in a RecyclerView adapter that can add a header row at position 0 and a
 * footer row at the last position, leaving item views and item binding to subclasses.
 * onCreateViewHolder and onBindViewHolder route each position by the type from getItemViewType,
 * and getItem removes the header offset so subclasses index the list directly. The footer shows
 * one of several states, loading, hidden, no more data or a load error with retry, through
 * FooterViewHolder. While the list is null or empty the adapter reports no rows at all, so the
 * header and footer vanish with the items.
 */
package com.brilazo.bittrex.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.util.FormatUtils;

import java.util.List;

public abstract class BaseHeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public final int TYPE_HEADER = 1;
    public final int TYPE_ITEM   = 2;
    public final int TYPE_FOOTER = 3;

    public Context context;
    protected boolean loading;
    private boolean hasHeader;
    private boolean hasFooter;
    private int footerCount;
    public int itemWidth;
    private Fragment fragment;
    // footer states: 5 loading, 10 hidden, 30 no more data, anything else load error
    private int footerState = 5;
    public RecyclerView recyclerView;
    protected LayoutInflater inflater;

    private View.OnClickListener retryListener;
    public List<T> items;

    public BaseHeaderFooterAdapter(Context context, RecyclerView recyclerView) {
        this.itemWidth = 0;
        this.loading = false;

        this.context = context;
        this.recyclerView = recyclerView;
        // Half of the screen width in pixels after subtracting FormatUtils.dpToPx(context, 24);
        // for example, a 1080 px screen where that call gives 72 gets (1080 - 72) / 2 = 504.
        this.itemWidth = (context.getResources().getDisplayMetrics().widthPixels- FormatUtils.dpToPx(context, 24))/2;
        this.inflater = LayoutInflater.from(this.context);
    }

    public void setHasHeader(boolean hasHeader) {
        this.hasHeader = hasHeader;
    }

    public void setHasFooter(boolean hasFooter) {
        this.hasFooter = hasFooter;
        // footerCount follows hasFooter as 1 or 0.
        this.footerCount = hasFooter ? 1 : 0;
    }

    /**
     * Clears the previous list before replacing it, unless the caller passes the same list
     * instance back.
     */
    public void setItems(List<T> items) {
        // The old list is emptied in place, so any caller that still holds a reference to it sees
        // it become empty.
        if (this.items != null && this.items != items) {
            this.items.clear();
        }
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    public boolean getHasHeader() {
        return hasHeader;
    }

    public boolean isEmpty() {
        // A null list counts as empty.
        return items != null ? items.isEmpty() : true;
    }

    public T getItem(int position) {
        // Takes adapter positions and shifts them past the header, so with a header, position 3
        // reads items.get(2); only item positions, not header or footer positions, are meant to
        // reach it.
        return items.get(hasHeader ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        // Picks the factory from the view type; a subclass custom type equal to 1 or 3 would be
        // sent down the header or footer branch here.
        if (viewType == TYPE_HEADER) {
            viewHolder = createHeaderViewHolder(parent, viewType);
        } else if (viewType == TYPE_FOOTER) {
            // Inflated against the list, without attaching, so its root layout params from XML
            // apply.
            View v = inflater.inflate(R.layout.item_foot_view_layout, parent, false);
            viewHolder = new FooterViewHolder(v);
        } else {
            viewHolder = createItemViewHolder(parent, viewType);
        }

        return viewHolder;
    }

    /**
     * The default returns null, so a subclass that turns the header on needs to override this and
     * return a HeaderViewHolder so that bindHeader is reached.
     */
    public RecyclerView.ViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    public abstract RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        int type = getItemViewType(position);
        if (type == TYPE_HEADER) {
            // Header binding happens only when the holder is a HeaderViewHolder; any other holder
            // type is left unbound.
            if (holder instanceof HeaderViewHolder) {
                bindHeader(holder, position);
            }
        } else if (type == TYPE_FOOTER) {
            if (holder instanceof FooterViewHolder) {
                ((FooterViewHolder) holder).applyState(footerState, retryListener);
            }
        } else {
            bindItem(holder, position);
        }
    }

    public void bindHeader(RecyclerView.ViewHolder holder, int position) {

    }
    public abstract void bindItem(RecyclerView.ViewHolder holder, int position);

    @Override
    public int getItemCount() {
        // With 10 items plus a header and a footer this gives 12; with a null or empty list it
        // gives 0, so no header or footer is shown either.
        if (items != null && !items.isEmpty()) {
            return items.size() + getExtraCount();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first, so with a header and no items at position 0 the header
        // wins; the footer is always the final row counted by getItemCount.
        if (hasHeader && position == 0) {
            return TYPE_HEADER;
        } else if (hasFooter && position == getItemCount() - 1) {
            return TYPE_FOOTER;
        } else {
            int type = getCustomViewType(position);
            // A subclass returns -1 from getCustomViewType to keep the default item type.
            return type == -1 ? TYPE_ITEM : type;
        }
    }

    public int getCustomViewType(int position) {
        return -1;
    }

    public int getExtraCount() {
        return (hasFooter ? 1 : 0) + (hasHeader ? 1 : 0);
    }

    public static class HeaderViewHolder extends RecyclerView.ViewHolder {

        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        View loadingView;
        View retryView;
        View contentView;
        TextView errorText;

        public FooterViewHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.rl_loading);
            retryView = itemView.findViewById(R.id.rl_error_retry_view);
            contentView = itemView.findViewById(R.id.lin_content);
            errorText = (TextView) itemView.findViewById(R.id.tv_error_state);
        }

        protected void applyState(int state, View.OnClickListener listener) {
            // In every state except loading, the retry listener is attached before the views
            // change, including the hidden and no-more-data states.
            if (state != 5 && listener != null) {
                retryView.setOnClickListener(listener);
            }
            showState(state, listener);
        }

        // state: 5 loading, 10 hidden, 30 no more data, anything else load error with retry
        public void showState(int state, View.OnClickListener listener) {
            if (state == 5) {
                loadingView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                itemView.setVisibility(View.VISIBLE);
            } else if (state == 10) {
                contentView.setVisibility(View.GONE);
                loadingView.setVisibility(View.GONE);
                retryView.setVisibility(View.GONE);
                itemView.setVisibility(View.GONE);
                errorText.setText("隐藏");
            } else if (state == 30) {
                itemView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.VISIBLE);
                errorText.setText("没有更多数据啦!");
            } else {
                itemView.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.GONE);
                contentView.setVisibility(View.VISIBLE);
                retryView.setVisibility(View.VISIBLE);
                retryView.setEnabled(true);
                errorText.setText("加载失败,点击重试");
                if (listener != null) {
                    retryView.setOnClickListener(listener);
                }
            }
        }

    }
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // Drops the fragment reference once the adapter is detached from its list.
        this.fragment = null;
    }
}
