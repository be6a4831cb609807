/*
 * Keeps one shared OkHttpClient behind a lazily created singleton and sends asynchronous GET
 * requests through it. Every client it builds has 15-second connect, read and write timeouts, plus
 * an interceptor that adds User-Agent, version and Cookie headers; the cookie is read from
 * PreferenceUtils at request time. configureProxy swaps in a new client, with or without an HTTP
 * proxy. get and getWithTag enqueue on whichever client is current, and cancelByTag cancels
 * matching calls on that client only.
 */
package com.brilazo.bittrex.support;

import android.content.Context;
import android.text.TextUtils;

import com.brilazo.bittrex.util.Constants;
import com.brilazo.bittrex.util.FormatUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpManager {
    static HttpManager instance;
    private Context context;
    private String proxyHost;
    private int proxyPort;

    private OkHttpClient client;
    private String appVersion;

    /**
     * Keeps only the application context, so an Activity passed in is not retained; once the
     * instance exists, later arguments are ignored.
     */
    public static HttpManager getInstance(Context applicationContext) {
        if (instance == null) {
            instance = new HttpManager(applicationContext.getApplicationContext());
        }
        return instance;
    }

    private HttpManager(Context context) {
        this.context = context;
        // The version name is captured once and reused by the interceptor for the User-Agent
        // suffix and the version header.
        this.appVersion = FormatUtils.getVersionName(this.context);
        client = new OkHttpClient()
                .newBuilder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Chain chain) throws IOException {
                        // Reading cookies per request means a value stored with
                        // PreferenceUtils.saveCookies applies to the next call without rebuilding
                        // the client.
                        String cookie = PreferenceUtils.getCookies(HttpManager.this.context);
                        boolean useDefaultUA = false;
                        // Exact host match: requests to these two hosts get Constants.userAgent,
                        // while subdomains and every other host get the fixed browser-style string
                        // with the app version appended.
                        if (chain.request().url().host().equals("yunbi.com") ||
                                chain.request().url().host().equals("plugin.sosobtc.com")) {
                            useDefaultUA = true;
                        }
                        // addHeader appends, so a request that already carries one of these
                        // headers is sent with both values.
                        return chain.proceed(chain.request()
                                .newBuilder()
                                .addHeader("User-Agent", useDefaultUA ? Constants.userAgent : "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/538.369 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36 yunbi/" + appVersion)
                                .addHeader("version", appVersion)
                                .addHeader("Cookie", cookie)
                                .build());
                    }
                })
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Replaces the context, version and client; calls already enqueued keep running on the old
     * client, so a later cancelByTag cannot reach them. Unlike getInstance, the context is stored
     * as given.
     */
    public void configureProxy(Context context, String proxyHost, int proxyPort) {
        this.context = context;
        this.appVersion = FormatUtils.getVersionName(this.context);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;

        // A null or empty host means no proxy, and the port is then ignored. Either branch builds
        // the same timeouts and interceptor as the constructor.
        if (!TextUtils.isEmpty(this.proxyHost)) {
            client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .proxy(createProxy(this.proxyHost, this.proxyPort))
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            String cookie = PreferenceUtils.getCookies(HttpManager.this.context);
                            boolean useDefaultUA = false;
                            if (chain.request().url().host().equals("yunbi.com") ||
                                    chain.request().url().host().equals("plugin.sosobtc.com")) {
                                useDefaultUA = true;
                            }
                            return chain.proceed(chain.request()
                                    .newBuilder()
                                    .addHeader("User-Agent", useDefaultUA ? Constants.userAgent : "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/538.369 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36 yunbi/" + appVersion)
                                    .addHeader("version", appVersion)
                                    .addHeader("Cookie", cookie)
                                    .build());
                        }
                    })
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        } else {
            client = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public Response intercept(Chain chain) throws IOException {
                            String cookie = PreferenceUtils.getCookies(HttpManager.this.context);
                            boolean useDefaultUA = false;
                            if (chain.request().url().host().equals("yunbi.com") ||
                                    chain.request().url().host().equals("plugin.sosobtc.com")) {
                                useDefaultUA = true;
                            }
                            return chain.proceed(chain.request()
                                    .newBuilder()
                                    .addHeader("User-Agent", useDefaultUA ? Constants.userAgent : "Mozilla/5.0 (Windows NT 6.1; Win64; x64) AppleWebKit/538.369 (KHTML, like Gecko) Chrome/59.0.3071.115 Safari/537.36 yunbi/" + appVersion)
                                    .addHeader("version", appVersion)
                                    .addHeader("Cookie", cookie)
                                    .build());
                        }
                    })
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .build();
        }
    }

    /**
     * createUnresolved skips a DNS lookup here; OkHttp resolves the proxy host when it connects.
     */
    public Proxy createProxy(String host, int port) {
        return new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    /**
     * The callback runs on OkHttp's dispatcher thread, not the main thread, so UI work inside it
     * must be posted back.
     */
    public void get(String url, Callback callback) {
        if (client != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            client.newCall(request).enqueue(callback);
        }
    }

    /**
     * The tag is what cancelByTag matches against, using equals.
     */
    public void getWithTag(Object tag, String url, Callback callback) {
        if (client != null) {
            Request request = new Request.Builder()
                    .url(url)
                    .tag(tag)
                    .build();
            client.newCall(request).enqueue(callback);
        }
    }

    public OkHttpClient getClient() {
        return client;
    }

    public void cancelByTag(Object tag) {
        // Walks waiting calls and then in-flight ones; a cancelled call reports through its
        // callback's onFailure.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (call.request().tag().equals(tag))
                call.cancel();
        }
    }

    public static void onRequest(Request request) {
    }
}
