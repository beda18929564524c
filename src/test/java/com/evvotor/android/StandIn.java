package com.evvotor.android;

import com.evvotor.stub.NemoStubServer;

/**
 * Starts the stand-in Nemo server (stubs/java/com/evvotor/stub) once per class loader on a free port
 * of 127.0.0.1 and points the app at it through the "nemo.url" setting that NemoUrl reads.
 */
public class StandIn {

    private static NemoStubServer server;

    public static synchronized NemoStubServer start() {
        if (server == null) {
            server = NemoStubServer.start(0);
        }
        System.setProperty("nemo.url", server.url());
        return server;
    }
}
