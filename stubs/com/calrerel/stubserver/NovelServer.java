/*
 * A plain stand-in for the app's book server (the real one can't be reached here), written from the
 * app's calls: it answers every endpoint the app posts to, in the JSON the app parses, from its own
 * small data set (stubs/server-data, read from the classpath under /server-data/), and serves the
 * cover, banner and avatar images under the paths the app builds. JDK HTTP server + Gson, state in
 * memory, listening on 127.0.0.1 only.
 */
package com.calrerel.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NovelServer {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /** One endpoint: turns the request into the whole JSON reply. */
    interface Endpoint {
        JsonObject answer(Request request);
    }

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Accounts accounts;
    private final Object lock = new Object();

    private NovelServer(int port) throws IOException {
        Library library = new Library();
        accounts = new Accounts(library.data());
        Comments comments = new Comments(library, accounts);
        // book lists and texts
        endpoints.put("app/one", library::today);
        endpoints.put("app/two", library::popularity);
        endpoints.put("app/three", library::newest);
        endpoints.put("app/four", library::hotRecommend);
        endpoints.put("app/five", library::hotSearch);
        endpoints.put("app/six", library::finished);
        endpoints.put("app/seven", library::shelfRecommend);
        endpoints.put("app/sort", library::byIds);
        endpoints.put("app/ArticleHot", library::searchHot);
        endpoints.put("app/Article", library::search);
        endpoints.put("app/SimilarBooks", library::similar);
        endpoints.put("app/likes", library::sameType);
        endpoints.put("app/Articletop", library::rankings);
        endpoints.put("app/toplist", library::ranking);
        endpoints.put("app/ArticleType", library::categories);
        endpoints.put("app/PubEdition", library::published);
        endpoints.put("app/ArticleCatalog", library::catalog);
        endpoints.put("app/ArticleContent", library::content);
        endpoints.put("pc/Banner", library::banners);
        // accounts
        endpoints.put("app/Sms", accounts::smsCode);
        endpoints.put("app/register", accounts::register);
        endpoints.put("app/userLogin", accounts::passwordLogin);
        endpoints.put("app/userSmsLogin", accounts::smsLogin);
        endpoints.put("app/RandomNumber", accounts::randomCode);
        endpoints.put("app/Personal", accounts::personal);
        endpoints.put("app/Personalupdate", accounts::personalUpdate);
        endpoints.put("pc/pic", accounts::uploadHead);
        endpoints.put("app/UserFeedback", accounts::feedback);
        endpoints.put("app/BookShelfins", accounts::shelfAdd);
        endpoints.put("app/BookShelflistdel", accounts::shelfDelete);
        // comments
        endpoints.put("app/UserCommelist", comments::list);
        endpoints.put("app/UserCommeins", comments::add);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "novel-server");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static NovelServer start(int port) throws IOException {
        NovelServer novelServer = new NovelServer(port);
        novelServer.server.start();
        return novelServer;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        NovelServer novelServer = start(port);
        System.out.println("NovelServer listening on http://127.0.0.1:" + novelServer.getPort()
                + "/ (run the app with -Dnovel.host=127.0.0.1 -Dnovel.port=" + novelServer.getPort() + ")");
        new CountDownLatch(1).await();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getRawPath();
            String key = path.startsWith("/") ? path.substring(1) : path;
            Endpoint endpoint = endpoints.get(key);
            if (endpoint != null) {
                Request request = Request.read(exchange);
                JsonObject reply;
                synchronized (lock) {
                    reply = endpoint.answer(request);
                }
                send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
            } else if ("GET".equals(exchange.getRequestMethod()) && !path.contains("..")) {
                byte[] file = file(path);
                if (file == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, contentType(path), file);
                }
            } else {
                send(exchange, 404, "application/json; charset=utf-8",
                        GSON.toJson(reply(404, JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    GSON.toJson(reply(500, JsonNull.INSTANCE)).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** An uploaded file first, else a file of the data set under /server-data/www. */
    private byte[] file(String path) throws IOException {
        synchronized (lock) {
            byte[] upload = accounts.upload(path.substring(1));
            if (upload != null) return upload;
        }
        InputStream in = NovelServer.class.getResourceAsStream("/server-data/www" + path);
        if (in == null) return null;
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".jpg") || p.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    static JsonObject reply(int state, JsonElement data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        reply.add("data", data == null ? JsonNull.INSTANCE : data);
        return reply;
    }

    static JsonObject reply(int state, String data) {
        JsonObject reply = new JsonObject();
        reply.addProperty("state", state);
        reply.addProperty("data", data);
        return reply;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** The form fields (query string, url-encoded body or multipart parts) and uploaded files. */
    static class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value.trim();
        }

        boolean has(String name) {
            return !param(name).isEmpty();
        }

        int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(param(name));
            } catch (NumberFormatException e) {
                return fallback;
            }
        }

        static Request read(HttpExchange exchange) throws IOException {
            Request request = new Request();
            request.parseForm(exchange.getRequestURI().getRawQuery());
            byte[] body = readAll(exchange.getRequestBody());
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                int b = type.indexOf("boundary=");
                if (b >= 0) {
                    String boundary = type.substring(b + 9).replace("\"", "");
                    int semicolon = boundary.indexOf(';');
                    if (semicolon >= 0) boundary = boundary.substring(0, semicolon);
                    request.parseMultipart(body, boundary.trim());
                }
            } else if (body.length > 0) {
                request.parseForm(new String(body, StandardCharsets.UTF_8));
            }
            return request;
        }

        private void parseForm(String form) throws UnsupportedEncodingException {
            if (form == null || form.isEmpty()) return;
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                if (!name.isEmpty()) params.put(name, value);
            }
        }

        private void parseMultipart(byte[] body, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int start = indexOf(body, delimiter, 0);
            while (start >= 0) {
                int headerStart = start + delimiter.length + 2; // skip CRLF after the delimiter
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
                if (headerEnd < 0) return;
                int next = indexOf(body, delimiter, headerEnd + 4);
                if (next < 0) return;
                String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
                int dataStart = headerEnd + 4;
                int dataEnd = next - 2; // CRLF before the next delimiter
                String name = attribute(headers, "name");
                if (name != null && dataEnd >= dataStart) {
                    byte[] data = new byte[dataEnd - dataStart];
                    System.arraycopy(body, dataStart, data, 0, data.length);
                    if (attribute(headers, "filename") != null) files.put(name, data);
                    else params.put(name, new String(data, StandardCharsets.UTF_8));
                }
                start = next;
            }
        }

        private static String attribute(String headers, String key) {
            Matcher matcher = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(headers);
            return matcher.find() ? matcher.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) continue outer;
                }
                return i;
            }
            return -1;
        }
    }
}
