// Part of the stand-in for the app's API gateway server (not the real server).
// Holds the data read from data.json and what the server keeps in memory: sessions,
// auto-login tokens, carts, orders and device ids.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Store {

    /** One dish line of an order. */
    static final class OrderLine {
        String title;
        long priceCents;
        int num;
    }

    /** An order a user made; status 1 unpaid, 2 waiting for the seller, 12 delivered, 20 closed. */
    static final class Order {
        String id;
        String userId;
        String shopId;
        List<OrderLine> lines = new ArrayList<OrderLine>();
        long itemsCents;
        long carriageCents;
        long createTime;
        long deliveryTime;
        int status;
        int payType;
        String who;
        String tell;
        String addr;
        String alipayStreamId;

        long totalCents() {
            return itemsCents + carriageCents;
        }
    }

    final JsonNode root;
    final long loadTime = System.currentTimeMillis();
    final List<JsonNode> shops = new ArrayList<JsonNode>();
    private final Map<String, JsonNode> shopById = new HashMap<String, JsonNode>();
    private final Map<String, JsonNode> accountByName = new HashMap<String, JsonNode>();
    private final Map<String, JsonNode> accountByUserId = new HashMap<String, JsonNode>();

    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> tokens = new HashMap<String, String>();
    private final Map<String, String> deviceIds = new HashMap<String, String>();
    final Map<String, String> carts = new HashMap<String, String>();
    final List<Order> orders = new ArrayList<Order>();
    private long nextOrderId = 880000001L;
    private final SecureRandom random = new SecureRandom();

    private Store(JsonNode root) {
        this.root = root;
        for (JsonNode shop : root.path("shops")) {
            shops.add(shop);
            shopById.put(shop.path("takeoutShopId").asText(), shop);
            shopById.put(shop.path("storeId").asText(), shop);
        }
        for (JsonNode account : root.path("accounts")) {
            accountByName.put(account.path("account").asText(), account);
            accountByUserId.put(account.path("userId").asText(), account);
        }
    }

    static Store load(Path dataFile) throws IOException {
        return new Store(new ObjectMapper().readTree(Files.readAllBytes(dataFile)));
    }

    /** A shop by its takeout shop id or its store id, or null. */
    JsonNode shop(String id) {
        return shopById.get(id);
    }

    JsonNode account(String name) {
        return accountByName.get(name);
    }

    JsonNode user(String userId) {
        return userId == null ? null : accountByUserId.get(userId);
    }

    /** A user's address by id, or null. */
    JsonNode address(JsonNode user, String addressId) {
        for (JsonNode address : user.path("addresses")) {
            if (address.path("id").asText().equals(addressId)) {
                return address;
            }
        }
        return null;
    }

    /** The user of a live session, or null. */
    JsonNode userBySid(String sid) {
        return sid == null || sid.isEmpty() ? null : user(sessions.get(sid));
    }

    String newSession(String userId) {
        String sid = randomHex(16);
        sessions.put(sid, userId);
        return sid;
    }

    String newToken(String userId) {
        String token = "tk" + randomHex(12);
        tokens.put(token, userId);
        return token;
    }

    String userIdByToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** The device id issued for a device, the same one every time for the same device. */
    String deviceId(String deviceGlobalId) {
        String id = deviceIds.get(deviceGlobalId);
        if (id == null) {
            id = "dev" + randomHex(12);
            deviceIds.put(deviceGlobalId, id);
        }
        return id;
    }

    String nextOrderId() {
        return String.valueOf(nextOrderId++);
    }

    Order order(String orderId) {
        for (Order order : orders) {
            if (order.id.equals(orderId)) {
                return order;
            }
        }
        return null;
    }

    /** The user's orders, newest first. */
    List<Order> ordersOf(String userId) {
        List<Order> mine = new ArrayList<Order>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            if (orders.get(i).userId.equals(userId)) {
                mine.add(orders.get(i));
            }
        }
        return mine;
    }

    /** How many dishes were ordered from a shop so far. */
    int orderedCount(String shopId) {
        int count = 0;
        for (Order order : orders) {
            if (order.shopId.equals(shopId)) {
                for (OrderLine line : order.lines) {
                    count += line.num;
                }
            }
        }
        return count;
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }
}
