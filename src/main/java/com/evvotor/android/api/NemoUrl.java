/*
 * Builds API endpoint URLs. Each URL combines the server base, taken from a system property or the
 * default, with fixed query parameters for app version, app name and plugin, plus an optional
 * authkey.
 */
package com.evvotor.android.api;

import android.text.TextUtils;

import com.evvotor.android.App;
import com.squareup.okhttp.HttpUrl;

public class NemoUrl {

    public static final String SHEME = "https";

    /**
     * Chosen once, when the class loads: the TV app type gives "android_tv" and any other type
     * gives the tablet name.
     */
    public static final String APP_NAME = (App.appType == App.AppType.TV) ? "android_tv" : "android_tablet_10_xhi_tv";
    public static final String VERSION = "3";
    public static final String HOST = "service.example";

    /**
     * The server's scheme, host and port come from the system property "nemo.url"; the default is
     * https://service.example/.
     */
    static HttpUrl server() {
        return HttpUrl.parse(System.getProperty("nemo.url", SHEME + "://" + HOST + "/"));
    }

    public static final String AUTH_KEY = "demo";

    public static class Builder {

        private String plugin;
        private String authKey;

        public Builder(String plugin) {
            // Only the empty string is rejected here.
            if (TextUtils.equals("", plugin)) {
                throw new IllegalArgumentException("Plugin must not be null.");
            }
            this.plugin = plugin;
        }

        public Builder authKey(String val) {
            this.authKey = val;
            return this;
        }

        public HttpUrl build() {
            HttpUrl.Builder builder = server().newBuilder()
                    .addQueryParameter("app_version", VERSION)
                    .addQueryParameter("app_name", APP_NAME)
                    .addQueryParameter("p", plugin);
            // A null or empty key omits the parameter. For example, plugin "user" with key "k" in
            // the TV app gives the query app_version=3&app_name=android_tv&p=user&authkey=k.
            if (authKey != null && !TextUtils.equals("", authKey)) {
                builder.addQueryParameter("authkey", authKey);
            }
            return builder.build();
        }

        /**
         * Same as build(), except app_name is always "android_tv", whatever the app type.
         */
        public HttpUrl buildWithTvAppName() {
            HttpUrl.Builder builder = server().newBuilder()
                    .addQueryParameter("app_version", VERSION)
                    .addQueryParameter("app_name", "android_tv")
                    .addQueryParameter("p", plugin);
            if (authKey != null && !TextUtils.equals("", authKey)) {
                builder.addQueryParameter("authkey", authKey);
            }
            return builder.build();
        }

    }

}
