/*
 * Records a registration as a StatEvent of type auth_register at level 1. The constructor passes
 * the login and three device strings straight into a nested Params holder without checking them.
 */
package com.evvotor.android.analytics.auth;

import com.evvotor.android.analytics.StatEvent;

public class EventAuthRegister extends StatEvent {

    private final static String TYPE = "auth_register";
    private final static int    LEVEL = 1;

    class Params
    {
        private final String login;
        private final String device_id;
        private final String device_type;
        private final String device_model;

        /**
         * The arguments are stored as given and in the same order, so a null value stays null in
         * the event.
         */
        public Params(String login, String deviceId, String deviceType, String deviceModel) {
            this.login = login;
            device_id = deviceId;
            device_type = deviceType;
            device_model = deviceModel;
        }
    }
    private final Params params;

    public EventAuthRegister(String login, String deviceId, String deviceType, String deviceModel)
    {
        super(TYPE, LEVEL);
        this.params = new Params(login, deviceId, deviceType, deviceModel);
    }

}
