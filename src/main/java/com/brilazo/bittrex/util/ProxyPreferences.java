/*
 * Stores and reads one selected proxy, as host and port, in the "proxy_store" preferences.
 * getSelectedProxy rebuilds a ProxyNode only from values written by saveSelectedProxy.
 */
package com.brilazo.bittrex.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.brilazo.bittrex.entiy.ProxyNode;

public class ProxyPreferences {

    public static ProxyNode getSelectedProxy(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("proxy_store", Context.MODE_PRIVATE);
        ProxyNode proxyNode = null;
        String selectProxyHost = preferences.getString("select_proxy_host", "");
        int selectProxyPort = preferences.getInt("select_proxy_port", 0);

        // An empty host or a port of 0 or less, including the defaults when nothing has been
        // saved, gives null instead of a node.
        if (!TextUtils.isEmpty(selectProxyHost) && selectProxyPort > 0) {
            proxyNode = new ProxyNode();
            proxyNode.setIp(selectProxyHost);
            proxyNode.setPort(selectProxyPort);
        }
        return proxyNode;
    }

    public static void saveSelectedProxy(Context context, String host, int port) {
        SharedPreferences sp = context.getSharedPreferences("proxy_store", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("select_proxy_host", host);
        editor.putInt("select_proxy_port", port);
        // commit writes synchronously on the calling thread and its success result is ignored.
        editor.commit();
    }
}
