/*
 * Backend stand-in: a small working replacement for the app's .NET server and the plug-in's
 * api/live server, which can't be had. One server answers every *.example host (stubs/hosts maps
 * them to 127.0.0.1): HTTP on port 80, HTTPS on 443 with the certificate the build makes.
 * Requests: ".../IWebService.ashx?method=NAME" or ".../IInfService.ashx?method=NAME" with the body
 * {"ClientInfo":..,"Param":{..}}, and "/api/..." paths. Replies: {"Code":..,"Message":..,"Result":..}.
 * Each group of methods registers its handlers in start(); the data lives in a Store seeded from
 * the JSON files in stubs/server/data; the pictures its records name are in stubs/server/data/files.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend {

    /** One request: the method or path asked, its Param object, its headers and raw body. */
    public static class Request {
        public String method;
        public String path;
        public JSONObject param;
        public JSONObject body;
        public byte[] raw;
        public Map<String, String> query = new HashMap<>();
        public HttpExchange exchange;

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }
    }

    public interface Handler {
        /** Returns the reply; Backend.ok / Backend.fail make the usual ones. */
        Object handle(Request request, Store store) throws Exception;
    }

    private static Backend instance;

    public final Store store;
    private final Map<String, Handler> handlers = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;

    private Backend(Store store) {
        this.store = store;
    }

    /** Starts the server once per process; later calls return the running one. */
    public static synchronized Backend start() {
        if (instance == null) {
            Backend backend = new Backend(Store.load(System.getProperty("backend.data", "stubs/server/data")));
            backend.register();
            backend.servePictures();
            backend.listen();
            instance = backend;
        }
        return instance;
    }

    /** Starts the server if needed and puts the seed data back, as at a first start. */
    public static synchronized Backend reset() {
        Backend backend = start();
        backend.store.replaceWith(Store.load(System.getProperty("backend.data", "stubs/server/data")));
        backend.register();
        return backend;
    }

    /** Registers a handler for an ashx method name (case-insensitive) or an /api/... path. */
    public void on(String name, Handler handler) {
        handlers.put(name.toLowerCase(), handler);
    }

    public static JSONObject ok(Object result) {
        return reply(1, "成功", result);
    }

    public static JSONObject fail(String message) {
        return reply(0, message, null);
    }

    public static JSONObject reply(int code, String message, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("Code", code);
        o.put("Message", message);
        o.put("Result", result);
        return o;
    }

    /** Each group of methods adds its handlers here. */
    private void register() {
        AccountMethods.register(this);
        PushMethods.register(this);
        BusinessMethods.register(this);
        BrowseMethods.register(this);
        LiveMethods.register(this);
    }

    /** The pictures the seed records name (ads, products, certificates), at the paths they give; they never change. */
    private void servePictures() {
        Path files = Paths.get(System.getProperty("backend.data", "stubs/server/data"), "files");
        try (Stream<Path> walk = Files.walk(files)) {
            for (Path file : walk.filter(Files::isRegularFile).collect(Collectors.toList())) {
                byte[] picture = Files.readAllBytes(file);
                on("/" + files.relativize(file).toString().replace('\\', '/'), (request, store) -> picture);
            }
        } catch (IOException e) {
            throw new IllegalStateException("can't read " + files, e);
        }
    }

    private void listen() {
        try {
            // binds where the hosts file (-Djdk.net.hosts.file) sends the *.example names
            InetAddress address = InetAddress.getByName("api.example");
            http = HttpServer.create(new InetSocketAddress(address, Integer.getInteger("backend.http", 80)), 50);
            http.createContext("/", this::serve);
            http.setExecutor(Executors.newFixedThreadPool(4));
            http.start();
            String keystore = System.getProperty("backend.keystore");
            if (keystore != null) {
                KeyStore ks = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(keystore)) {
                    ks.load(in, "changeit".toCharArray());
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(ks, "changeit".toCharArray());
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                https = HttpsServer.create(new InetSocketAddress(address, Integer.getInteger("backend.https", 443)), 50);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                https.createContext("/", this::serve);
                https.setExecutor(Executors.newFixedThreadPool(4));
                https.start();
            }
        } catch (BindException e) {
            System.err.println("backend stand-in: port taken, another server of this process answers");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in can't start", e);
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Object reply;
        try {
            Request request = parse(exchange);
            String key = request.method != null ? request.method : request.path;
            Handler handler = handlers.get(key.toLowerCase());
            if (handler == null) {
                reply = reply(-1, "未知方法: " + key, null);
            } else {
                synchronized (store) {
                    reply = handler.handle(request, store);
                }
            }
        } catch (Exception e) {
            reply = reply(-1, "请求错误: " + e.getMessage(), null);
        }
        byte[] out;
        String type;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
            type = "application/octet-stream";
        } else if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
            type = "text/html; charset=utf-8";
        } else {
            out = JSON.toJSONString(reply).getBytes(StandardCharsets.UTF_8);
            type = "application/json; charset=utf-8";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Request parse(HttpExchange exchange) throws IOException {
        Request r = new Request();
        r.exchange = exchange;
        r.path = exchange.getRequestURI().getPath();
        String q = exchange.getRequestURI().getRawQuery();
        if (q != null) {
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                r.query.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        if (r.path.toLowerCase().endsWith(".ashx")) {
            r.method = r.query.get("method");
            if (r.method == null) {
                throw new IllegalArgumentException("缺少method");
            }
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(buf);
        }
        r.raw = buf.toByteArray();
        String text = new String(r.raw, StandardCharsets.UTF_8).trim();
        if (text.isEmpty() && r.query.containsKey("json")) {
            text = r.query.get("json");
        }
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        boolean json = text.startsWith("{") && (contentType == null || !contentType.startsWith("multipart"));
        r.body = json ? JSON.parseObject(text) : new JSONObject();
        JSONObject param = r.body.getJSONObject("Param");
        r.param = param != null ? param : r.body;
        return r;
    }
}
