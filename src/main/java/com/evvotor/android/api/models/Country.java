/*
 * Describes a country with localized names, a phone code and several boolean flags.
 */
package com.evvotor.android.api.models;

public class Country {
    public int id;
    public String name;
    public String name_ru;
    public String name_en;
    public String name_code;
    public int phone_code;
    public int phone_numbers;
    public boolean current;
    public String link;
    public boolean nemo;
    public boolean amedia;
    public boolean translit_sms;

    /**
     * Fills only name and phone_code; every other field keeps its default.
     */
    public Country(String _name, int _phone_code){
        name = _name;
        phone_code = _phone_code;
    }

    public Country() {

    }
}
