/*
 * Checks HttpClient against a JDK HttpServer bound to an ephemeral loopback port, and against a
 * port with nothing listening. Handler records the single callback HttpClient makes on OkHttp's
 * thread, and its latch lets the test thread wait up to ten seconds for it.
 */
package com.calrerel.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HttpClientTest {

    /** Collects what HttpClient hands back on its OkHttp thread. */
    static class Handler implements HTTPResponseHandler {
        /**
         * A count of one: whichever of the four callbacks runs first releases the waiting test.
         */
        final CountDownLatch done = new CountDownLatch(1);
        /**
         * Written on the callback thread and read by the test after await returns.
         */
        volatile String result;
        volatile String failure;

        public void handleResult(String str) { result = str; done.countDown(); }
        public void connectError() { failure = "connectError"; done.countDown(); }
        public void timeoutException() { failure = "timeout"; done.countDown(); }
        public void unKnown() { failure = "unKnown"; done.countDown(); }
    }

    @Test
    public void formPostReachesServerAndBodyComesBack() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Echo endpoint: reads the body until read returns 0 or less, then replies with the
        // method, a space and the URL-decoded body, so encoded characters come back readable.
        server.createContext("/app/echo", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
            String reply = exchange.getRequestMethod() + " " + URLDecoder.decode(body.toString("UTF-8"), "UTF-8");
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The content length is the exact byte count of the UTF-8 reply.
            exchange.sendResponseHeaders(200, out.length);
            exchange.getResponseBody().write(out);
            exchange.close();
        });
        server.start();
        try {
            Handler handler = new Handler();
            // Host, port and a path without a leading slash, then alternating name and value
            // arguments.
            new HttpClient(handler).okHttpPost("127.0.0.1", server.getAddress().getPort(), "app/echo",
                    "phone", "13800000000", "password", "密码", "code", "1234");
            assertTrue(handler.done.await(10, TimeUnit.SECONDS));
            // The pairs must arrive in argument order, joined with "&", and the non-ASCII value
            // must survive the encoding and decoding round trip.
            assertEquals("POST phone=13800000000&password=密码&code=1234", handler.result);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void closedPortEndsInConnectError() throws Exception {
        int port;
        // Binding port 0 and then closing the socket yields a local port with nothing listening,
        // so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Handler handler = new Handler();
        // The query string is passed with its leading "?".
        new HttpClient(handler).okHttpGet("127.0.0.1", port, "app/list", "?page=1");
        assertTrue(handler.done.await(10, TimeUnit.SECONDS));
        assertEquals("connectError", handler.failure);
    }
}
