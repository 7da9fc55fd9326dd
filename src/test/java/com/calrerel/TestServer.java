package com.calrerel;

import com.calrerel.stubserver.NovelServer;

/**
 * Starts the server replacement once per test run on a free loopback port and points the app's
 * setting (novel.host / novel.port, read by http.Msgs when it loads) at it. Call from @BeforeClass.
 */
public final class TestServer {
    private static NovelServer server;

    private TestServer() {
    }

    public static synchronized int start() throws java.io.IOException {
        if (server == null) {
            server = NovelServer.start(0);
            System.setProperty("novel.host", "127.0.0.1");
            System.setProperty("novel.port", String.valueOf(server.getPort()));
        }
        return server.getPort();
    }
}
