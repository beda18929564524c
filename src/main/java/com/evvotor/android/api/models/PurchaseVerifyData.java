/*
 * Bundles purchase data, its signature and a product list, fixed at construction and exposed only
 * through getters.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class PurchaseVerifyData {

    private String purchase_data;
    private String data_signature;
    private List<Product> products;

    /**
     * Stores the given references as they are, nulls included; the product list is not copied.
     */
    public PurchaseVerifyData(String purchaseData, String dataSignature, List<Product> products) {
        this.purchase_data = purchaseData;
        this.data_signature = dataSignature;
        this.products = products;
    }


    public String getPurchase_data() {
        return purchase_data;
    }

    public String getData_signature() {
        return data_signature;
    }

    public List<Product> getProducts() {
        return products;
    }
}
