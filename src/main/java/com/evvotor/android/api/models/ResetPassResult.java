/*
 * Outcome of a password reset: result and confirmation flags, a password and send result.
 */
package com.evvotor.android.api.models;

public class ResetPassResult {
    public boolean result;
    public String password;
    public boolean need_confirm;
    public String send_result;
}
