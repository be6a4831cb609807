/*
 * Turns null or empty strings into null.
 */
package com.brilazo.bittrex.util;

import android.text.TextUtils;

public class StringUtils {
    public static String emptyToNull(String input){
        return TextUtils.isEmpty(input)?null:input;
    }

}
