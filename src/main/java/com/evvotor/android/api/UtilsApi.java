/*
 * Groups shared API constants: header names, account storage keys, login field names and stream
 * quality levels. It also holds an atomic counter that hands out request ids.
 */
package com.evvotor.android.api;

import java.util.concurrent.atomic.AtomicInteger;

public enum UtilsApi {
    /**
     * An enum with no constants cannot be instantiated, so UtilsApi serves only as a holder of
     * static members.
     */
    ;

    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_TYPE_JSON = "application/json; charset=utf-8";

    public static final String AUTH_TYPE = "auth_type";
    public static final String AUTHKEY = "account_auth_key";
    public static final String TOKEN = "account_auth_token";
    public static final String ANALYTICS_ID = "account_analytics_id";

    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";

    public enum QualityTypes {

        AUTO("auto", "Автоматическое"),
        LOW("low", "Низкое"),
        MEDIUM("medium", "Среднее"),
        HIGH("high", "Высокое");

        /**
         * server_name holds the lowercase identifier such as "auto"; name holds the matching
         * Russian label.
         */
        private String server_name;
        private String name;

        QualityTypes(String _server_name, String _name) {
            this.server_name = _server_name;
            this.name = _name;
        }

        public String getServerName() {
            return server_name;
        }

        public String getName() {
            return name;
        }

    }

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * The compare-and-set loop returns the current value and stores value + 1. If another thread
     * changes the counter between get and compareAndSet, the loop retries. Ids go 1, 2, 3 and so
     * on, and after Integer.MAX_VALUE the next stored value wraps to Integer.MIN_VALUE.
     */
    public static int generateRequestId() {
        for (; ; ) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
