/*
 * ButterKnife binding for DetailActivity. The constructor looks up five views by id in the source
 * view and writes them into the activity's package-visible fields. unbind nulls each of those
 * fields along with the target.
 */
package com.brilazo.bittrex.activitys;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.view.ErrorView;
import com.brilazo.bittrex.view.MyRecycleView;

public class DetailActivity_ViewBinding implements Unbinder {
    private DetailActivity target;

    @UiThread
    public DetailActivity_ViewBinding(DetailActivity target, View source) {
        this.target = target;

        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", MyRecycleView.class);
        target.mErrorView = Utils.findRequiredViewAsType(source, R.id.empty_view, "field 'mErrorView'", ErrorView.class);
        // mOpenHisView is declared as a plain View, so the untyped lookup is used; the other four
        // use findRequiredViewAsType, which also checks the view's class.
        target.mOpenHisView = Utils.findRequiredView(source, R.id.lin_open_his, "field 'mOpenHisView'");
        target.mTvLabel = Utils.findRequiredViewAsType(source, R.id.tv_label, "field 'mTvLabel'", TextView.class);
        target.icArrow = Utils.findRequiredViewAsType(source, R.id.ic_arrow, "field 'icArrow'", ImageView.class);
    }

    @Override
    public void unbind() {
        DetailActivity target = this.target;
        // A second unbind finds target null and returns without touching the activity.
        if (target == null) {
            return;
        }
        this.target = null;
        target.mListView = null;
        target.mErrorView = null;
        target.mOpenHisView = null;
        target.mTvLabel = null;
        target.icArrow = null;
    }

}
