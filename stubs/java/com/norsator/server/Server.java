/**
 * Not part of the app: the replacement of the app's server, written from the app's callers (the
 * real one can't be had). The JDK's HTTP server and fastjson; state in memory, fresh from
 * stubs/data/seed.json on each start(). The paths are those of UrlConstance (api/..., about.html,
 * agreement.html, geocoder/v2/), plus for people and tests:
 * <ul>
 * <li>GET /outbox?mobile=M : the last verification code sent to M, plain text (also printed on the console);</li>
 * <li>GET /operator/approve?mobile=M : the operator approves M's identity (certif "Y");</li>
 * <li>POST /operator/release (multipart: version, file package) : the operator publishes a new version,
 * whose package api/update then offers at files/norsator-VERSION.apk;</li>
 * <li>GET /files/NAME : uploaded and seed pictures; /banner/ID.html, /share/cargo|route/ID.html : pages.</li>
 * </ul>
 * Run: java -Dnorsator.port=8090 -cp CLASSES:fastjson.jar com.norsator.server.Server
 */
package com.norsator.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Server {

    private final HttpServer http;
    private final ExecutorService pool;
    private volatile Api api;

    private Server(HttpServer http, ExecutorService pool, Api api) {
        this.http = http;
        this.pool = pool;
        this.api = api;
    }

    /** Starts a server with the seed's state; port 0 takes a free port. */
    public static Server start(int port) {
        final Api api = new Api(Store.load());
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("can't listen on port " + port, e);
        }
        ExecutorService pool = Executors.newCachedThreadPool();
        final Server server = new Server(http, pool, api);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                server.handle(exchange);
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** Back to the seed's state, as a fresh start would be, on the same port. */
    public void reset() {
        api = new Api(Store.load());
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) {
        Server server = start(Integer.parseInt(System.getProperty("norsator.port", "8090")));
        System.out.println("norsator server: http://localhost:" + server.getPort() + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Req req = Req.read(exchange);
            reply = api.handle(req);
        } catch (Exception e) {
            e.printStackTrace();
            reply = Reply.text(500, "server error: " + e);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply.body);
            out.close();
        }
        exchange.close();
    }

    /** An uploaded file of a multipart body. */
    static final class Upload {
        final String fileName;
        final String type;
        final byte[] bytes;

        Upload(String fileName, String type, byte[] bytes) {
            this.fileName = fileName;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** A request: query string and body parameters together, files of a multipart body apart. */
    static final class Req {
        String method;
        String path;
        String base;    // http://host:port/ as the client called it, for the URLs in replies
        final Map<String, List<String>> params = new HashMap<String, List<String>>();
        final Map<String, List<Upload>> files = new HashMap<String, List<Upload>>();

        /** The first value, or "" when absent. */
        String get(String name) {
            List<String> v = params.get(name);
            return v == null || v.isEmpty() || v.get(0) == null ? "" : v.get(0);
        }

        List<Upload> files(String name) {
            List<Upload> v = files.get(name);
            return v == null ? Collections.<Upload>emptyList() : v;
        }

        Upload file(String name) {
            List<Upload> v = files(name);
            return v.isEmpty() ? null : v.get(0);
        }

        void add(String name, String value) {
            List<String> v = params.get(name);
            if (v == null) {
                v = new ArrayList<String>();
                params.put(name, v);
            }
            v.add(value);
        }

        static Req read(HttpExchange ex) throws IOException {
            Req r = new Req();
            r.method = ex.getRequestMethod().toUpperCase();
            r.path = ex.getRequestURI().getRawPath();
            try {
                r.path = URLDecoder.decode(r.path.replace("+", "%2B"), "UTF-8");
            } catch (IllegalArgumentException ignored) {
                // keep the raw path
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "localhost:" + ex.getLocalAddress().getPort()) + "/";
            r.parseUrlEncoded(ex.getRequestURI().getRawQuery());
            byte[] body = Store.readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (body.length > 0) {
                if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                    r.parseMultipart(body, boundary(type));
                } else {
                    r.parseUrlEncoded(new String(body, Store.UTF8));
                }
            }
            return r;
        }

        private void parseUrlEncoded(String s) throws UnsupportedEncodingException {
            if (s == null || s.isEmpty()) {
                return;
            }
            for (String pair : s.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                add(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }

        private static String boundary(String contentType) {
            Matcher m = Pattern.compile("boundary=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            if (!m.find()) {
                throw new IllegalArgumentException("multipart without boundary");
            }
            return m.group(2) != null ? m.group(2) : m.group(1);
        }

        private static final Pattern NAME = Pattern.compile("(?:^|;)\\s*name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
        private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);

        /** multipart/form-data: text parts become parameters, parts with a file name become files. */
        private void parseMultipart(byte[] body, String boundary) {
            byte[] delim = ("--" + boundary).getBytes(Store.UTF8);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0) {
                int start = pos + delim.length;
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;  // 结束
                }
                start = skipLineEnd(body, start);
                int next = indexOf(body, delim, start);
                if (next < 0) {
                    break;
                }
                int end = next;
                if (end >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n') {
                    end -= 2;
                } else if (end >= 1 && body[end - 1] == '\n') {
                    end -= 1;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(Store.UTF8), start);
                int contentStart = headerEnd + 4;
                if (headerEnd < 0 || headerEnd > end) {
                    headerEnd = indexOf(body, "\n\n".getBytes(Store.UTF8), start);
                    contentStart = headerEnd + 2;
                }
                if (headerEnd >= 0 && headerEnd <= end) {
                    part(new String(body, start, headerEnd - start, Store.UTF8),
                            Arrays.copyOfRange(body, Math.min(contentStart, end), end));
                }
                pos = next;
            }
        }

        private void part(String headers, byte[] content) {
            String disposition = null;
            String type = null;
            for (String line : headers.split("\r?\n")) {
                int colon = line.indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String key = line.substring(0, colon).trim().toLowerCase();
                if (key.equals("content-disposition")) {
                    disposition = line.substring(colon + 1).trim();
                } else if (key.equals("content-type")) {
                    type = line.substring(colon + 1).trim();
                }
            }
            if (disposition == null) {
                return;
            }
            Matcher name = NAME.matcher(disposition);
            if (!name.find()) {
                return;
            }
            Matcher fileName = FILENAME.matcher(disposition);
            if (fileName.find()) {
                if (content.length == 0) {
                    return;     // 没选文件
                }
                List<Upload> v = files.get(name.group(1));
                if (v == null) {
                    v = new ArrayList<Upload>();
                    files.put(name.group(1), v);
                }
                v.add(new Upload(fileName.group(1), type, content));
            } else {
                add(name.group(1), new String(content, Store.UTF8));
            }
        }

        private static int skipLineEnd(byte[] b, int i) {
            if (i < b.length && b[i] == '\r') {
                i++;
            }
            if (i < b.length && b[i] == '\n') {
                i++;
            }
            return i;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Reply json(Object o) {
            return new Reply(200, "application/json;charset=UTF-8",
                    JSON.toJSONString(o, SerializerFeature.DisableCircularReferenceDetect).getBytes(Store.UTF8));
        }

        static Reply text(int status, String text) {
            return new Reply(status, "text/plain;charset=UTF-8", text.getBytes(Store.UTF8));
        }

        static Reply html(String html) {
            return new Reply(200, "text/html;charset=UTF-8", html.getBytes(Store.UTF8));
        }
    }
}
