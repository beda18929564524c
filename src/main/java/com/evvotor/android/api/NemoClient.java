/*
 * Runs HTTP requests through OkHttp and exposes each one as an RxJava Observable that decodes a
 * JSON-RPC style reply. NemoClient.Builder chooses the application context and whether debugging
 * is on, and debug mode adds LoggingInterceptor to the inner client. call() enqueues the request
 * asynchronously. It then either emits the reply's "result" member as JSON text and completes, or
 * fails with an ApiErrorThrowable built from the "error" member. Unsubscribing cancels the HTTP
 * call. Requests run on the separate okHttpClient instance that getClient() returns, so only that
 * instance's settings and interceptors apply to them.
 */
package com.evvotor.android.api;

import android.content.Context;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.evvotor.android.App;
import com.evvotor.tv.R;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okio.Buffer;

import rx.Observable;
import rx.Subscriber;
import rx.subscriptions.Subscriptions;

public class NemoClient extends OkHttpClient {

    /**
     * Every call() and the optional logging interceptor go through this instance.
     */
    private final OkHttpClient okHttpClient = new OkHttpClient();

    public static final String PATTERN_RFC1123 = "EEE, dd MMM yyyy HH:mm:ss zzz";
    /**
     * Locale.US keeps English day and month names whatever the device locale is, and the static
     * block below fixes the zone to GMT.
     */
    public static final SimpleDateFormat PATTERN_RFC1123_FORMATTER = new SimpleDateFormat(NemoClient.PATTERN_RFC1123, Locale.US);

    static {
        PATTERN_RFC1123_FORMATTER.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    public OkHttpClient getClient() {
        return okHttpClient;
    }

    private final Context context;
    private final boolean debug;

    public static class Builder {

        /**
         * Defaults to App.getContext(), so context() only needs calling to supply a different one.
         */
        private Context context = App.getContext();
        private boolean debug;

        public Builder() {
            // Debug starts as App.isDebug(), and a later debug(false) turns logging off for the
            // client being built.
            debug(App.isDebug());
        }

        public Builder context(Context contextContainer) {
            if (contextContainer == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            // Only the application context is kept, so an Activity passed here is not held by the
            // client.
            this.context = contextContainer.getApplicationContext();
            return this;
        }

        public Builder debug(boolean val) {
            debug = val;
            return this;
        }

        public NemoClient build() {
            return new NemoClient(this);
        }
    }

    private NemoClient(Builder builder) {
        context = builder.context;
        debug = builder.debug;
        // The interceptor is added once, at construction, so a built client's logging cannot be
        // switched afterwards.
        if (debug) {
            okHttpClient.interceptors().add(new LoggingInterceptor());
        }
    }

    @SuppressWarnings("ThrowableResultOfMethodCallIgnored")
    public Observable<String> call(final Request request) {
        return Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(final Subscriber<? super String> sub) {
                // If the subscriber has already unsubscribed, no request is made and nothing is
                // emitted.
                if (!sub.isUnsubscribed()) {
                    // The "nemo" tag goes on a rebuilt copy, and the caller's Request object is
                    // left unchanged.
                    Request r = request.newBuilder()
                            .tag("nemo")
                            .build();
                    Call call = getClient().newCall(r);
                    // Ties the call to the subscription, so unsubscribing cancels the in-flight
                    // request.
                    sub.add(Subscriptions.create(call::cancel));
                    call.enqueue(new Callback() {
                        @Override
                        public void onFailure(final Request request, final IOException e) {
                            // An unresolvable host is reported as "no network": code -1, the
                            // localized network_unavailable text as the error message, no context
                            // and subcode -1. With those values getLocalizedMessage falls back to
                            // that text.
                            if (e instanceof UnknownHostException) {
                                try {
                                    //noinspection ThrowableInstanceNeverThrown
                                    sub.onError(new ApiErrorThrowable(context.getString(R.string.network_unavailable),
                                            ApiErrorThrowable.ERROR_NETWORK_UNAVAILABLE,
                                            context.getString(R.string.network_unavailable), null,
                                            -1, null));
                                } catch (Throwable th) {
                                    // Anything thrown while building or delivering this error is
                                    // printed and not rethrown.
                                    th.printStackTrace();
                                }
                            } else {
                                // Any other IOException reaches the subscriber unchanged.
                                sub.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(final Response response) {
                            JsonObject jsonObject = null;
                            try {
                                // The whole body is read as a string. A body that is not JSON, or
                                // is JSON but not an object (an array, say), throws here and is
                                // passed to onError, and the return stops further handling.
                                String jsonData = response.body().string();
                                JsonParser parser = new JsonParser();
                                JsonElement element = parser.parse(jsonData);
                                jsonObject = element.getAsJsonObject();
                            } catch (Exception e) {
                                sub.onError(e);
                                return;
                            }
                            if (jsonObject != null) {
                                // "result" is checked before "error", so a reply holding both
                                // counts as success. The value is emitted as JSON text: a string
                                // result ok arrives as "\"ok\"" with quotes, an object as its
                                // JSON, and JSON null as "null", leaving parsing to the caller.
                                if (jsonObject.has("result")) {
                                    String strResult = jsonObject.get("result").toString();
                                    sub.onNext(strResult);
                                    sub.onCompleted();
                                } else if (jsonObject.has("error")) {
                                    JsonObject jsonError = jsonObject.get("error").getAsJsonObject();
                                    // Members missing from the error object leave these defaults:
                                    // code 0, message "", subcode 0 and context null.
                                    int errorCode = 0;
                                    String errorMessage = "";
                                    int subcode = 0;
                                    String errorContext = null;
                                    Map<String, String> extras = new HashMap<>();
                                    if (jsonError.has("code")) {
                                        errorCode = jsonError.get("code").getAsInt();
                                    }
                                    if (jsonError.has("message")) {
                                        errorMessage = jsonError.get("message").getAsString();
                                    }
                                    if (jsonError.has("data")) {
                                        JsonElement elData = jsonError.get("data");
                                        // Only an object-valued "data" is examined, and a string
                                        // or array there is ignored.
                                        if (elData.isJsonObject()) {
                                            JsonObject jsonDataObject = elData.getAsJsonObject();
                                            Iterator<Map.Entry<String, JsonElement>> iterator = jsonDataObject.entrySet().iterator();
                                            while (iterator.hasNext()) {
                                                Map.Entry<String, JsonElement> temp = iterator.next();
                                                // For example, data
                                                // {"subcode":3,"context":"auth","field":"login"}
                                                // gives subcode 3, context "auth" and extras field
                                                // -> "\"login\"". Extra values keep their JSON text
                                                // form, quotes included.
                                                if (temp.getKey().equals("subcode")) {
                                                    subcode = temp.getValue().getAsInt();
                                                } else if (temp.getKey().equals("context")) {
                                                    errorContext = temp.getValue().getAsString();
                                                } else {
                                                    extras.put(temp.getKey(), temp.getValue().toString());
                                                }
                                            }
                                        }
                                    }
                                    // The exception message is the whole error object as JSON. The
                                    // separate fields feed getCode() and getLocalizedMessage().
                                    ApiErrorThrowable apiErrorThrowable =
                                            new ApiErrorThrowable(jsonError.toString(),
                                                    errorCode,
                                                    errorMessage,
                                                    errorContext,
                                                    subcode,
                                                    extras);
                                    sub.onError(apiErrorThrowable);
                                } else {
                                    // A reply object with neither member fails with a plain
                                    // Throwable.
                                    sub.onError(new Throwable("response body has no field \"error\" or \"result\""));
                                }
                            } else {
                                sub.onNext(null);
                                sub.onCompleted();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Logs one entry per request, with URL, elapsed time, status code and the bodies the format
     * allows, under the "Network" tag. Only GET, POST, PUT and DELETE are logged; other methods
     * pass through silently.
     */
    public class LoggingInterceptor implements Interceptor {

        private static final String TAG = "Network";
        private static final String F_BREAK = " %n";
        private static final String F_URL = " %s";
        private static final String F_TIME = " in %.1fms";
        private static final String F_RESPONSE = "Code: %d ";
        private static final String F_BODY = "body: %s";

        /**
         * These pieces are joined per method. Each String.format call must pass its arguments in
         * placeholder order: URL, time, request body if present, code, response body if present.
         */
        private static final String F_RESPONSE_WITHOUT_BODY = "RESPONSE: " + F_RESPONSE + F_BREAK;
        private static final String F_RESPONSE_WITH_BODY = "RESPONSE: " + F_RESPONSE + F_BODY + F_BREAK;
        private static final String F_REQUEST_WITHOUT_BODY = "REQUEST: " + F_URL + F_TIME + F_BREAK;
        private static final String F_REQUEST_WITH_BODY = "REQUEST: " + F_URL + F_TIME + F_BODY + F_BREAK;

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            // Only chain.proceed is timed. The body is read after t2, so its download time is not
            // counted.
            long t1 = System.nanoTime();
            Response response = chain.proceed(request);
            long t2 = System.nanoTime();

            String responseBodyString;
            MediaType mediaType = null;

            if (response.body() != null) {
                mediaType = response.body().contentType();
                // string() reads the entire body into memory and consumes it.
                responseBodyString = response.body().string();
            } else {
                responseBodyString = null;
            }
            // Nanoseconds to milliseconds, e.g. 12,345,678 ns prints as "12.3ms" through %.1f.
            double time = (t2 - t1) / 1e6d;

            switch (request.method()) {
                case "GET":
                    // GET sends no request body, so only the response body is formatted. A null
                    // response body prints as "null".
                    App.log(TAG, String.format("GET " + F_REQUEST_WITHOUT_BODY + F_RESPONSE_WITH_BODY, request.url(), time, response.code(), stringifyResponseBody(responseBodyString)));
                    break;
                case "POST":
                    App.log(TAG, String.format("POST " + F_REQUEST_WITH_BODY + F_RESPONSE_WITH_BODY, request.url(), time, stringifyRequestBody(request), response.code(), stringifyResponseBody(responseBodyString)));
                    break;
                case "PUT":
                    App.log(TAG, String.format("PUT " + F_REQUEST_WITH_BODY + F_RESPONSE_WITH_BODY, request.url(), time, stringifyRequestBody(request), response.code(), stringifyResponseBody(responseBodyString)));
                    break;
                case "DELETE":
                    // DELETE logs neither body, only the URL, time and status code.
                    App.log(TAG, String.format("DELETE " + F_REQUEST_WITHOUT_BODY + F_RESPONSE_WITHOUT_BODY, request.url(), time, response.code()));
                    break;
            }
            // the body was consumed above, so hand a fresh copy downstream
            if (response.body() != null) {
                // The body is rebuilt from the saved string with the original media type. With a
                // null media type, OkHttp encodes the string as UTF-8.
                ResponseBody responseBody = com.squareup.okhttp.ResponseBody.create(mediaType, responseBodyString);
                response = response.newBuilder().body(responseBody).build();
            }
            return response;
        }

        private String stringifyRequestBody(Request request) {
            String result;
            try {
                // The body is written into an in-memory Buffer and read back as UTF-8. An
                // IOException while writing shows "did not work" in the log instead of the body.
                final Request copy = request.newBuilder().build();
                final Buffer buffer = new Buffer();
                copy.body().writeTo(buffer);
                result = buffer.readUtf8();
            } catch (final IOException e) {
                result = "did not work";
            }
            return result;
        }

        /**
         * Returns the body unchanged; this is the one place to alter how response bodies appear in
         * the log.
         */
        public String stringifyResponseBody(String responseBody) {
            return responseBody;
        }
    }
}
