/*
 * Builds JSON-RPC 2.0 request bodies for OkHttp. A Builder gathers the method name and named
 * parameters. build() serializes the parameter map with Gson to a string, parses that string back
 * into a JSON tree and places it under "params" next to "jsonrpc" and "method". For example:
 * {"jsonrpc":"2.0","method":"user.get","params":{"id":5}}, sent with the UTF-8 JSON media type.
 */
package com.evvotor.android.api;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.evvotor.android.App;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.util.HashMap;

public class NemoBody {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private final String method;
    private final String params;

    private NemoBody(Builder builder) {
        method = builder.method;
        if (builder.params == null) {
            params = null;
        } else {
            Gson gson = new Gson();
            // Gson writes the map as a JSON object string, e.g. {"id":5}. build() later re-parses
            // that string.
            params = gson.toJson(builder.params);
        }
    }

    public static class Builder {

        private String method;
        /**
         * The map starts empty, so a request with no parameters still serializes to "{}" and
         * build() emits "params":{}.
         */
        private HashMap params = new HashMap<String, Object>();

        public Builder(String method) {
            // A null or empty method name is rejected when the builder is created, so build()
            // always has a method.
            if (method == null || TextUtils.equals("", method)) {
                throw new IllegalArgumentException("Method must not be null.");
            }
            this.method = method;
        }

        public Builder param(String key, Object value) {
            if (key != null) {
                // A repeated key overwrites the earlier value, and the displaced value is only
                // logged. A null key is skipped and only logged, and chaining continues in both
                // cases.
                Object temp = params.put(key, value);
                if (temp != null) {
                    App.log(getClass().getSimpleName(), "Param with key = " + key + "; is replaced with value = " + temp.toString() + ";");
                }
            } else {
                App.log(getClass().getSimpleName(), "Param with incorrect key = " + key + "; value = " + (value == null ? value : value.toString()) + "; is not added to request");
            }
            return this;
        }

        public RequestBody build() {
            NemoBody nemoBody = new NemoBody(this);
            JsonObject jsonParent = new JsonObject();
            jsonParent.addProperty("jsonrpc", "2.0");
            jsonParent.addProperty("method", nemoBody.method);
            if (nemoBody.params.length() > 0) {
                JsonParser parser = new JsonParser();
                try {
                    // If the stored string cannot be parsed, the failure is logged and the body is
                    // sent without "params".
                    JsonElement element = parser.parse(nemoBody.params);
                    jsonParent.add("params", element);
                } catch (JsonParseException e) {
                    App.log(e);
                }
            }
            return RequestBody.create(JSON, jsonParent.toString());
        }
    }
}
