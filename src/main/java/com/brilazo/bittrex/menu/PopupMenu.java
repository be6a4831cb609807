/*
 * Shows a list of MenuItem rows in a PopupWindow placed relative to an anchor view. Builder
 * gathers items, offsets, floating mode and background, then passes them to the private
 * constructor, which first runs the public one to inflate the list layout and attach MenuAdapter.
 * show creates a new focusable PopupWindow on each call, and MenuAdapter renders rows from the
 * shared items list. Dismissing the window clears that list, so a second show on the same instance
 * lists no rows.
 */
package com.brilazo.bittrex.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brilazo.bittrex.R;
import com.brilazo.bittrex.picture.PictureDrawables;
import com.brilazo.bittrex.util.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {

    /**
     * Shared by the adapter and the dismiss listener; it is filled through the Builder constructor
     * path and emptied on dismiss.
     */
    private List<MenuItem> items = new ArrayList<>();
    private Context context;
    private PopupWindow popupWindow;
    private MenuAdapter adapter;
    private int iconSize;
    private int width;
    private ListView listView;
    private int gravity;
    /**
     * -1 means the layout's own background is kept.
     */
    private int backgroundRes = -1;
    private View contentView;
    private int yOffset = 0;
    private int xOffset = 0;
    private boolean floating;
    int textColor;

    public PopupMenu(Context context) {
        contentView = View.inflate(context, R.layout.popuwindow_list_with_shadow_layout, null);
        listView = (ListView) contentView.findViewById(R.id.listview);
        // Right gravity is the default, so in show the x offset is measured from the right edge of
        // the screen.
        gravity = Gravity.RIGHT;
        this.context = context;
        iconSize = FormatUtils.dpToPx(context, 24);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);

        // Both branches read the same dimension, so the width does not depend on the API level
        // unless setWidth is called before show.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            width = this.context.getResources().getDimensionPixelOffset(R.dimen.menu_item_ma_width);
        } else {
            width = this.context.getResources().getDimensionPixelOffset(R.dimen.menu_item_ma_width);
        }

        // Default row text color, used when an item's own textColor is 0.
        textColor = ContextCompat.getColor(this.context, R.color.color_action_title);
    }

    private PopupMenu(Builder builder) {
        // Delegating to the public constructor first creates the views and adapter, then the
        // builder values override the defaults. addAll copies the list, so later Builder.addItem
        // calls do not reach this menu.
        this(builder.context);
        setFloating(builder.floating);
        this.backgroundRes = builder.backgroundRes;
        items.addAll(builder.items);
        this.yOffset = builder.yOffset;
        this.xOffset = builder.xOffset;
    }

    public void setFloating(boolean floating) {
        this.floating = floating;
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public boolean isShowing() {
        // Returns false before the first show, since popupWindow is created there.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * Read in show, so it must be set before show to take effect; the same holds for setGravity.
     */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void show(View anchor) {
        if (backgroundRes != -1) {
            contentView.setBackgroundResource(backgroundRes);
        }

        // Only the anchor's vertical screen position is used; x comes from gravity and xOffset
        // alone.
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // A new window is made on each call with focusable set to true, and the previous window
        // reference is replaced without being dismissed.
        popupWindow = new PopupWindow(contentView, width, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Reflect);
        popupWindow.setOutsideTouchable(true);
        // Refreshes the rows from items before showing, so items added through the Builder appear.
        adapter.notifyDataSetChanged();

        // Floating places the popup's top at the anchor's top plus yOffset; otherwise the popup
        // starts just below the anchor. For example, an anchor at y=200 with height 56 and yOffset
        // 0 gives 200 when floating and 256 when not.
        if (floating) {
            popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                contentView.setElevation(context.getResources().getDimensionPixelOffset(R.dimen.menu_floating_heigh));
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY | Gravity.TOP | gravity, 0 + xOffset, location[1] + yOffset);
            } else {
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY | Gravity.TOP | gravity, 0 + xOffset, location[1] + yOffset);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
                contentView.setElevation(context.getResources().getDimensionPixelOffset(R.dimen.menu_floating_heigh));
                // On Lollipop and later the non-floating popup is moved 8dp further in x, so
                // xOffset 0 gives an 8dp inset from the gravity edge. It also gets the same
                // elevation as the floating popup.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY | Gravity.TOP | gravity, xOffset + FormatUtils.dpToPx(context, 8), location[1] + anchor.getHeight() + yOffset);
            } else {
                popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent));
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY | Gravity.TOP | gravity, 0 + xOffset, location[1] + anchor.getHeight() + yOffset);
            }
        }

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs whenever the window closes, including on outside touches, so showing these
                // rows again needs a new menu built through Builder.
                items.clear();
            }
        });
    }

    /**
     * Adapter over the outer items list. getItemId returns 0 for every row, so ids cannot tell
     * rows apart.
     */
    private class MenuAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }


        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Each row is inflated once and then reused, with its child views kept in a ViewHolder
            // stored as the row's tag.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.action_menu_layout, null);
                viewHolder = new ViewHolder();
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.action_logo);
                viewHolder.title = (TextView) convertView.findViewById(R.id.action_title);
                viewHolder.container = (LinearLayout) convertView.findViewById(R.id.lin_content);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (viewHolder != null) {
                MenuItem item = getItemAt(position);
                if (item != null) {
                    // In drawableMode the Drawable is used and the icon is hidden when it is null;
                    // otherwise a resource id above 0 is loaded at the 24dp size, and 0 or less
                    // hides the icon.
                    if (item.isDrawableMode()) {
                        Drawable iconDrawable = item.getIconDrawable();
                        if (iconDrawable != null) {
                            viewHolder.icon.setVisibility(View.VISIBLE);
                            viewHolder.icon.setImageDrawable(iconDrawable);
                        } else {
                            viewHolder.icon.setVisibility(View.GONE);
                        }
                    } else {
                        int res = item.getIconRes();
                        if (res > 0) {
                            viewHolder.icon.setVisibility(View.VISIBLE);
                            PictureDrawables.loadInto(context, viewHolder.icon, res, item.getIconColor(), item.getIconSize(), iconSize, iconSize);
                        } else {
                            viewHolder.icon.setVisibility(View.GONE);
                        }
                    }
                    // Concatenating with "" turns a null title into the text "null".
                    viewHolder.title.setText("" + item.getTitle());
                    int textC = item.getTextColor();
                    // A color of 0 means unset and falls back to the menu's textColor; likewise a
                    // text size of 0 leaves the current size untouched.
                    if (textC != 0) {
                        viewHolder.title.setTextColor(textC);
                    } else {
                        viewHolder.title.setTextColor(textColor);
                    }
                    float tSize = item.getTextSize();
                    if (tSize != 0) {
                        viewHolder.title.setTextSize(tSize);
                    }
                    // A disabled item still gets its listener below; only the container's enabled
                    // state changes.
                    viewHolder.container.setEnabled(item.isEnabled());
                    // A recycled row drops its previous listener when this item has none.
                    if (item.getClickListener() != null) {
                        viewHolder.container.setOnClickListener(item.getClickListener());
                    } else {
                        viewHolder.container.setOnClickListener(null);
                    }
                }
            }
            return convertView;
        }

        public MenuItem getItemAt(int position) {
            // Throws IndexOutOfBoundsException when position is outside the list.
            return items.get(position);
        }

        class ViewHolder {
            TextView title;
            ImageView icon;
            LinearLayout container;
        }
    }

    /**
     * Collects menu settings. Each setter returns the builder for chaining, and build passes
     * everything to the private PopupMenu constructor.
     */
    public static class Builder {

        private List<MenuItem> items = new ArrayList<>();
        private Context context;
        private int backgroundRes = -1;
        private int yOffset = 0;
        private int xOffset = 0;
        private boolean floating;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setFloating(boolean floating) {
            this.floating = floating;
            return this;
        }

        public Builder addItem(MenuItem item) {
            items.add(item);
            return this;
        }

        public Builder setYOffset(int yOffset) {
            this.yOffset = yOffset;
            return this;
        }

        public Builder setXOffset(int xOffset) {
            this.xOffset = xOffset;
            return this;
        }

        /**
         * Each call makes a separate menu with its own copy of the current item list.
         */
        public PopupMenu build() {
            return new PopupMenu(this);
        }

    }

}
