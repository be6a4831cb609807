/*
 * Backs the edit list, holding the watch-list tickers and keeping all edits in memory. Each ticker
 * is shown as a row with a checkbox, coin icon, name, a to-top button and a drag handle. Selection
 * lives in each ticker's active flag, and every bind, checkbox toggle and emptying of the list
 * reports the selected count to the listener. Order changes come from up2Top and from drag moves
 * reported through onItemMoved, and up2Top or a touch on a drag handle sets the changed flag.
 * updateOrder turns the final order into precision values for saving.
 */
package com.brilazo.bittrex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTouch;

import com.bumptech.glide.Glide;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.support.ItemDragCallback;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.picture.PictureDrawables;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 编辑自选适配器
 */
public class EditSelectAdapter extends RecyclerView.Adapter
        implements ItemDragCallback.ItemActionListener
{

    private Context context;
    /**
     * Held by reference from setTickers, so removals and reorders here change the caller's list
     * too.
     */
    private List<TickerInfo> tickers;// 所有股份信息
    /**
     * Only ever set to true, by up2Top or by touching a drag handle, even if the drag ends where
     * it started.
     */
    private boolean changed;// 是否改变
    private OnCountChangeListener countListener;
    /**
     * Needed by doDrag; setItemTouchHelper must be called before any handle is touched.
     */
    private ItemTouchHelper touchHelper;


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        bindEditViewHold((EditViewHold) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return createEditViewHold(parent, viewType);
    }

    public EditSelectAdapter(Context context)
    {
        this.context = context;
        this.tickers = new ArrayList<>();
    }

    public void setItemTouchHelper(ItemTouchHelper helper)
    {
        this.touchHelper = helper;
    }

    public void setCountListener(OnCountChangeListener listener)
    {
        this.countListener = listener;
    }

    public void setAllSelected(boolean isAll)
    {
        // Marks every ticker; notifyDataSetChanged then rebinds the rows, and each bind reports
        // the new count.
        for (TickerInfo ticker : tickers)
        {
            ticker.active = isAll;
        }
        notifyDataSetChanged();
    }

    /**
     * 设置信息配置
     */
    public void setTickers(List<TickerInfo> tickers)
    {
        // Clears the old list before replacing the reference, unless the caller passes the list
        // already held.
        if (this.tickers != null && this.tickers != tickers)
        {
            this.tickers.clear();
        }
        this.tickers = tickers;
        notifyDataSetChanged();
    }

    /**
     * 删除一组
     *
     * @param list 要删除的Ticker
     */
    public void removeTickers(List<TickerInfo> list)
    {
        if (list != null && tickers != null)
        {
            // Matches by equals, removing every occurrence of each given ticker.
            tickers.removeAll(list);// 在自选列表中删除
        }
        // With no rows left nothing gets bound, so the count has to be reported here or the
        // listener's buttons would not update.
        if (tickers.size() == 0 && countListener != null)
        {
            countListener.onCountChanged(getSelectedCount());
        }
        notifyDataSetChanged();
    }

    /**
     * 更新顺序
     */
    public List<TickerInfo> updateOrder()
    {
        // Example: [A, B, C] gives A precision 0, B 1 and C 2; the returned list is the adapter's
        // own, not a copy.
        for (int i = 0; i < tickers.size(); i++)
        {
            tickers.get(i).precision = i;
        }
        return tickers;
    }

    /**
     * 获取选择的tickers
     */
    public List<TickerInfo> getSelectedTickers()
    {
        // Collects active tickers in display order; with no rows it returns an empty list.
        List<TickerInfo> selectedTickers = new ArrayList<>();
        if (getItemCount() > 0)
        {
            for (TickerInfo ticker : tickers)
            {
                if (ticker.active)
                {
                    selectedTickers.add(ticker);
                }
            }
        }
        return selectedTickers;
    }

    public int getSelectedCount()
    {
        return getSelectedTickers() == null ? 0 : getSelectedTickers().size();
    }

    /**
     * 是否具有修改
     */
    public boolean getChanged()
    {
        return changed;
    }

    public EditViewHold createEditViewHold(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.item_edit_select, parent, false);
        return new EditViewHold(view);
    }

    public void bindEditViewHold(EditViewHold holder, int position)
    {
        // Every bind reports the count, so any notify call also refreshes the listener's buttons.
        holder.bindTicker(tickers.get(position));
        if (countListener != null)
        {
            countListener.onCountChanged(getSelectedCount());
        }
    }

    @Override
    public int getItemCount()
    {
        return tickers == null ? 0 : tickers.size();
    }

    class EditViewHold extends RecyclerView.ViewHolder
    {
        @BindView(R.id.ll_checkbox)
        LinearLayout mLlCheckbox;
        @BindView(R.id.checkbox)
        CheckBox mCheckBox;
        @BindView(R.id.iv_coin_ic)
        ImageView mIvCoin;
        @BindView(R.id.tv_coin_name)
        TextView mTvCoin;
        @BindView(R.id.iv_top)
        ImageView mIvTop;
        @BindView(R.id.iv_drag)
        ImageView mIvDrag;

        public EditViewHold(View itemView)
        {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // 24dp converted to pixels, used for both dimensions of both icons.
            int iconSize = FormatUtils.dpToPx(context, 24.0F);
            int iconColor = ContextCompat.getColor(context, R.color.color_edit_item_icon);
            PictureDrawables.loadInto(context, mIvTop, R.raw.ic_align_top_24px, Color.BLACK, iconColor, iconSize, iconSize);
            PictureDrawables.loadInto(context, mIvDrag, R.raw.ic_move_24px, Color.BLACK, iconColor, iconSize, iconSize);
        }

        /**
         * 一键置顶
         */
        @OnClick(R.id.iv_top)
        public void up2Top()
        {
            // The holder is read from the icon's tag, set in bindTicker. Example: [A, B, C, D] at
            // position 3 swaps D past C, B and A to give [D, A, B, C], and the other rows each
            // shift down by one.
            int position = ((EditViewHold) mIvTop.getTag()).getAdapterPosition();
            for (int i = position; i > 0; i--)
            {
                Collections.swap(tickers, i, i - 1);
            }
            notifyItemMoved(position, 0);
            changed = true;
        }

        @OnClick(R.id.ll_checkbox)
        public void changeStatus(View v)
        {
            TickerInfo ticker = (TickerInfo) v.getTag();
            // The new state is the inverse of what the checkbox showed, and the tag is the ticker
            // bound to this row.
            ticker.active = !mCheckBox.isChecked();
            mCheckBox.setChecked(ticker.active);
            if (countListener != null)
            {
                countListener.onCountChanged(getSelectedCount());
            }
        }

        @OnTouch(R.id.iv_drag)
        public boolean doDrag()
        {
            EditViewHold holder = (EditViewHold) mIvDrag.getTag();
            // Hands this row to the touch helper, which then drives the drag.
            touchHelper.startDrag(holder);
            changed = true;
            return true;
        }

        public void bindTicker(TickerInfo ticker)
        {
            mTvCoin.setText(ticker.marketKey);
            // Tags let the click and touch handlers find this row's ticker and holder without
            // keeping their own references.
            mLlCheckbox.setTag(ticker);
            mCheckBox.setTag(ticker);
            mCheckBox.setChecked(ticker.active);
            mIvTop.setTag(this);
            mIvDrag.setTag(this);
            loadIcon(ticker.marketKey);
        }

        public void loadIcon(String marketKey)
        {
            //加载虚拟币图标
            String coinName;
            // Uses the second dash-separated part, or the whole key when there is no dash; for
            // example "AAA-BBB" gives "BBB" and "CCC" gives "CCC".
            String[] coinNames = marketKey.split("-");
            coinName = coinNames.length <= 1 ? coinNames[0] : coinNames[1];
            String imgName = TickerStore.getInstance(context).getImageName(coinName);

            // No image name means no icon is loaded, and the icon a recycled row showed is cleared.
            if (imgName != null)
            {
                Glide.with(context).load(iconAssetPath(imgName)).into(mIvCoin);
            }
            else
            {
                Glide.with(context).clear(mIvCoin);
            }
        }

        public String iconAssetPath(String imgName)
        {
            StringBuilder path = new StringBuilder();
            path.append("file:///android_asset/")
                    .append(imgName);
            return path.toString();
        }
    }


    /**
     * Told the number of selected rows after each change that may affect it.
     */
    public interface OnCountChangeListener
    {
        void onCountChanged(int count);
    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition)
    {
        // Moves the item by adjacent swaps so the rows between shift by one; for example, from 1
        // to 3 in [A, B, C, D] gives [A, C, D, B].
        if (fromPosition < toPosition)
        {
            for (int i = fromPosition; i < toPosition; i++)
            {
                Collections.swap(tickers, i, i + 1);
            }
        }
        else
        {
            for (int i = fromPosition; i > toPosition; i--)
            {
                Collections.swap(tickers, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);

    }

    @Override
    public void onItemSwiped(int position)
    {
        // Drops the swiped row from the in-memory list and animates its removal.
        tickers.remove(position);
        notifyItemRemoved(position);
    }
}
