/*
 * Plain data holder pairing a name, price and description with Packages entries, payment type
 * strings and a nested one-string Assets.
 */
package com.evvotor.android.api.models;

import java.util.List;

public class Actions {

    public List<Packages> tarifs;
    public List<String> payment_types;
    public String name;
    public float price;
    public String description;
    public boolean auto_active;
    public long id;
    public Assets assets;

    public static class Assets {
        public String activated;
    }
}
