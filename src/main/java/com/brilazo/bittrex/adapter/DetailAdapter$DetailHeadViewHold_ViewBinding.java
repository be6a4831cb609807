/*
 * Looks up every view the chart header of the market detail screen uses and writes each one into
 * the package-private fields of DetailHeadViewHold; unbind nulls them again. The holder's
 * constructor calls ButterKnife.bind before initViews, so all of these fields are set before the
 * chart adapter, the listeners and the first ticker update touch them. Each lookup is required: a
 * layout missing one of these ids fails at bind time with an exception naming the field in the
 * quoted description.
 */
package com.brilazo.bittrex.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.tifezh.kchartlib.chart.view.KChartView;
import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.ChoiceKLineModeView;

public class DetailAdapter$DetailHeadViewHold_ViewBinding implements Unbinder {
  private DetailAdapter.DetailHeadViewHold target;

  @UiThread
  public DetailAdapter$DetailHeadViewHold_ViewBinding(DetailAdapter.DetailHeadViewHold target,
      View source) {
    this.target = target;

    // The chart view receives the KChartAdapter in initViews and is hidden while a newly chosen
    // period loads.
    target.mKChartView = Utils.findRequiredViewAsType(source, R.id.kchart_view, "field 'mKChartView'", KChartView.class);
    // laySelectPoint and the six tvSelect views form the overlay that onSelectedChanged fills for
    // the long-pressed bar and that the long-press cancel hides again.
    target.laySelectPoint = Utils.findRequiredView(source, R.id.layer_select_point, "field 'laySelectPoint'");
    target.tvSelectTimeStamp = Utils.findRequiredViewAsType(source, R.id.tv_select_timestamp, "field 'tvSelectTimeStamp'", TextView.class);
    target.tvSelectOpenPrice = Utils.findRequiredViewAsType(source, R.id.tv_select_open_price, "field 'tvSelectOpenPrice'", TextView.class);
    target.tvSelectClosePrice = Utils.findRequiredViewAsType(source, R.id.tv_select_close_price, "field 'tvSelectClosePrice'", TextView.class);
    target.tvSelectHightPrice = Utils.findRequiredViewAsType(source, R.id.tv_select_hight_price, "field 'tvSelectHightPrice'", TextView.class);
    target.tvSelectLowPrice = Utils.findRequiredViewAsType(source, R.id.tv_select_low_price, "field 'tvSelectLowPrice'", TextView.class);
    target.tvSelectVolume = Utils.findRequiredViewAsType(source, R.id.tv_select_volume, "field 'tvSelectVolume'", TextView.class);
    // These text views are written only by updateTicker, from the cached ticker for the symbol.
    target.mCurrenPriceView = Utils.findRequiredViewAsType(source, R.id.tv_price, "field 'mCurrenPriceView'", TextView.class);
    target.mCurrenPercentView = Utils.findRequiredViewAsType(source, R.id.tv_percent, "field 'mCurrenPercentView'", TextView.class);
    target.mMaxHightPriceView = Utils.findRequiredViewAsType(source, R.id.tv_max_price, "field 'mMaxHightPriceView'", TextView.class);
    target.mMinLowPriceView = Utils.findRequiredViewAsType(source, R.id.tv_min_price, "field 'mMinLowPriceView'", TextView.class);
    target.mUpAndDownPriceView = Utils.findRequiredViewAsType(source, R.id.tv_up_and_down_price, "field 'mUpAndDownPriceView'", TextView.class);
    target.mRMBPriceView = Utils.findRequiredViewAsType(source, R.id.tv_rmb_price, "field 'mRMBPriceView'", TextView.class);
    target.mVolumeView = Utils.findRequiredViewAsType(source, R.id.tv_volume, "field 'mVolumeView'", TextView.class);
    target.mDisplayTime = Utils.findRequiredViewAsType(source, R.id.tv_time, "field 'mDisplayTime'", TextView.class);
    // The touch blocker and the loading bar are shown when the period changes and hidden by
    // updateKLineData when bars arrive.
    target.mStopKcharTouch = Utils.findRequiredView(source, R.id.stop_kchart_touch, "field 'mStopKcharTouch'");
    target.mLoadingBar = Utils.findRequiredView(source, R.id.loading_bar, "field 'mLoadingBar'");
    target.mUpAndDownFlagView = Utils.findRequiredViewAsType(source, R.id.img_up_and_down_flag, "field 'mUpAndDownFlagView'", ImageView.class);
    target.mChoiceModeView = Utils.findRequiredViewAsType(source, R.id.lin_kline_choice, "field 'mChoiceModeView'", ChoiceKLineModeView.class);
    // choiceUndline is hidden while the selection overlay shows; unLine1 to unLine5 are toggled
    // per period group, and the one for the chosen group is made invisible.
    target.choiceUndline = Utils.findRequiredView(source, R.id.view_diver_bottom_choice, "field 'choiceUndline'");
    target.unLine1 = Utils.findRequiredView(source, R.id.choice_item_unline_1, "field 'unLine1'");
    target.unLine2 = Utils.findRequiredView(source, R.id.choice_item_unline_2, "field 'unLine2'");
    target.unLine3 = Utils.findRequiredView(source, R.id.choice_item_unline_3, "field 'unLine3'");
    target.unLine4 = Utils.findRequiredView(source, R.id.choice_item_unline_4, "field 'unLine4'");
    target.unLine5 = Utils.findRequiredView(source, R.id.choice_item_unline_5, "field 'unLine5'");
  }

  @Override
  @CallSuper
  public void unbind() {
    DetailAdapter.DetailHeadViewHold target = this.target;
    // Clearing target first makes a second unbind throw rather than run again; the fields are
    // nulled so the holder no longer references the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mKChartView = null;
    target.laySelectPoint = null;
    target.tvSelectTimeStamp = null;
    target.tvSelectOpenPrice = null;
    target.tvSelectClosePrice = null;
    target.tvSelectHightPrice = null;
    target.tvSelectLowPrice = null;
    target.tvSelectVolume = null;
    target.mCurrenPriceView = null;
    target.mCurrenPercentView = null;
    target.mMaxHightPriceView = null;
    target.mMinLowPriceView = null;
    target.mUpAndDownPriceView = null;
    target.mRMBPriceView = null;
    target.mVolumeView = null;
    target.mDisplayTime = null;
    target.mStopKcharTouch = null;
    target.mLoadingBar = null;
    target.mUpAndDownFlagView = null;
    target.mChoiceModeView = null;
    target.choiceUndline = null;
    target.unLine1 = null;
    target.unLine2 = null;
    target.unLine3 = null;
    target.unLine4 = null;
    target.unLine5 = null;
  }
}
