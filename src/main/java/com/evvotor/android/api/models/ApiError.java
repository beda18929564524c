/*
 * Holds an error's code, message and full text as three strings.
 */
package com.evvotor.android.api.models;

public class ApiError {
    public String code;
    public String message;
    public String fullText;
}
