package com.brilazo.bittrex.picture;

import android.content.res.Resources;
import android.graphics.Picture;
import android.graphics.RectF;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Renders a raw SVG icon to a Picture, tinted by putting one colour in place of another.
 */
public class PictureLoader {

    /**
     * Reads the raw SVG resource, replaces every fill or stroke of findColor with putColor, and
     * renders it into a width by height Picture. A file that does not parse gives a
     * PictureException.
     */
    public static PictureResult load(Resources res, int resId, int findColor, int putColor,
                                     int width, int height) {
        try {
            // The colour is matched case-insensitively as #rrggbb with alpha dropped. For example,
            // 0xFF2A7FFF becomes "#2a7fff", which also matches "#2A7FFF". Three-digit or rgb()
            // forms in the file are left alone.
            String svg = readRaw(res, resId)
                    .replaceAll("(?i)" + toHex(findColor), toHex(putColor));
            Picture picture = SVG.getFromString(svg).renderToPicture(width, height);
            return new PictureResult(picture, new RectF(0, 0, width, height));
        } catch (SVGParseException | IOException e) {
            throw new PictureException(e);
        }
    }

    /**
     * This takes the low 24 bits as six zero-padded lower-case hex digits, so 0x00FF00 gives
     * "#00ff00". '#' and hex digits have no regex or replacement meaning, so the result can go
     * straight into replaceAll.
     */
    private static String toHex(int color) {
        return String.format(Locale.US, "#%06x", color & 0xFFFFFF);
    }

    private static String readRaw(Resources res, int resId) throws IOException {
        InputStream in = res.openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // Bytes are gathered first and decoded once, so a multi-byte UTF-8 character split
            // across two reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
