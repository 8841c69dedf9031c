// Part of the stand-in for the app's API gateway server (not the real server).
// GET /rest/bigPipe.do?apis=[{api,v,data,sign[,ecode]},...]: runs each listed API like /rest/api3.do
// and streams the answers, one JSON object a line: each API's own envelope {api,v,ret,data} as soon
// as it is ready, then the outer envelope {ret} without "api".
// POST /multi_dns_resolve (HTTP-DNS), body: host names one a line; answers
// {"dns":[{"host":h,"ips":[{"ip":..,"spdy":0}],"ttl":N}],"port":P}. A name listed in data.json's
// "dns.hosts" (or under a listed ".suffix") gets the listed addresses; any other name is resolved on
// this machine; a name that does not resolve gets no "ips".
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

final class SdkServices {

    private final Api api;
    private final JsonNode dns;
    private final String base;
    private final int port;

    SdkServices(Api api, Store store, String base, int port) {
        this.api = api;
        this.dns = store.root.path("dns");
        this.base = base;
        this.port = port;
    }

    void handleBigPipe(HttpExchange exchange) throws IOException {
        Map<String, String> params = BackendServer.parseForm(exchange.getRequestURI().getRawQuery());
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, 0);
        try (OutputStream out = exchange.getResponseBody()) {
            JsonNode apis;
            try {
                apis = Api.JSON.readTree(params.containsKey("apis") ? params.get("apis") : "");
            } catch (IOException e) {
                apis = null;
            }
            String ret = "SUCCESS::调用成功";
            if (apis == null || !apis.isArray() || apis.size() == 0) {
                ret = "FAIL_BIGPIPE_PARAM::apis 不是非空的 JSON 数组";
            } else {
                for (JsonNode entry : apis) {
                    JsonNode data = entry.path("data");
                    String dataText = data.isTextual() ? data.asText() : data.isObject() ? data.toString() : null;
                    ObjectNode part = api.answer(entry.path("api").asText(""), entry.path("v").asText("*"), dataText,
                            params.get("sid"));
                    writeLine(out, part.toString().replace("{base}", base));
                }
            }
            ObjectNode outer = Api.JSON.createObjectNode();
            outer.putArray("ret").add(ret);
            writeLine(out, outer.toString());
        }
    }

    void handleDns(HttpExchange exchange) throws IOException {
        String body = new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        ObjectNode answer = Api.JSON.createObjectNode();
        ArrayNode list = answer.putArray("dns");
        for (String line : body.split("\n")) {
            String host = line.trim();
            if (host.isEmpty()) {
                continue;
            }
            ObjectNode entry = list.addObject().put("host", host);
            ArrayNode ips = entry.putArray("ips");
            for (String ip : resolve(host)) {
                ips.addObject().put("ip", ip).put("spdy", 0);
            }
            entry.put("ttl", dns.path("ttl").asInt(600));
        }
        answer.put("port", port);
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private List<String> resolve(String host) {
        List<String> ips = new ArrayList<String>();
        JsonNode listed = dns.path("hosts").get(host);
        for (Iterator<String> names = dns.path("hosts").fieldNames(); listed == null && names.hasNext();) {
            String name = names.next();
            if (name.startsWith(".") && host.endsWith(name)) {
                listed = dns.path("hosts").get(name);
            }
        }
        if (listed != null) {
            for (JsonNode ip : listed) {
                ips.add(ip.asText());
            }
            return ips;
        }
        try {
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (address instanceof Inet4Address && !ips.contains(address.getHostAddress())) {
                    ips.add(address.getHostAddress());
                }
            }
        } catch (UnknownHostException e) {
            // answered with no addresses
        }
        return ips;
    }

    private static void writeLine(OutputStream out, String json) throws IOException {
        out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
