/*
 * Callback for setting a running flag and signalling a reset.
 */
package com.brilazo.bittrex.callback;

public interface StatusListener {

    void setRunning(boolean running);

    void onReset();

}
