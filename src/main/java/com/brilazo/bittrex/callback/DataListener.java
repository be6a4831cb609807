/*
 * Callback contract for reporting when data work starts, when it fails with a message, and when it
 * stops.
 */
package com.brilazo.bittrex.callback;

public interface DataListener {

    void onStart();

    void onError(String msg);

    void onStop();

}
