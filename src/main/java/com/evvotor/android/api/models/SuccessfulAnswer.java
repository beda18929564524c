/*
 * Single boolean reporting whether a request succeeded.
 */
package com.evvotor.android.api.models;

public class SuccessfulAnswer {
    public boolean successful;
}
