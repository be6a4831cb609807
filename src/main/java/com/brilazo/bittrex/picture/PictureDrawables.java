/*
 * Builds PictureDrawable objects from a resource through PictureLoader, with one color swapped for
 * another, and shows them in an ImageView. loadInto is the entry point for views. It checks its
 * inputs and clears the view for resource 0. Otherwise it builds a fresh drawable, switches the
 * view to a software layer and sets the image.
 */
package com.brilazo.bittrex.picture;

import android.content.Context;
import android.graphics.drawable.PictureDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

public class PictureDrawables {

    /**
     * Always returns a new drawable; the picture comes from PictureLoader, which puts putColor in
     * place of findColor.
     */
    public static PictureDrawable createDrawable(final Context context, final int resId,
                                                 final int findColor, final int putColor,
                                                 final int width, final int height) {
        PictureResult result = PictureLoader.load(context.getResources(), resId, findColor, putColor, width, height);
        // The drawable is created empty and then given the loaded picture.
        PictureDrawable drawable = new PictureDrawable(null);
        drawable.setPicture(result.getPicture());
        return drawable;
    }

    public static void loadInto(final Context context, final ImageView view, final int resId,
                                final int findColor, final int putColor,
                                final int width, final int height) {
        // A null context or view makes the call do nothing, so the view keeps whatever image it
        // had.
        if (context == null || view == null) return;
        // With resId 0 the drawable is only cleared.
        if (resId == 0) {
            view.setImageDrawable(null);
            return;
        }
        PictureDrawable drawable = createDrawable(context, resId, findColor, putColor, width, height);
        // setLayerType only exists from Honeycomb on, so older versions skip the call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null); // 关闭硬件加速
        }
        view.setImageDrawable(drawable);
    }
}
