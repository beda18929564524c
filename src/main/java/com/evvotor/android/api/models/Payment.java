/*
 * Record of one payment: a string sum and a euro float with its rate, card or phone details kept
 * as strings, and per-package transaction details.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class Payment {
    public long id;
    public int payment_type;
    public String payment_sum;
    public float eur_payment_sum;
    public long complete_ts;
    public String payment_type_name;
    public String country_code;
    public String pm_phone_number;
    public String pm_card_number;
    public String pm_card_type;
    public String pm_is_3ds;
    public String in_app_descr;
    public boolean is_autopayment;
    public boolean is_auto_payment;
    public float eur_rate;
    public List<PaymentTransactionDetail> transaction_details;
}
