/*
 * Couples a delivery server's numeric id with its display name.
 */
package com.evvotor.android.api.models;

public class DeliveryServer {
    public String ui_name;
    public int delivery_server_id;
}
