/*
 * Wraps a single analytics identifier string in one public field.
 */
package com.evvotor.android.api.models;

public class AnalyticsId {
    public String analytics_id;
}
