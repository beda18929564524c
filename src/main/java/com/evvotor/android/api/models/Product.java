/*
 * Product id with its price and currency, both kept as strings.
 */
package com.evvotor.android.api.models;

public class Product {
    public String google_product_id;
    public String price;
    public String currency;
}
