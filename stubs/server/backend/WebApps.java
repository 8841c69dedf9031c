// Part of the stand-in for the app's API gateway server (not the real server).
// The hybrid web container's side: its gateway APIs (cache rule, module rules, web-app update
// info) computed from web/windvane.json and the web apps under web/apps/, and the files of web/ at
// /web/ (a test page and its resources with ETag, Last-Modified and Cache-Control, answering
// conditional requests with 304; /web/apps/<name>.zip is the zip of the folder web/apps/<name>).
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

final class WebApps {

    private static final Pattern APP_NAME = Pattern.compile("[A-Za-z0-9_-]+");
    /** The time stamp of every zip entry, so that a folder always zips to the same bytes. */
    private static final long ZIP_ENTRY_TIME = 1704067200000L;

    private final Path dir;
    private final JsonNode config;
    private final int maxAge;

    private WebApps(Path dir, JsonNode config, int maxAge) {
        this.dir = dir;
        this.config = config;
        this.maxAge = maxAge;
    }

    /**
     * Reads dir/windvane.json. Files are served with Cache-Control max-age of the system property
     * backend.web.maxAge (seconds, default 300).
     */
    static WebApps load(Path dir) throws IOException {
        JsonNode config = Api.JSON.readTree(Files.readAllBytes(dir.resolve("windvane.json")));
        return new WebApps(dir, config, Integer.getInteger("backend.web.maxAge", 300));
    }

    // ---- gateway APIs

    /** mtop.taobao.windvane.getCacheRule: lock, log, alidomain and urlcache of windvane.json. */
    ObjectNode cacheRule() {
        return config.path("cacheRule").deepCopy();
    }

    /** com.taobao.windvane.waplugin: the rule (t, rt, pk, res) of the module named f. */
    ObjectNode moduleRule(ObjectNode in) throws Api.Fail {
        String module = in.path("f").asText("");
        if (module.isEmpty()) {
            throw new Api.Fail("FAIL_PARAM_INVALID", "缺少 f");
        }
        JsonNode rule = config.path("modules").path(module);
        if (!rule.isObject()) {
            throw new Api.Fail("FAIL_MODULE_NOT_FOUND", "组件不存在: " + module);
        }
        return rule.deepCopy();
    }

    /**
     * mtop.taobao.windvane.nativeapp: the current version of the web app appName (its app.config)
     * and where to download it.
     */
    ObjectNode nativeApp(ObjectNode in) throws Api.Fail {
        String name = in.path("appName").asText("");
        Path app = appFolder(name);
        if (app == null) {
            throw new Api.Fail("FAIL_APP_NOT_FOUND", "应用不存在: " + name);
        }
        JsonNode appConfig;
        try {
            appConfig = Api.JSON.readTree(Files.readAllBytes(app.resolve("app.config")));
        } catch (IOException e) {
            throw new Api.Fail("FAIL_SYS_ERROR", "应用配置不可读: " + name);
        }
        ObjectNode out = Api.JSON.createObjectNode();
        out.put("name", appConfig.path("name").asText(name));
        out.put("seqId", appConfig.path("seqId").asInt());
        out.put("version", appConfig.path("version").asText());
        out.put("host", appConfig.path("host").asText());
        out.put("osv", appConfig.path("osv").asText());
        out.put("downloadurl", "{base}/web/apps/" + name + ".zip");
        out.put("time", appConfig.path("time").asText());
        return out;
    }

    /** The folder of a web app, or null when there is no such app. */
    private Path appFolder(String name) {
        if (!APP_NAME.matcher(name).matches()) {
            return null;
        }
        Path app = dir.resolve("apps").resolve(name);
        return Files.isRegularFile(app.resolve("app.config")) ? app : null;
    }

    // ---- files

    void handle(HttpExchange exchange) throws IOException {
        String rel = exchange.getRequestURI().getPath().substring("/web/".length());
        byte[] body;
        String type;
        long modified;
        if (rel.startsWith("apps/") && rel.endsWith(".zip")) {
            Path app = appFolder(rel.substring("apps/".length(), rel.length() - ".zip".length()));
            if (app == null) {
                notFound(exchange);
                return;
            }
            body = zip(app);
            type = "application/zip";
            modified = lastModified(app);
        } else {
            Path file = dir.resolve(rel).normalize();
            if (rel.isEmpty() || !file.startsWith(dir.normalize()) || !Files.isRegularFile(file)) {
                notFound(exchange);
                return;
            }
            body = Files.readAllBytes(file);
            type = contentType(file.getFileName().toString());
            modified = Files.getLastModifiedTime(file).toMillis();
        }
        String etag = "\"" + sha1(body).substring(0, 16) + "\"";
        String lastModified = DateTimeFormatter.RFC_1123_DATE_TIME.format(
                ZonedDateTime.ofInstant(Instant.ofEpochMilli(modified), ZoneOffset.UTC));
        exchange.getResponseHeaders().set("ETag", etag);
        exchange.getResponseHeaders().set("Last-Modified", lastModified);
        exchange.getResponseHeaders().set("Cache-Control", "max-age=" + maxAge);
        if (notModified(exchange, etag, modified)) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        boolean head = "HEAD".equalsIgnoreCase(exchange.getRequestMethod());
        exchange.sendResponseHeaders(200, head ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        if (!head) {
            out.write(body);
        }
        out.close();
    }

    /** If-None-Match decides when given; otherwise If-Modified-Since (to the second). */
    private static boolean notModified(HttpExchange exchange, String etag, long modified) {
        String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
        if (ifNoneMatch != null) {
            for (String tag : ifNoneMatch.split(",")) {
                if (tag.trim().equals(etag) || tag.trim().equals("*")) {
                    return true;
                }
            }
            return false;
        }
        String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
        if (ifModifiedSince != null) {
            try {
                long since = ZonedDateTime.parse(ifModifiedSince.trim(), DateTimeFormatter.RFC_1123_DATE_TIME)
                        .toInstant().toEpochMilli();
                return modified / 1000 <= since / 1000;
            } catch (DateTimeParseException e) {
                return false;
            }
        }
        return false;
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        byte[] body = "not found".getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/plain;charset=UTF-8");
        exchange.sendResponseHeaders(404, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String contentType(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
        switch (ext) {
            case "html":
            case "htm":
                return "text/html;charset=UTF-8";
            case "js":
                return "application/javascript;charset=UTF-8";
            case "css":
                return "text/css;charset=UTF-8";
            case "json":
            case "config":
                return "application/json;charset=UTF-8";
            case "png":
                return "image/png";
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            default:
                return "application/octet-stream";
        }
    }

    /** The files of a folder as a zip, paths relative to the folder, in name order. */
    private static byte[] zip(Path folder) throws IOException {
        List<Path> files = new ArrayList<Path>();
        try (Stream<Path> walk = Files.walk(folder)) {
            walk.filter(Files::isRegularFile).forEach(files::add);
        }
        Collections.sort(files);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(buffer)) {
            for (Path file : files) {
                ZipEntry entry = new ZipEntry(folder.relativize(file).toString().replace('\\', '/'));
                entry.setTime(ZIP_ENTRY_TIME);
                zip.putNextEntry(entry);
                zip.write(Files.readAllBytes(file));
                zip.closeEntry();
            }
        }
        return buffer.toByteArray();
    }

    /** The newest modification time of the files of a folder. */
    private static long lastModified(Path folder) throws IOException {
        long newest = 0;
        try (Stream<Path> walk = Files.walk(folder)) {
            for (Path file : (Iterable<Path>) walk::iterator) {
                newest = Math.max(newest, Files.getLastModifiedTime(file).toMillis());
            }
        }
        return newest;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
