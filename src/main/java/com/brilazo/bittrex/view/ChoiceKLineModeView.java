/*
 * Renders a row of period tabs (one minute, day, week, month) and a dropdown offering 5, 15, 30
 * and 60 minutes, and reports each choice to one KLineModeListener as a period in seconds. The
 * four fixed tabs share one click listener, which first restyles the tabs and then notifies. A
 * dropdown tap builds a fresh PopupMenu, and each of its items notifies, closes the popup and
 * highlights the dropdown. Selection is shown three ways that must stay in step: each view's
 * selected flag, a larger text size, and the arrow icon's color.
 */
package com.brilazo.bittrex.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.menu.MenuItem;
import com.brilazo.bittrex.menu.PopupMenu;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.util.FormatUtils;

public class ChoiceKLineModeView extends LinearLayout {

    private TextView minuteLabel;
    private TextView oneMinuteView;
    private TextView dayView;
    private TextView weekView;
    private TextView monthView;
    private ImageView directionIcon;
    private View minuteContainer;
    /**
     * Text sizes are in scaled pixels, the unit TextView.setTextSize(float) uses; the chosen label
     * gets 13 and every other label gets 12.
     */
    private float selectedTextSize = 13f;
    private float unselectedTextSize = 12f;
    /**
     * A new menu is built on every dropdown tap; the item listeners read this field when clicked,
     * so they dismiss whichever menu is current.
     */
    private PopupMenu popupMenu;
    private int popupWidth = 0;
    private int popupXOffset = 0;
    /**
     * May be null; every notify site checks for it, so choices made before setOnKModeChoice only
     * change the visuals.
     */
    private KLineModeListener modeListener;
    /**
     * The fixed tabs and the dropdown container share this listener and are told apart by view id.
     * For a fixed tab it restyles first, then reports the period in seconds (60; 86400 = 24 ×
     * 3600; 604800 = 7 × 86400; 2592000 = 30 × 86400). It also resets the dropdown label to its
     * plain text, so a previously picked minute label does not linger.
     */
    View.OnClickListener clickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            updateSelection(v.getId());
            switch (v.getId()) {
                case R.id.tv_time:
                    if (modeListener != null)
                        modeListener.onKModeChosen(60);
                    minuteLabel.setText(R.string.line_minute);
                    break;
                case R.id.tv_day:
                    if (modeListener != null)
                        modeListener.onKModeChosen(86400);
                    minuteLabel.setText(R.string.line_minute);
                    break;
                case R.id.tv_week:
                    if (modeListener != null)
                        modeListener.onKModeChosen(604800);
                    minuteLabel.setText(R.string.line_minute);
                    break;
                case R.id.tv_month:
                    if (modeListener != null)
                        modeListener.onKModeChosen(2592000);
                    minuteLabel.setText(R.string.line_minute);
                    break;
                // A dropdown tap only opens the popup; selection and notification wait until an
                // item is picked.
                case R.id.lin_minute:
                    showMinutePopup(v);
                    break;
            }
        }
    };
    private int popupGap;

    public ChoiceKLineModeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the tab row into this layout; onFinishInflate then looks up the children by id.
        LayoutInflater.from(context).inflate(R.layout.my_choice_view, this);
        // Width of the popup in pixels.
        popupWidth = FormatUtils.dpToPx(context, 102f);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Places the popup one fifth of the screen width in, less 1 dp in pixels; on a 1080 px
        // wide screen that is 216 px minus that amount.
        popupXOffset = dm.widthPixels / 5 - FormatUtils.dpToPx(getContext(), 1f);
        // Passed negated as the popup's y offset.
        popupGap = FormatUtils.dpToPx(context, 1f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        oneMinuteView = (TextView) findViewById(R.id.tv_time);
        minuteLabel = (TextView) findViewById(R.id.tv_min);
        dayView = (TextView) findViewById(R.id.tv_day);
        weekView = (TextView) findViewById(R.id.tv_week);
        monthView = (TextView) findViewById(R.id.tv_month);
        directionIcon = (ImageView) findViewById(R.id.img_dir_view);
        minuteContainer = findViewById(R.id.lin_minute);
        oneMinuteView.setOnClickListener(clickListener);
        dayView.setOnClickListener(clickListener);
        weekView.setOnClickListener(clickListener);
        monthView.setOnClickListener(clickListener);
        minuteContainer.setOnClickListener(clickListener);
        // The one-minute tab starts selected, matching the size update below; no listener call is
        // made for this default.
        oneMinuteView.setSelected(true);
        updateTextSizes(R.id.tv_time);
        int size = FormatUtils.dpToPx(getContext(), 18f);
        // The arrow starts in the unselected color; selectMinuteMode switches it to the highlight
        // color and updateSelection switches it back.
        PictureDrawables.loadInto(getContext(),
                directionIcon,
                R.raw.ic_arrow_drop_down_18px,
                Color.BLACK,
                ContextCompat.getColor(getContext(), R.color.color_price_unselect),
                size, size);
    }

    /**
     * Takes a view id, or View.NO_ID to clear all fixed tabs; the dropdown id is ignored so opening
     * the popup keeps the current tab highlighted.
     */
    private void updateSelection(int selectedId) {
        if (selectedId == R.id.lin_minute) {
            return;
        }
        oneMinuteView.setSelected(selectedId == R.id.tv_time);
        monthView.setSelected(selectedId == R.id.tv_month);
        dayView.setSelected(selectedId == R.id.tv_day);
        weekView.setSelected(selectedId == R.id.tv_week);
        // Reloads the arrow only when the dropdown was highlighted, turning it back to the
        // unselected color as a fixed tab takes over.
        if (minuteContainer.isSelected()) {
            int size = FormatUtils.dpToPx(getContext(), 18f);
            PictureDrawables.loadInto(getContext(),
                    directionIcon,
                    R.raw.ic_arrow_drop_down_18px,
                    Color.BLACK,
                    ContextCompat.getColor(getContext(), R.color.color_price_unselect),
                    size, size);
        }
        // The dropdown id returned early above, so this always clears the dropdown's selected
        // flag; selectMinuteMode sets it again afterwards.
        minuteContainer.setSelected(selectedId == R.id.lin_minute);
        // With View.NO_ID no id matches, so every label, the dropdown's included, drops to the
        // unselected size.
        updateTextSizes(selectedId);
    }

    /**
     * The dropdown is matched by its container id, but it is its label view that gets resized.
     */
    private void updateTextSizes(int selectedId) {
        oneMinuteView.setTextSize(selectedId == R.id.tv_time ? selectedTextSize : unselectedTextSize);
        monthView.setTextSize(selectedId == R.id.tv_month ? selectedTextSize : unselectedTextSize);
        dayView.setTextSize(selectedId == R.id.tv_day ? selectedTextSize : unselectedTextSize);
        weekView.setTextSize(selectedId == R.id.tv_week ? selectedTextSize : unselectedTextSize);
        minuteLabel.setTextSize(selectedId == R.id.lin_minute ? selectedTextSize : unselectedTextSize);
    }

    /**
     * Marks the dropdown as the active choice: View.NO_ID clears the fixed tabs, then the container,
     * label size and arrow color are set by hand.
     */
    private void selectMinuteMode() {
        updateSelection(View.NO_ID);
        // Must follow the call above, which has just cleared this flag.
        minuteContainer.setSelected(true);
        updateTextSizes(R.id.lin_minute);
        int size = FormatUtils.dpToPx(getContext(), 18f);
        PictureDrawables.loadInto(getContext(),
                directionIcon,
                R.raw.ic_arrow_drop_down_18px,
                Color.BLACK,
                ContextCompat.getColor(getContext(), R.color.color_coin_name),
                size, size);
    }

    /**
     * Replaces any earlier listener; passing null stops notifications.
     */
    public void setOnKModeChoice(KLineModeListener listener) {
        this.modeListener = listener;
    }

    private void showMinutePopup(View root) {
        // A second tap while the popup is open closes the old menu before a new one replaces it in
        // popupMenu.
        if (popupMenu != null && popupMenu.isShowing()) {
            popupMenu.dismiss();
        }

        // Each item reports its period in seconds (300 = 5 × 60, up to 3600 = 60 × 60), closes the
        // popup, puts its own name on the dropdown label and then highlights the dropdown.
        MenuItem min5 = new MenuItem(getContext().getString(R.string.line_5_minute));
        min5.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeListener != null) {
                    modeListener.onKModeChosen(300);
                }
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                minuteLabel.setText(R.string.line_5_minute);
                selectMinuteMode();
            }
        });

        MenuItem min15 = new MenuItem(getContext().getString(R.string.line_15_minute));
        min15.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeListener != null) {
                    modeListener.onKModeChosen(900);
                }
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                minuteLabel.setText(R.string.line_15_minute);
                selectMinuteMode();
            }
        });

        MenuItem min30 = new MenuItem(getContext().getString(R.string.line_30_minute));
        min30.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeListener != null) {
                    modeListener.onKModeChosen(1800);
                }
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                minuteLabel.setText(R.string.line_30_minute);
                selectMinuteMode();
            }
        });

        MenuItem min60 = new MenuItem(getContext().getString(R.string.line_60_minute));
        min60.setClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (modeListener != null) {
                    modeListener.onKModeChosen(3600);
                }
                if (popupMenu != null && popupMenu.isShowing()) {
                    popupMenu.dismiss();
                }
                minuteLabel.setText(R.string.line_60_minute);
                selectMinuteMode();
            }
        });

        // The offsets come from the constructor; root is the dropdown container, which show uses
        // as the anchor.
        popupMenu = new PopupMenu.Builder(getContext())
                .addItem(min5)
                .addItem(min15)
                .addItem(min30)
                .addItem(min60)
                .setFloating(true)
                .setXOffset(popupXOffset)
                .setYOffset(-popupGap)
                .build();

        popupMenu.setGravity(Gravity.LEFT);
        popupMenu.setWidth(popupWidth);
        popupMenu.show(root);
    }

    /**
     * Receives the chosen period in seconds: 60, 300, 900, 1800, 3600, 86400, 604800 or 2592000.
     */
    public interface KLineModeListener {
        void onKModeChosen(int mode);
    }
}
