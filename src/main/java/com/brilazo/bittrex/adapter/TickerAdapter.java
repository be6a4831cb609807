/*
 * Shows market tickers as swipeable rows with a name, a price with its currency symbol, a yuan
 * value, a change label and a coin logo loaded from app assets. Binding compares each ticker's
 * last price with the one stored for its market name in lastPrices and flashes the row up or down
 * colours when it moved. Tapping a row opens DetailActivity for that ticker, and the delete button
 * reports the row's adapter position to an OnDeleteListener. altNameMode is copied into each
 * holder when it is created, so it needs to be set before rows are built.
 */
package com.brilazo.bittrex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.activitys.DetailActivity;
import com.brilazo.bittrex.entiy.TickerInfo;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.support.TickerStore;
import com.brilazo.bittrex.util.FormatUtils;
import com.brilazo.bittrex.view.FlashLinearLayout;
import com.brilazo.bittrex.view.FlashTextView;
import com.brilazo.bittrex.view.SwipeMenuLayout;

import java.util.HashMap;
import java.util.Map;

public class TickerAdapter extends BaseHeaderFooterAdapter<TickerInfo> {
    /**
     * The last price seen for each market name; entries are added on every bind and never removed.
     */
    private Map<String,Double> lastPrices;
    private boolean altNameMode;

    private OnDeleteListener deleteListener;
    public void setOnDeleteListener(OnDeleteListener deleteListener){
        this.deleteListener = deleteListener;
    }

    public TickerAdapter(Context context, RecyclerView recyclerView) {
        super(context, recyclerView);
        // Stable ids come from getItemId, which reads TickerInfo.id, so two tickers with equal ids
        // would be treated as the same row.
        setHasStableIds(true);
        lastPrices = new HashMap<>();
    }

    public void removeItem(int position){
        // The position is used both as the list index and as the adapter position; these match
        // only while no header is set.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_ticker_layout, parent, false);
        // The current altNameMode is fixed into the new holder; later calls to setAltNameMode
        // reach only holders created afterwards.
        return new TickerViewHolder(view, altNameMode);
    }

    public void setAltNameMode(boolean altNameMode){
        this.altNameMode = altNameMode;
    }

    @Override
    public long getItemId(int position) {
        return this.getItem(position).id;
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        if(null!=holder && holder instanceof TickerViewHolder){
            // Cancels any pending logo load so it cannot land in a row that has been reused for
            // another ticker.
            Glide.with(context).clear(((TickerViewHolder) holder).coinLogoView);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof TickerViewHolder){
            ((TickerViewHolder) holder).bind(getItem(position));
        }
    }

    public class TickerViewHolder extends RecyclerView.ViewHolder{
        @BindView(R.id.img_coin_logo)
        ImageView coinLogoView;
        @BindView(R.id.tv_coin_name)
        FlashTextView coinNameView;
        @BindView(R.id.tv_coin_price)
        FlashTextView coinPriceView;
        @BindView(R.id.tv_rmb_price)
        TextView rmbPriceView;
        @BindView(R.id.tv_coin_up_and_down)
        FlashTextView upAndDownView;
        @BindView(R.id.layout_root)
        SwipeMenuLayout rootLayout;
        @BindView(R.id.content)
        FlashLinearLayout contentLayout;
        @BindView(R.id.btn_delete)
        ImageView btnDelete;

        private Context context;
        boolean altNameMode;

        @OnClick(R.id.btn_delete)
        public void onDelete(){
            if(null!=deleteListener){
                // The listener receives the holder's current adapter position at click time, not
                // the position it was bound at.
                deleteListener.onItemDelete(getAdapterPosition());
            }
        }

        public TickerViewHolder(View itemView, boolean altNameMode) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            context = itemView.getContext();

            this.altNameMode = altNameMode;
            if(altNameMode){
                // In alt-name mode the swipe that reveals the delete button is disabled.
                rootLayout.setSwipeEnable(false);
            }

            // The delete icon is drawn from a raw resource at 24 dp square, with black and a fixed
            // grey passed to PictureDrawables.
            int size = FormatUtils.dpToPx(TickerAdapter.this.context, 24F);
            int color = Color.parseColor("#6a6a6a");
            PictureDrawables.loadInto(TickerAdapter.this.context, btnDelete, R.raw.ic_delete_24px,
                        Color.BLACK, color, size, size);
        }

        public void bind(final TickerInfo ticker){
            // Alt-name mode shows only the quote currency; otherwise the full market name is
            // shown.
            coinNameView.setText(altNameMode?ticker.quoteCurrency :ticker.marketName);
            if(altNameMode){
            }else{
            }


            // Without a currency symbol or with a zero last price, the row shows "--"; otherwise
            // the symbol is set at 14 sp and the formatted price is appended at 16 sp.
            if(TextUtils.isEmpty(ticker.currencySymbol) || ticker.last==0){
                coinPriceView.setText("--");
            }else {
                coinPriceView.setText(buildSizedText(ticker.currencySymbol,
                        FormatUtils.spToPx(TickerAdapter.this.context, 14)));
                coinPriceView.append(buildSizedText(FormatUtils.formatPrice(ticker.last),
                        FormatUtils.spToPx(TickerAdapter.this.context, 16)));
            }

            // A zero averagePrice shows "--"; otherwise a yuan sign at 12 sp is followed by the
            // value at three decimals at 13 sp.
            if(ticker.averagePrice==0){
                rmbPriceView.setText("--");
            }else{
                rmbPriceView.setText(buildSizedText("¥", FormatUtils.spToPx(TickerAdapter.this.context, 12)));
                rmbPriceView.append(buildSizedText(FormatUtils.formatDecimals(ticker.averagePrice, 3),
                        FormatUtils.spToPx(TickerAdapter.this.context, 13)));
            }


            if(ticker.changePercent==0){
                // There are three states: zero change is disabled, a rise is enabled and selected,
                // and a fall is enabled but not selected.
                upAndDownView.setEnabled(false);
            }else{
                upAndDownView.setEnabled(true);
            }
            upAndDownView.setSelected(ticker.changePercent>0);
            upAndDownView.setText(ticker.changeText);


            // Flash up/down colours when the price differs from the one seen at the previous bind
            boolean changed = false;
            int fromColor = -1;
            int toColor = 0;
            // Flashing needs a stored nonzero price that differs from this one; for example,
            // stored 100 and now 105 picks color_up, while now 95 picks color_down, each with its
            // own fixed background colour. The first bind of a market never flashes.
            if(lastPrices.containsKey(ticker.marketName)){
                double lastPrice = lastPrices.get(ticker.marketName);
                if( lastPrice!=0 && lastPrice!=ticker.last){
                    changed = true;
                    if(ticker.last > lastPrice){
                        fromColor = TickerAdapter.this.context.getResources().getColor( R.color.color_up);
                        toColor = Color.parseColor("#e8f5e9");
                    }else{
                        fromColor = TickerAdapter.this.context.getResources().getColor(R.color.color_down);
                        toColor = Color.parseColor("#ffebee");
                    }
                }
            }


            // The price is stored after the comparison, so the next bind compares with this one,
            // and rebinding at an unchanged price, as when scrolling, does not flash.
            lastPrices.put(ticker.marketName, ticker.last);
            if(changed){
                coinPriceView.startFlash(TickerAdapter.this.context.getResources().getColor(R.color.color_coin_name), fromColor);
                contentLayout.startFlash(toColor);
            }else{
                // Reused holders may still carry an earlier flash, so the animations are cleared
                // and the text colour is reset.
                contentLayout.clearAnimation();
                coinPriceView.clearAnimation();
                coinPriceView.setTextColor(TickerAdapter.this.context.getResources().getColor(R.color.color_coin_name));
            }

            // A new listener is set on each bind so the click opens the ticker that is bound now.
            contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DetailActivity.start(view.getContext(), ticker);
                }
            });

            // With an empty quote currency no logo load is started here.
            if(!TextUtils.isEmpty(ticker.quoteCurrency)){
                String coinName = ticker.quoteCurrency.toUpperCase();
                loadLogo(coinName);
            }
        }

        public void loadLogo(String coinName){
            // The upper-cased coin name is looked up in TickerStore; when no image name is found,
            // the default asset is loaded instead.
            String url = TickerStore.getInstance(context).getImageName(coinName);
            if(null!=url){
                Glide.with(context).load(assetUrl(url)).into(coinLogoView);
            }else{
                Glide.with(context).load(assetUrl("ic_default.webp")).into(coinLogoView);
            }
        }
    }

    public interface OnDeleteListener{
        void onItemDelete(int position);
    }

    public String assetUrl(String name){
        return "file:///android_asset/"+name;
    }

    CharSequence buildSizedText(String s, int size){
        // The int constructor sizes text in pixels, which is why callers convert sp first; the
        // span covers the whole string and is exclusive at both ends, so appended text does not
        // take its size.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size);
        SpannableStringBuilder builder = new SpannableStringBuilder(s);
        builder.setSpan(sizeSpan, 0, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

}
