/*
 * Operation outcome with an ok flag, amount, payment-needed flag and transaction id.
 */
package com.evvotor.android.api.models;

public class Result {
    public boolean ok;
    public float amount;
    public boolean need_to_pay;
    public long transaction_id;
}
