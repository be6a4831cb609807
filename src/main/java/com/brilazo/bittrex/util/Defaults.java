/*
 * Declares a callback for status codes and sign-in events, plus a package-private flag.
 */
package com.brilazo.bittrex.util;

public class Defaults {
    static boolean debugEnabled = true;

    public interface StatusListener {
        void onStatus(int code, String message);
        void onSignedIn();
    }




}
