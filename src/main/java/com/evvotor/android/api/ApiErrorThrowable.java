/*
 * Carries a failed API call's code, message, context, subcode and extra key-value data, and turns
 * them into user-facing text by looking up an Android string resource. The ERROR_ constants name
 * codes that callers can compare with getCode(); ERROR_NETWORK_UNAVAILABLE is the client-side code
 * NemoClient uses when the host cannot be resolved.
 */
package com.evvotor.android.api;

import com.evvotor.android.App;

import java.util.HashMap;
import java.util.Map;

public class ApiErrorThrowable extends java.lang.Exception {

    public static final int ERROR_NETWORK_UNAVAILABLE = -1;

    public static final int ERROR_WRONG_PASSWORD = -32114;
    public static final int ERROR_NO_SUCH_USER = -32107;
    public static final int ERROR_TOO_SHORT_PASSWORD = -32602;
    public static final int ERROR_AUTH_KEY_IS_BLOCKED = -32128;
    public static final int ERROR_AUTH_KEY_IS_EXPIRED = -32125;
    public static final int ERROR_PHONE_IN_USE = -32144;

    private int code;
    private String errorMessage;
    private String errorContext;
    private int subcode;
    private Map<String, String> extras;

    public ApiErrorThrowable(String message, int code, String errorMessage, String errorContext, int subcode, Map<String, String> extras) {
        super(message);
        this.code = code;
        this.errorMessage = errorMessage;
        this.errorContext = errorContext;
        this.subcode = subcode;
        // A null extras map is replaced with an empty HashMap, so getExtras() never returns null.
        if (extras != null) {
            this.extras = extras;
        } else {
            this.extras = new HashMap<>();
        }
    }

    @Override
    public String getLocalizedMessage() {
        String errorCodeString;

        // The resource name is context_subcode when both are present, e.g. "auth" and 3 give
        // "auth_3". A subcode of 0 or below, such as the -1 used for network errors, falls back to
        // the message.
        if ((errorContext != null) && (subcode > 0)) {
            errorCodeString = errorContext + "_" + subcode;
        } else {
            // Spaces become underscores and the remaining non-word characters are dropped, so
            // "Wrong password!" looks up "Wrong_password".
            errorCodeString = errorMessage.replaceAll(" ", "_").replaceAll("\\W", "");
        }

        App app = App.getInstance();
        String pkgName = app.getPackageName();
        int resId = app.getResources().getIdentifier(errorCodeString, "string", pkgName);
        String result;
        // getIdentifier returns 0 when no string resource has that name, and the raw server
        // message is returned instead.
        if (resId != 0) {
            result = app.getString(resId);
        } else {
            result = errorMessage;
        }
        return result;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getErrorContext() {
        return errorContext;
    }

    public int getSubcode() {
        return subcode;
    }

    public Map<String, String> getExtras() {
        return extras;
    }
}
