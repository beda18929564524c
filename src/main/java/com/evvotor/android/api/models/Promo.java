/*
 * Two strings: a promo value and a normal tariff banner.
 */
package com.evvotor.android.api.models;

public class Promo {
    public String promo;
    public String normal_tariff_banner;
}
