/*
 * Adds current and maximum user storage times to the inherited success flag.
 */
package com.evvotor.android.api.models;

public class SuccessfulAnswerWithTime extends SuccessfulAnswer {

    public long user_storage_time;

    public long max_user_storage_time;
}
