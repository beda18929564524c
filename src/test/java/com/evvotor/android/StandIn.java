package com.evvotor.android;

import com.evvotor.stub.NemoStubServer;

import java.io.IOException;
import java.net.ServerSocket;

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

    /** Points the app at a free port of 127.0.0.1 where nothing listens; start() points it back. */
    public static void noServer() throws IOException {
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("nemo.url", "http://127.0.0.1:" + closed.getLocalPort() + "/");
        }
    }
}
