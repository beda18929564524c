/*
 * Holds the four payment fields shared by the payment attempt, completion and failure events, each
 * of which wraps one instance in its own Params.
 */
package com.evvotor.android.analytics.payment;

public class Params
{
    final String client_app;
    final String server_method;
    final String sum;
    final String currency;

    public Params(String client_app, String server_method, String sum, String currency)
    {
        this.client_app = client_app;
        this.server_method = server_method;
        this.sum = sum;
        this.currency = currency;
    }
}
