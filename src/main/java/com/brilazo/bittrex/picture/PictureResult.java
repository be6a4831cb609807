/*
 * Holds a loaded picture with its bounds and an optional clip rectangle. Only this package can
 * build it or set the clip, and only the picture is exposed.
 */
package com.brilazo.bittrex.picture;

import android.graphics.Picture;
import android.graphics.RectF;

public class PictureResult {

    PictureResult(Picture picture, RectF bounds) {
        this.picture = picture;
        this.bounds = bounds;
    }

    private Picture picture;
    private RectF bounds;
    private RectF clipRect = null;

    void setClipRect(RectF clipRect) {
        this.clipRect = clipRect;
    }

    public Picture getPicture() {
        return picture;
    }
}
