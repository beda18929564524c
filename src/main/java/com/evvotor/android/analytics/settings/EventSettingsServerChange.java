/*
 * Records a level-1 analytics event of type "settings_server_change". The constructor hands the
 * type and level to StatEvent, then keeps the server before and after the change as a pair of
 * strings in one immutable Params object.
 */
package com.evvotor.android.analytics.settings;

import com.evvotor.android.analytics.StatEvent;

/**
 * Изменение сервера
 */
public class EventSettingsServerChange extends StatEvent {

    private static final String TYPE = "settings_server_change";
    private static final int LEVEL = 1;
    private final Params params;

    public EventSettingsServerChange(String oldServer, String newServer) {
        super(TYPE, LEVEL);
        this.params = new Params(oldServer, newServer);
    }

    class Params {

        private final String old_server;
        private final String new_server;

        public Params(String oldServer, String newServer) {
            old_server = oldServer;
            // Both values are stored as given, with no check that they differ.
            new_server = newServer;
        }

    }

}
