// Part of the stand-in for the app's API gateway server (not the real server).
// Serves GET /rest/api3.do (the gateway envelope), /images/<name>, the web container's files
// /web/<path> (see WebApps), the analytics config /ut/config, and /rest/bigPipe.do and /multi_dns_resolve (see SdkServices) on 127.0.0.1.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BackendServer {

    /** The port used when the app's api3_base_url names none. */
    public static final int DEFAULT_PORT = 8090;

    private static final Pattern BASE_URL_PORT =
            Pattern.compile("name=\"api3_base_url\"\\s*>\\s*https?://[^:/<]+:(\\d+)");

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final Path images;

    private BackendServer(HttpServer http, ExecutorService pool, Api api, Path images) {
        this.http = http;
        this.pool = pool;
        this.api = api;
        this.images = images;
    }

    /**
     * Starts a server on 127.0.0.1 at the port (0 = a free one), with the data of the system property
     * backend.data (default stubs/server/data.json), the images of backend.images (default
     * stubs/server/images) and the web container's files of backend.web (default stubs/server/web),
     * all relative to the working directory.
     */
    public static BackendServer start(int port) throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/server/data.json"));
        Path images = Paths.get(System.getProperty("backend.images", "stubs/server/images"));
        final WebApps web = WebApps.load(Paths.get(System.getProperty("backend.web", "stubs/server/web")));
        Store store = Store.load(data);
        Api api = new Api(store, web);
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        ExecutorService pool = Executors.newFixedThreadPool(4, new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        final BackendServer server = new BackendServer(http, pool, api, images);
        http.createContext("/rest/api3.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handleApi(exchange);
            }
        });
        final SdkServices sdk = new SdkServices(api, store, server.baseUrl(), server.port());
        http.createContext("/rest/bigPipe.do", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                sdk.handleBigPipe(exchange);
            }
        });
        http.createContext("/multi_dns_resolve", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                sdk.handleDns(exchange);
            }
        });
        http.createContext("/ut/config", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handleUtConfig(exchange, store.root.path("utConfig"));
            }
        });
        http.createContext("/images/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                server.handleImage(exchange);
            }
        });
        http.createContext("/web/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                web.handle(exchange);
            }
        });
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 404, "text/plain;charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
            }
        });
        http.setExecutor(pool);
        http.start();
        return server;
    }

    /** Starts a server at the port unless something already answers there; then returns null. */
    public static BackendServer startUnlessRunning(int port) throws IOException {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 500);
            return null;
        } catch (IOException nobodyThere) {
            return start(port);
        }
    }

    /** The port of the app's api3_base_url in src/main/res/values/strings.xml, else DEFAULT_PORT. */
    public static int configuredPort() {
        try {
            byte[] xml = Files.readAllBytes(Paths.get("src/main/res/values/strings.xml"));
            Matcher m = BASE_URL_PORT.matcher(new String(xml, StandardCharsets.UTF_8));
            return m.find() ? Integer.parseInt(m.group(1)) : DEFAULT_PORT;
        } catch (IOException e) {
            return DEFAULT_PORT;
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The base of the URLs this server answers with, e.g. http://127.0.0.1:8090. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs a server until the process ends; an argument gives the port. */
    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : configuredPort();
        BackendServer server = start(port);
        System.out.println("Backend stand-in listening on " + server.baseUrl() + "/rest/api3.do");
        Thread.currentThread().join();
    }

    private void handleApi(HttpExchange exchange) throws IOException {
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        if ("POST".equalsIgnoreCase(exchange.getRequestMethod())) {
            params.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        }
        String apiName = params.containsKey("api") ? params.get("api") : "";
        String v = params.containsKey("v") ? params.get("v") : "*";
        String body = api.answer(apiName, v, params.get("data"), params.get("sid")).toString();
        send(exchange, 200, "application/json;charset=UTF-8",
                body.replace("{base}", baseUrl()).getBytes(StandardCharsets.UTF_8));
    }

    /** For a test whose payment the pay stand-in let end paid: the unpaid orders of these trades ("a;b") are paid. */
    public boolean paid(String tradeNos) {
        return api.paid(tradeNos);
    }

    /**
     * The analytics SDK's config: POST cf={"<name>":{"t":N},..} (what the client keeps) answers
     * {"data":{"<name>":{"t":N,"content":..},..}} from data.json's utConfig, with content "gc_304" for
     * an entry the client already has at the same t.
     */
    private void handleUtConfig(HttpExchange exchange, JsonNode config) throws IOException {
        String cf = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).get("cf");
        JsonNode kept;
        try {
            kept = Api.JSON.readTree(cf == null || cf.isEmpty() ? "{}" : cf);
        } catch (IOException e) {
            kept = Api.JSON.createObjectNode();
        }
        ObjectNode answer = Api.JSON.createObjectNode();
        ObjectNode data = answer.putObject("data");
        Iterator<Map.Entry<String, JsonNode>> entries = config.fields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            long t = entry.getValue().path("t").asLong();
            ObjectNode out = data.putObject(entry.getKey()).put("t", t);
            if (kept.path(entry.getKey()).path("t").asLong(-1) == t) {
                out.put("content", "gc_304");
            } else {
                out.set("content", entry.getValue().path("content"));
            }
        }
        send(exchange, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves images/<name>; a suffix after the extension such as _120x120.jpg, _q90.jpg or _.webp is dropped. */
    private void handleImage(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring("/images/".length());
        int dot = name.indexOf('.');
        int cut = dot < 0 ? -1 : name.indexOf('_', dot);
        name = cut < 0 ? name : name.substring(0, cut);
        Path file = images.resolve(name).normalize();
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain;charset=UTF-8", "no such image".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = name.endsWith(".png") ? "image/png" : "image/jpeg";
        byte[] body = Files.readAllBytes(file);
        // A download that goes on from byte N asks "Range: bytes=N-": the rest comes as 206.
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher from = Pattern.compile("bytes=(\\d{1,9})-").matcher(range == null ? "" : range.trim());
        if (from.matches() && Integer.parseInt(from.group(1)) < body.length) {
            int start = Integer.parseInt(from.group(1));
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
            send(exchange, 206, type, Arrays.copyOfRange(body, start, body.length));
            return;
        }
        send(exchange, 200, type, body);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(status, head ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    static Map<String, String> parseForm(String raw) throws UnsupportedEncodingException {
        Map<String, String> params = new HashMap<String, String>();
        if (raw == null || raw.isEmpty()) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        for (int n = in.read(chunk); n > 0; n = in.read(chunk)) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
