package com.b.a;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the page-analytics SDK that the activities call under this obfuscated name. The
 * real SDK reports page visits to its server; this one only notes them in the log.
 */
public class b {

    /**
     * A page was resumed.
     */
    public static void b(Context context) {
        Log.d("PageStats", "resume " + context.getClass().getSimpleName());
    }

    /**
     * A page was paused.
     */
    public static void a(Context context) {
        Log.d("PageStats", "pause " + context.getClass().getSimpleName());
    }
}
