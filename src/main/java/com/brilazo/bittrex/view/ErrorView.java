/*
 * Covers an area with one of three panels (loading, error or empty), inflated from one layout
 * inside a content wrapper, and switches between them by integer state codes. setState maps codes
 * to fixed texts and visibilities. setStateMessages handles a few codes with a caller-supplied
 * title and message. Both store the code that getState returns. The view starts in the loading
 * state, and a listener given to setRetryOnClik receives taps on the error panel.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.util.FormatUtils;

public class ErrorView extends RelativeLayout{

    private View loadingView;
    private View emptyView;
    private View errorView;
    private View contentView;
    private ImageView errorIcon;
    private TextView errorMessage;
    private TextView errorStateText;
    private TextView emptyMessage;
    private TextView emptySubMessage;

    private int state;

    private String name;
    private int placeholderHeight;

    public ErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = inflate(getContext(), R.layout.empty_layout, this);
        errorIcon = (ImageView) view.findViewById(R.id.img_error);
        errorMessage = (TextView) view.findViewById(R.id.tv_error_msg);
        loadingView = view.findViewById(R.id.rl_loading);
        errorView = view.findViewById(R.id.rl_error_view);
        emptyView = view.findViewById(R.id.empty_msg_view);
        errorStateText = (TextView) view.findViewById(R.id.tv_error_state);
        emptyMessage = (TextView)view.findViewById(R.id.tv_empty_msg);
        emptySubMessage = (TextView)view.findViewById(R.id.tv_empty_sub_msg);
        contentView = view.findViewById(R.id.rl_content);
        // Starts in state 5, so the loading panel shows until a caller picks another state.
        setStateMessages(5,null,null);
        placeholderHeight = FormatUtils.dpToPx(context, 96f);
        // Being clickable, the view consumes touches instead of letting them reach the views
        // beneath it.
        setClickable(true);
    }

    /**
     * Colors only the content wrapper, not this view's own background.
     */
    @Override
    public void setBackgroundColor(int color) {
        contentView.setBackgroundColor(color);
    }

    public void setName(String name){
        this.name = name;
    }

    /**
     * Each case sets only the children it names; anything it leaves alone keeps whatever an
     * earlier state gave it, except the empty panel, which only the comment states show.
     */
    public void setState(int state){
        // The code is stored even when no case below matches it.
        this.state = state;
        emptyView.setVisibility(GONE);
        switch (state){
            case 1:
            case 2:
            case 4:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                errorMessage.setVisibility(VISIBLE);
                errorStateText.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                // State 1 gets its own title; states 2 and 4 share the other one.
                errorStateText.setText(state == 1?"无网络":"网络异常");
                errorMessage.setText("点击屏幕,重新加载");
                break;
            case 3:
            case 11:
            case 12:
            case 19:
            case 20:
            case 21:
            case 32:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorStateText.setVisibility(VISIBLE);
                // These codes show only a title: 32 gets its own, and the other six share one.
                errorMessage.setVisibility(GONE);
                errorStateText.setText(state == 32?"未登录":"暂无内容");
                break;
            case 5:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                // Only the loading panel shows; the error texts keep their last values, hidden
                // along with their panel.
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                break;
            case 7:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(GONE);
                errorStateText.setVisibility(VISIBLE);
                errorStateText.setText("没有相关图片");
                break;
            case 10:
                // State 10 hides the whole view and leaves the other child panels as they were.
                setVisibility(GONE);
                break;
            case 15:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(VISIBLE);
                // Sets the message but leaves the title text and its visibility as the previous
                // state left them.
                errorMessage.setText("点击屏幕,重新加载");
                break;
            case 16:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(GONE);
                // Neither text is changed, so the title keeps whatever an earlier state set.
                break;
            case 17:
            case 18:
            case 25:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(VISIBLE);
                if(state == 25){
                    errorMessage.setText("该用户还没有发表过评论");
                }else{
                    errorMessage.setText(state == 17?"你还没有发表过评论":"还没有人跟贴过你");
                }
                // The comment states show the empty panel as well as the error panel with its icon
                // hidden; setState hides the empty panel again for every other state.
                emptyView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorIcon.setVisibility(GONE);
                break;
            case 23:
            case 24:
                // These two codes set no text and touch neither text view; they show the error
                // panel without its icon.
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorIcon.setVisibility(GONE);
                break;
            case 26:
                errorIcon.setVisibility(VISIBLE);
                setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(VISIBLE);
                errorMessage.setText("点击加载图片");
                break;
            case 27:
                setVisibility(VISIBLE);
                errorIcon.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(GONE);
                errorStateText.setVisibility(VISIBLE);
                errorStateText.setText("输入搜索词");
                break;
            case 29:
                setVisibility(VISIBLE);
                errorIcon.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorMessage.setVisibility(GONE);
                errorStateText.setVisibility(VISIBLE);
                errorStateText.setText("抱歉，没有相关结果");
                break;
            // Unknown codes still hide the empty panel and are stored, but change nothing else.
            default:
                break;
        }
    }

    /**
     * Only -1, 3, 4, 5 and 10 change the display; any other code is just stored. Unlike setState,
     * case 10 does not hide the empty panel, and code 4 shows a caller-titled failure without an
     * icon.
     */
    public void setStateMessages(int state, String title, String msg){
        this.state = state;
        switch (state) {
            case -1:
            case 4:
                setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(VISIBLE);
                errorIcon.setVisibility(GONE);
                // TextUtils.isEmpty is true for null too, so a missing title falls back to the
                // default failure text.
                errorStateText.setText(TextUtils.isEmpty(title)?"加载失败":title);
                errorMessage.setText(msg);
                // The message line hides when msg is null or empty, so no blank line shows under
                // the title.
                errorMessage.setVisibility(TextUtils.isEmpty(msg) ? GONE:VISIBLE);
                break;
            case 10:
                setVisibility(GONE);
                break;
            case 5:
                setVisibility(VISIBLE);
                emptyView.setVisibility(GONE);
                loadingView.setVisibility(VISIBLE);
                errorView.setVisibility(GONE);
                break;
            case 3:
                setVisibility(VISIBLE);
                emptyView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                errorView.setVisibility(GONE);
                // The empty panel has its own pair of texts; a missing title gets a default, and
                // the sub-message hides the same way as the error message.
                emptyMessage.setText(TextUtils.isEmpty(title)?"无数据":title);
                emptySubMessage.setText(msg);
                if(TextUtils.isEmpty(msg)){
                    emptySubMessage.setVisibility(GONE);
                }else {
                    emptySubMessage.setVisibility(VISIBLE);

                }
                break;
        }
    }

    public int getState(){
        return state;
    }

    public void setRetryOnClik(OnClickListener retryOnClik){
        // A null listener is ignored, so any earlier one stays attached; only taps on the error
        // panel reach it.
        if(retryOnClik != null){
            errorView.setOnClickListener(retryOnClik);
        }
    }

}
