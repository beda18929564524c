/*
 * One package line within a payment: name, id, sums and a validity window.
 */
package com.evvotor.android.api.models;

public class PaymentTransactionDetail {
    public String tarif_name;
    public int tarif_id;
    public float eur_payment_sum;
    public String payment_sum;
    public long valid_from;
    public long valid_before;
}
