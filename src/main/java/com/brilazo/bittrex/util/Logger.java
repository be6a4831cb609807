/*
 * The log method takes a tag and a message and does nothing with them.
 */
package com.brilazo.bittrex.util;

public class Logger {

    public static void log(String tag, String msg) {
    }
}
