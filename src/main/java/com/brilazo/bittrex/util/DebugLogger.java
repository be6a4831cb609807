/*
 * The log method takes a tag and a message and does nothing with them.
 */
package com.brilazo.bittrex.util;

public class DebugLogger {
    static boolean enabled = false;
    public static void log(String tag, String msgs) {
    }

}
