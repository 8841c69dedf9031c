// Part of the stand-in for the app's API gateway server (not the real server).
// Answers each gateway API from data.json and the server's state; nothing is canned.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Api {

    static final ObjectMapper JSON = new ObjectMapper();

    private static final int ONLINE = 1600;
    private static final int CASH = 1670;
    private static final int SOLD_OUT_FLAG = 1 << 9;
    private static final int LEAD_MINUTES = 30;
    private static final int SLOT_MINUTES = 30;
    private static final String[] DAY_NAMES = {"今天", "明天", "后天"};
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM-dd");
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    /** A failed call; it is answered as ret "CODE::message". */
    static final class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        Fail(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** One line of a priced cart. */
    private static final class Line {
        String key;
        String itemId;
        String skuId = "";
        String name = "已下架菜品";
        String skuName = "";
        String catName = "";
        String pic = "";
        long price;
        long ori;
        int qty;
        int allowed;
        int limit;
        boolean valid;
        boolean soldOut;
    }

    /** API name to version; "" accepts any version. */
    private static final Map<String, String> VERSIONS = new HashMap<String, String>();
    private static final Set<String> NEED_SESSION = new HashSet<String>(Arrays.asList(
            "mtop.life.diandian.optionCart", "mtop.life.diandian.getWaimaiOrderListForBuyer",
            "mtop.life.diandian.getTcOrderDetail", "mtop.life.diandian.closeOrder",
            "mtop.life.diandian.getUserAddressByUserId"));

    static {
        for (String api : Arrays.asList("takeoutShopCategoryList", "takeoutStoreList", "optionCart",
                "getWaimaiOrderListForBuyer", "getTcOrderDetail", "closeOrder", "getUserAddressByUserId",
                "deliveryDate", "deliveryTime")) {
            VERSIONS.put("mtop.life.diandian." + api, "1.0");
        }
        VERSIONS.put("mtop.life.diandian.getDetailItems", "3.0");
        VERSIONS.put("mtop.life.diandian.getActsInfo", "2.0");
        VERSIONS.put("mtop.dd.client.switcher", "1.0");
        VERSIONS.put("mtop.sys.newDeviceId", "");
        VERSIONS.put("mtop.user.login", "");
        VERSIONS.put("mtop.user.autoLogin", "");
        VERSIONS.put("mtop.taobao.windvane.getCacheRule", "1.0");
        VERSIONS.put("com.taobao.windvane.waplugin", "1.0");
        VERSIONS.put("mtop.taobao.windvane.nativeapp", "1.0");
    }

    private final Store store;
    private final WebApps web;

    Api(Store store, WebApps web) {
        this.store = store;
        this.web = web;
        for (JsonNode account : store.root.path("accounts")) {
            for (JsonNode seed : account.path("orders")) {
                seedOrder(account, seed);
            }
        }
    }

    /** The whole answer envelope {api, v, ret, data} of one call. */
    synchronized ObjectNode answer(String api, String v, String dataText, String sid) {
        ObjectNode envelope = JSON.createObjectNode();
        envelope.put("api", api);
        envelope.put("v", v);
        ArrayNode ret = envelope.putArray("ret");
        ObjectNode data;
        try {
            data = call(api, v, parseData(dataText), sid);
            ret.add("SUCCESS::调用成功");
        } catch (Fail f) {
            ret.add(f.code + "::" + f.getMessage());
            data = JSON.createObjectNode();
        } catch (RuntimeException e) {
            ret.add("FAIL_SYS_ERROR::" + e);
            data = JSON.createObjectNode();
        }
        envelope.set("data", data);
        return envelope;
    }

    private ObjectNode call(String api, String v, ObjectNode in, String sid) throws Fail {
        String version = VERSIONS.get(api);
        if (version == null || !(version.isEmpty() || version.equals(v) || "*".equals(v))) {
            throw new Fail("FAIL_API_NOT_FOUND", "API不存在: " + api + " " + v);
        }
        JsonNode user = store.userBySid(sid);
        if (user == null) {
            user = store.userBySid(text(in, "sid"));
        }
        if (user == null && NEED_SESSION.contains(api)) {
            throw new Fail("ERR_SID_INVALID", "登录已失效，请重新登录");
        }
        switch (api) {
            case "mtop.life.diandian.takeoutShopCategoryList":
                return categories();
            case "mtop.life.diandian.takeoutStoreList":
                return storeList(in);
            case "mtop.life.diandian.getDetailItems":
                return detailItems(in);
            case "mtop.life.diandian.optionCart":
                return optionCart(in, user);
            case "mtop.life.diandian.getWaimaiOrderListForBuyer":
                return orderList(in, user);
            case "mtop.life.diandian.getTcOrderDetail":
                return orderDetail(in, user);
            case "mtop.life.diandian.closeOrder":
                return closeOrder(in, user);
            case "mtop.life.diandian.getUserAddressByUserId":
                return addresses(user);
            case "mtop.life.diandian.deliveryDate":
                return deliveryDate(in);
            case "mtop.life.diandian.deliveryTime":
                return deliveryTime(in);
            case "mtop.life.diandian.getActsInfo":
                return banners(in);
            case "mtop.dd.client.switcher":
                return store.root.path("switcher").deepCopy();
            case "mtop.sys.newDeviceId":
                return newDeviceId(in);
            case "mtop.user.login":
                return login(in);
            case "mtop.user.autoLogin":
                return autoLogin(in);
            case "mtop.taobao.windvane.getCacheRule":
                return web.cacheRule();
            case "com.taobao.windvane.waplugin":
                return web.moduleRule(in);
            case "mtop.taobao.windvane.nativeapp":
                return web.nativeApp(in);
            default:
                throw new Fail("FAIL_API_NOT_FOUND", "API不存在: " + api);
        }
    }

    // ---- shops and menus

    private ObjectNode categories() {
        ObjectNode out = JSON.createObjectNode();
        ArrayNode list = out.putArray("storeList");
        for (JsonNode category : store.root.path("categories")) {
            list.addObject().put("cateId", category.path("cateId").asInt())
                    .put("cateName", category.path("cateName").asText());
        }
        out.put("totalCount", list.size());
        return out;
    }

    private ObjectNode storeList(ObjectNode in) throws Fail {
        String city = text(in, "city");
        int taste = intOf(in, "taste", 0);
        final double x = doubleOf(in, "x");
        final double y = doubleOf(in, "y");
        JsonNode visitor = null;
        for (JsonNode account : store.root.path("accounts")) {
            if (!text(in, "nick").isEmpty() && account.path("nick").asText().equals(text(in, "nick"))) {
                visitor = account;
            }
        }
        List<JsonNode> found = new ArrayList<JsonNode>();
        for (JsonNode shop : store.shops) {
            boolean inCity = city.isEmpty() || city.equals(shop.path("city").asText());
            boolean ofTaste = taste == 0;
            for (JsonNode category : shop.path("categories")) {
                ofTaste |= category.asInt() == taste;
            }
            if (inCity && ofTaste) {
                found.add(shop);
            }
        }
        if (x != 0 || y != 0) {
            Collections.sort(found, new Comparator<JsonNode>() {
                public int compare(JsonNode a, JsonNode b) {
                    return Double.compare(distance(a, x, y), distance(b, x, y));
                }
            });
        }
        ObjectNode out = JSON.createObjectNode();
        ArrayNode list = out.putArray("storeList");
        List<JsonNode> page = page(found, in);
        for (JsonNode shop : page) {
            list.add(shopSummary(shop, x, y, visitor));
        }
        out.put("totalCount", found.size());
        return out;
    }

    private ObjectNode shopSummary(JsonNode shop, double x, double y, JsonNode visitor) {
        String id = shop.path("takeoutShopId").asText();
        JsonNode cheapest = null;
        long priceSum = 0;
        int dishes = 0;
        int sales = store.orderedCount(id);
        boolean onSale = false;
        for (JsonNode category : shop.path("menu")) {
            for (JsonNode dish : category.path("items")) {
                long price = dish.path("price").asLong();
                if (!dish.path("soldOut").asBoolean() && (cheapest == null || price < cheapest.path("price").asLong())) {
                    cheapest = dish;
                }
                priceSum += price;
                dishes++;
                sales += dish.path("soldCount").asInt();
                onSale |= oriPrice(dish) > price;
            }
        }
        boolean consumed = false;
        if (visitor != null) {
            for (Store.Order order : store.ordersOf(visitor.path("userId").asText())) {
                consumed |= order.shopId.equals(id);
            }
        }
        boolean closed = shop.path("closed").asBoolean();
        double discount = shop.path("discount").asDouble();
        ObjectNode s = JSON.createObjectNode();
        s.put("storeId", shop.path("storeId").asText());
        s.put("takeoutShopId", id);
        s.put("storeName", shop.path("name").asText());
        s.put("name", shop.path("name").asText());
        s.put("address", shop.path("address").asText());
        s.put("posx", shop.path("posx").asText());
        s.put("posy", shop.path("posy").asText());
        s.put("distance", x != 0 || y != 0 ? Math.round(distance(shop, x, y)) : 0);
        s.put("pictureUrl", shop.path("picture").asText());
        s.put("brandPicture", shop.path("picture").asText());
        s.put("couponCount", 0);
        // couponPrice must come before discount: the app's setDiscount reads couponPrice.
        s.put("couponPrice", cheapest == null ? 0 : cheapest.path("price").asLong() / 100.0);
        s.put("discount", discount);
        s.put("discountInfo", discount > 0 ? discount + "折" : "");
        s.put("itemTitle", cheapest == null ? "" : cheapest.path("name").asText());
        s.put("mainCategoryId", shop.path("categories").path(0).asInt());
        s.put("monthQuantity", sales);
        s.put("salesCount", sales);
        s.put("score", shop.path("score").asDouble());
        s.put("serviceScore", shop.path("serviceScore").asDouble());
        s.put("phone", shop.path("phone").asText());
        s.put("perConsumptionPrice", dishes == 0 ? 0 : Math.round(priceSum / (double) dishes) / 100.0);
        s.put("status", closed ? 0 : 1);
        s.put("flags", 0);
        s.put("supportTakeout", 1);
        s.put("supportOrderStatus", 1);
        s.put("deliveryTime", shop.path("open").asText() + "-" + shop.path("close").asText());
        s.put("minAmount", yuan(shop.path("minAmount").asLong()));
        s.put("deliveryAmount", yuan(shop.path("deliveryFee").asLong()));
        s.put("deliverySpeed", shop.path("deliverySpeed").asDouble());
        s.put("fullAmount", yuan(shop.path("freeAbove").asLong()));
        s.put("isFree", shop.path("deliveryFee").asLong() == 0 ? "1" : "0");
        s.put("isBusy", closed || !openNow(shop) ? "1" : "0");
        s.put("isConsumed", consumed ? "1" : "0");
        s.put("takeoutShopCount", 1);
        s.put("isRecommend", shop.path("isRecommend").asInt(2));
        s.put("isSales", onSale ? 1 : 0);
        s.put("serviceType", 0);
        s.put("activityInfo", shop.path("notice").asText());
        s.put("auctionId", "");
        return s;
    }

    private ObjectNode detailItems(ObjectNode in) throws Fail {
        String id = text(in, "takeoutShopId").isEmpty() ? text(in, "localstoreId") : text(in, "takeoutShopId");
        JsonNode shop = shop(id);
        int status = shop.path("closed").asBoolean() ? 0 : 1;
        double discount = shop.path("discount").asDouble();
        ObjectNode out = JSON.createObjectNode();
        out.put("takeoutShopName", shop.path("name").asText());
        out.put("storeName", shop.path("name").asText());
        out.put("notice", shop.path("notice").asText());
        out.put("takeoutMinimumAmount", yuan(shop.path("minAmount").asLong()));
        out.put("localstoreStatus", status);
        out.put("takeoutShopStatus", status);
        ArrayNode categories = out.putArray("cateItems");
        for (JsonNode category : shop.path("menu")) {
            ObjectNode c = categories.addObject();
            c.put("cateId", category.path("cateId").asText());
            c.put("cateName", category.path("cateName").asText());
            c.put("flag", 0);
            ArrayNode items = c.putArray("itemList");
            for (JsonNode dish : category.path("items")) {
                items.add(dish(dish, category));
            }
        }
        out.put("mobile", shop.path("phone").asText());
        out.put("takeoutShopTele", shop.path("phone").asText());
        out.put("address", shop.path("address").asText());
        out.put("posx", shop.path("posx").asDouble());
        out.put("posy", shop.path("posy").asDouble());
        out.put("serveType", 2);
        out.put("discountDesc", discount > 0 ? "全场" + discount + "折" : "");
        out.put("resDiscountDesc", "");
        out.put("reserveLowMoney", "0");
        return out;
    }

    private ObjectNode dish(JsonNode dish, JsonNode category) {
        boolean soldOut = dish.path("soldOut").asBoolean();
        long price = dish.path("price").asLong();
        ObjectNode d = JSON.createObjectNode();
        d.put("itemId", dish.path("itemId").asText());
        d.put("itemName", dish.path("name").asText());
        d.put("desc", dish.path("desc").asText(""));
        d.put("picUrl", dish.path("pic").asText());
        d.put("itemPrice", yuan(price));
        d.put("itemUnit", dish.path("unit").asText(""));
        d.put("oriPrice", yuan(oriPrice(dish)));
        d.put("soldCount", dish.path("soldCount").asInt());
        d.put("flags", soldOut ? SOLD_OUT_FLAG : 0);
        d.put("quantity", soldOut ? 0 : 999);
        d.put("digg", 0);
        d.put("isHot", dish.path("isHot").asInt());
        d.put("isNew", dish.path("isNew").asInt());
        d.put("isRecommend", dish.path("isRecommend").asInt());
        d.put("isSale", oriPrice(dish) > price ? 1 : 0);
        d.put("limitBuy", dish.path("limitBuy").asInt());
        d.put("skuId", "");
        d.put("cateIds", category.path("cateId").asText());
        if (dish.path("skus").size() > 0) {
            ArrayNode skus = d.putArray("sku");
            for (JsonNode sku : dish.path("skus")) {
                skus.addObject().put("skuId", sku.path("skuId").asText())
                        .put("skuName", sku.path("skuName").asText())
                        .put("skuPrice", yuan(sku.path("price").asLong()));
            }
        }
        return d;
    }

    // ---- cart and orders

    private ObjectNode optionCart(ObjectNode in, JsonNode user) throws Fail {
        JsonNode shop = shop(text(in, "storeId"));
        String cartKey = user.path("userId").asText() + "/" + shop.path("takeoutShopId").asText();
        String info = in.has("info") ? text(in, "info") : store.carts.get(cartKey);
        List<Line> lines = priceCart(shop, info == null ? "" : info);
        int option = intOf(in, "option", 0);
        if (option == 0) {
            store.carts.put(cartKey, info == null ? "" : info);
            return cartAnswer(in, shop, user, lines);
        }
        if (option == 2) {
            ObjectNode out = submit(in, shop, user, lines);
            store.carts.remove(cartKey);
            return out;
        }
        throw new Fail("FAIL_PARAM_INVALID", "不支持的购物车操作: " + option);
    }

    /** Prices the cart info "itemId:skuId:count;..." (skuId may be empty) against the shop's menu. */
    private List<Line> priceCart(JsonNode shop, String info) throws Fail {
        Map<String, Line> lines = new LinkedHashMap<String, Line>();
        for (String entry : info.split(";")) {
            entry = entry.trim();
            if (entry.isEmpty()) {
                continue;
            }
            int colon = entry.lastIndexOf(':');
            int qty = -1;
            try {
                qty = Integer.parseInt(entry.substring(colon + 1).trim());
            } catch (NumberFormatException e) {
                // answered below
            }
            if (colon <= 0 || qty < 0) {
                throw new Fail("FAIL_PARAM_INVALID", "购物车格式错误: " + entry);
            }
            if (qty == 0) {
                continue;
            }
            String id = entry.substring(0, colon);
            int skuColon = id.indexOf(':');
            String itemId = skuColon < 0 ? id : id.substring(0, skuColon);
            String skuId = skuColon < 0 ? "" : id.substring(skuColon + 1);
            skuId = "0".equals(skuId) ? "" : skuId;
            Line line = lines.get(itemId + ":" + skuId);
            if (line == null) {
                line = new Line();
                line.key = itemId + ":" + skuId;
                line.itemId = itemId;
                line.skuId = skuId;
                findDish(shop, line);
                lines.put(line.key, line);
            }
            line.qty += qty;
        }
        for (Line line : lines.values()) {
            line.allowed = !line.valid || line.soldOut ? 0 : line.limit > 0 ? Math.min(line.qty, line.limit) : line.qty;
        }
        return new ArrayList<Line>(lines.values());
    }

    private void findDish(JsonNode shop, Line line) {
        for (JsonNode category : shop.path("menu")) {
            for (JsonNode dish : category.path("items")) {
                if (!dish.path("itemId").asText().equals(line.itemId)) {
                    continue;
                }
                line.name = dish.path("name").asText();
                line.catName = category.path("cateName").asText();
                line.pic = dish.path("pic").asText();
                line.soldOut = dish.path("soldOut").asBoolean();
                line.limit = dish.path("limitBuy").asInt();
                line.price = dish.path("price").asLong();
                line.ori = oriPrice(dish);
                line.valid = line.skuId.isEmpty() && dish.path("skus").size() == 0;
                for (JsonNode sku : dish.path("skus")) {
                    if (sku.path("skuId").asText().equals(line.skuId)) {
                        line.valid = true;
                        line.skuName = sku.path("skuName").asText();
                        line.price = sku.path("price").asLong();
                        line.ori = line.price;
                    }
                }
                return;
            }
        }
    }

    private ObjectNode cartAnswer(ObjectNode in, JsonNode shop, JsonNode user, List<Line> lines) {
        String shopId = shop.path("takeoutShopId").asText();
        ArrayNode views = JSON.createArrayNode();
        long real = 0;
        long orig = 0;
        int count = 0;
        for (Line line : lines) {
            ObjectNode v = views.addObject();
            v.put("cartId", line.key);
            v.put("shopId", shopId);
            v.put("localstoreId", shop.path("storeId").asText());
            v.put("itemId", line.itemId);
            v.put("bizOrderId", "0");
            v.put("itemName", line.name);
            v.put("picUrlHttp", line.pic);
            v.put("catName", line.catName);
            v.put("price", String.valueOf(line.ori));
            v.put("discountPrice", String.valueOf(line.price));
            v.put("quantity", String.valueOf(line.qty));
            v.put("status", line.valid ? "1" : "0");
            v.put("isSoldOut", line.soldOut ? "1" : "0");
            v.put("skuId", line.skuId);
            v.put("skuName", line.skuName);
            v.put("totalPriceLow", String.valueOf(line.price * line.allowed));
            v.put("totalPriceHigh", String.valueOf(line.ori * line.allowed));
            v.put("isCouldBuy", line.valid && line.allowed == line.qty ? "1" : "0");
            v.put("couldBuyNum", String.valueOf(line.allowed));
            real += line.price * line.allowed;
            orig += line.ori * line.allowed;
            count += line.allowed;
        }
        long fee = deliveryFee(shop, real, count);
        long freeAbove = shop.path("freeAbove").asLong();
        JsonNode home = defaultAddress(user);
        ObjectNode out = JSON.createObjectNode();
        out.put("itemNum", String.valueOf(count));
        out.put("peopleNum", text(in, "customerCount").isEmpty() ? "1" : text(in, "customerCount"));
        out.put("realPrice", String.valueOf(real));
        out.put("price", String.valueOf(orig));
        out.put("note", text(in, "note"));
        out.put("umpShopDes", shop.path("notice").asText());
        ArrayNode ump = out.putArray("umpList");
        if (freeAbove > 0 && count > 0) {
            ump.add(real >= freeAbove ? "已满" + yuan(freeAbove) + "元，免配送费" : "满" + yuan(freeAbove) + "元免配送费");
        }
        out.put("deliveryAmount", yuan(fee));
        out.put("deliveryPrice", String.valueOf(fee));
        out.put("minimumAmount", String.valueOf(shop.path("minAmount").asLong()));
        out.put("shopId", shopId);
        out.put("shopName", shop.path("name").asText());
        out.put("localstoreName", shop.path("name").asText());
        out.put("sellerPhone", shop.path("phone").asText());
        out.put("supportCod", shop.path("supportCod").asBoolean() ? "1" : "0");
        out.put("orderExtraId", "0");
        out.put("tbDefaultName", home == null ? "" : home.path("name").asText());
        out.put("tbDefaultPhone", home == null ? "" : home.path("mobile").asText());
        out.put("resDiscountDesc", "");
        out.put("requreCatInfo", "");
        out.set("cartViewList", views);
        return out;
    }

    private ObjectNode submit(ObjectNode in, JsonNode shop, JsonNode user, List<Line> lines) throws Fail {
        if (shop.path("closed").asBoolean()) {
            throw new Fail("FAIL_SHOP_CLOSED", "店铺休息中，暂不接单");
        }
        long real = 0;
        for (Line line : lines) {
            if (!line.valid || line.soldOut) {
                throw new Fail("FAIL_ITEM_SOLD_OUT", line.name + " 卖光了");
            }
            if (line.allowed < line.qty) {
                throw new Fail("FAIL_ITEM_LIMIT", line.name + " 限购" + line.limit + "份");
            }
            real += line.price * line.qty;
        }
        if (lines.isEmpty()) {
            throw new Fail("FAIL_CART_EMPTY", "购物车是空的");
        }
        long minimum = shop.path("minAmount").asLong();
        if (real < minimum) {
            throw new Fail("FAIL_BELOW_MINIMUM", "还差￥" + yuan(minimum - real) + "起送");
        }
        JsonNode address = store.address(user, text(in, "addressId"));
        if (address == null) {
            throw new Fail("FAIL_ADDRESS_INVALID", "收货地址不存在");
        }
        int payType = intOf(in, "payType", -1);
        if (payType != 0 && payType != 1) {
            throw new Fail("FAIL_PARAM_INVALID", "支付方式错误");
        }
        if (payType == 1 && !shop.path("supportCod").asBoolean()) {
            throw new Fail("FAIL_COD_NOT_SUPPORTED", "该店铺不支持货到付款");
        }
        long when = deliveryMoment(shop, text(in, "time"));
        Store.Order order = makeOrder(user, shop, lines, address, payType == 1 ? CASH : ONLINE,
                payType == 1 ? 2 : 1, System.currentTimeMillis(), when);
        ObjectNode out = JSON.createObjectNode();
        out.put("bizOrderId", order.id);
        out.put("totalFee", yuan(order.totalCents()));
        out.put("alipayStreamId", order.alipayStreamId);
        return out;
    }

    private Store.Order makeOrder(JsonNode user, JsonNode shop, List<Line> lines, JsonNode address,
            int payType, int status, long createTime, long deliveryTime) {
        Store.Order order = new Store.Order();
        order.id = store.nextOrderId();
        order.userId = user.path("userId").asText();
        order.shopId = shop.path("takeoutShopId").asText();
        int count = 0;
        for (Line line : lines) {
            Store.OrderLine orderLine = new Store.OrderLine();
            orderLine.title = line.skuName.isEmpty() ? line.name : line.name + "(" + line.skuName + ")";
            orderLine.priceCents = line.price;
            orderLine.num = line.allowed;
            order.lines.add(orderLine);
            order.itemsCents += line.price * line.allowed;
            count += line.allowed;
        }
        order.carriageCents = deliveryFee(shop, order.itemsCents, count);
        order.createTime = createTime;
        order.deliveryTime = deliveryTime;
        order.status = status;
        order.payType = payType;
        order.who = address.path("name").asText();
        order.tell = address.path("mobile").asText();
        order.addr = address.path("cityName").asText() + address.path("address").asText();
        order.alipayStreamId = payType == ONLINE ? "ali" + order.id + store.randomHex(4) : "";
        store.orders.add(order);
        return order;
    }

    private void seedOrder(JsonNode account, JsonNode seed) {
        JsonNode shop = store.shop(seed.path("shopId").asText());
        JsonNode address = store.address(account, seed.path("addressId").asText());
        if (shop == null || address == null) {
            throw new IllegalStateException("data.json: bad order " + seed);
        }
        try {
            long created = System.currentTimeMillis() - seed.path("daysAgo").asLong() * 86400000L;
            makeOrder(account, shop, priceCart(shop, seed.path("info").asText()), address,
                    seed.path("payType").asInt(), seed.path("status").asInt(), created, created + 3600000L);
        } catch (Fail f) {
            throw new IllegalStateException("data.json: bad order " + seed + ": " + f.getMessage());
        }
    }

    private ObjectNode orderList(ObjectNode in, JsonNode user) throws Fail {
        List<Store.Order> mine = store.ordersOf(user.path("userId").asText());
        ObjectNode out = JSON.createObjectNode();
        ArrayNode list = out.putArray("orders");
        for (Store.Order order : page(mine, in)) {
            int count = 0;
            for (Store.OrderLine line : order.lines) {
                count += line.num;
            }
            String title = order.lines.isEmpty() ? "" : order.lines.get(0).title;
            ObjectNode o = list.addObject();
            o.put("orderId", order.id);
            o.put("shopName", shopName(order));
            o.put("title", order.lines.size() > 1 ? title + " 等" + count + "份" : title);
            o.put("price", yuan(order.totalCents()));
            o.put("status", order.status);
            o.put("statusN", statusText(order.status));
            o.put("createTime", order.createTime);
        }
        out.put("total", mine.size());
        return out;
    }

    private ObjectNode orderDetail(ObjectNode in, JsonNode user) throws Fail {
        Store.Order order = order(in, user);
        ObjectNode out = JSON.createObjectNode();
        out.put("orderId", order.id);
        out.put("who", order.who);
        out.put("tell", order.tell);
        out.put("addr", order.addr);
        out.put("delivB", order.deliveryTime);
        out.put("delivE", order.deliveryTime);
        out.put("shop", shopName(order));
        out.put("phone", store.shop(order.shopId).path("phone").asText());
        out.put("total", yuan(order.totalCents()));
        out.put("carriage", yuan(order.carriageCents));
        ArrayNode menu = out.putArray("menuList");
        for (Store.OrderLine line : order.lines) {
            menu.addObject().put("title", line.title).put("price", yuan(line.priceCents)).put("num", line.num);
        }
        out.put("status", order.status);
        out.put("statusN", statusText(order.status));
        out.put("payType", order.payType);
        long autoConfirm = order.deliveryTime + 7 * 86400000L - System.currentTimeMillis();
        out.put("endSeconds", order.status == 12 && order.payType == ONLINE ? Math.max(0, autoConfirm / 1000) : 0);
        out.put("alipay", order.alipayStreamId);
        out.put("seller", shopName(order));
        out.put("createTime", order.createTime);
        return out;
    }

    private ObjectNode closeOrder(ObjectNode in, JsonNode user) throws Fail {
        Store.Order order = order(in, user);
        if (order.status != 2 || order.payType != CASH) {
            throw new Fail("FAIL_ORDER_CANNOT_CLOSE", "该订单不能取消");
        }
        order.status = 20;
        ObjectNode out = JSON.createObjectNode();
        out.put("orderId", order.id);
        out.put("status", order.status);
        out.put("statusN", statusText(order.status));
        return out;
    }

    /** A payment a test let end paid: the unpaid orders of these trades ("a;b") are paid and wait for their seller. */
    synchronized boolean paid(String tradeNos) {
        boolean found = false;
        for (String tradeNo : tradeNos.split(";")) {
            for (Store.Order order : store.orders) {
                if (!tradeNo.isEmpty() && tradeNo.equals(order.alipayStreamId) && order.status == 1) {
                    order.status = 2;
                    found = true;
                }
            }
        }
        return found;
    }

    private Store.Order order(ObjectNode in, JsonNode user) throws Fail {
        String id = text(in, "oid").isEmpty() ? text(in, "orderId") : text(in, "oid");
        Store.Order order = store.order(id);
        if (order == null || !order.userId.equals(user.path("userId").asText())) {
            throw new Fail("FAIL_ORDER_NOT_FOUND", "订单不存在");
        }
        return order;
    }

    private String shopName(Store.Order order) {
        return store.shop(order.shopId).path("name").asText();
    }

    private static String statusText(int status) {
        switch (status) {
            case 1:
                return "等待付款";
            case 2:
                return "等待商家接单";
            case 12:
                return "已送达";
            default:
                return "订单关闭";
        }
    }

    // ---- addresses, delivery times, banners, config, device ids, sign-in

    private ObjectNode addresses(JsonNode user) {
        ObjectNode out = JSON.createObjectNode();
        ArrayNode list = out.putArray("addressList");
        for (JsonNode address : user.path("addresses")) {
            ObjectNode a = list.addObject();
            a.put("id", address.path("id").asText());
            a.put("userId", user.path("userId").asText());
            for (String key : Arrays.asList("name", "citycode", "cityName", "address", "mobile", "defaulted", "posx", "posy")) {
                a.put(key, address.path(key).asText());
            }
            a.put("createTime", store.loadTime);
            a.put("modifyTime", store.loadTime);
            a.put("confidence", 100);
        }
        out.put("count", list.size());
        return out;
    }

    private JsonNode defaultAddress(JsonNode user) {
        JsonNode first = null;
        for (JsonNode address : user.path("addresses")) {
            if ("1".equals(address.path("defaulted").asText())) {
                return address;
            }
            first = first == null ? address : first;
        }
        return first;
    }

    private ObjectNode deliveryDate(ObjectNode in) throws Fail {
        JsonNode shop = openShop(text(in, "shopId"));
        ObjectNode out = JSON.createObjectNode();
        ArrayNode result = out.putArray("result");
        LocalDate today = LocalDate.now();
        for (int i = 0; i < DAY_NAMES.length; i++) {
            LocalDate day = today.plusDays(i);
            if (!slots(shop, day).isEmpty()) {
                result.addObject().put("title", DAY_NAMES[i] + " " + day.format(DAY)).put("date", day.toString());
            }
        }
        return out;
    }

    private ObjectNode deliveryTime(ObjectNode in) throws Fail {
        JsonNode shop = openShop(text(in, "shopId"));
        LocalDate day;
        try {
            day = LocalDate.parse(text(in, "date"));
        } catch (DateTimeParseException e) {
            throw new Fail("FAIL_PARAM_INVALID", "日期错误: " + text(in, "date"));
        }
        ObjectNode out = JSON.createObjectNode();
        ArrayNode result = out.putArray("result");
        for (String slot : slots(shop, day)) {
            result.addObject().put("title", slot).put("date", slot);
        }
        return out;
    }

    /** The delivery times "HH:mm" offered on a day: every half hour within the shop's hours, from now plus a lead. */
    private List<String> slots(JsonNode shop, LocalDate day) {
        List<String> slots = new ArrayList<String>();
        LocalDate today = LocalDate.now();
        if (day.isBefore(today) || day.isAfter(today.plusDays(DAY_NAMES.length - 1))) {
            return slots;
        }
        int start = minutes(shop.path("open").asText());
        if (day.equals(today)) {
            LocalTime now = LocalTime.now();
            int earliest = now.getHour() * 60 + now.getMinute() + LEAD_MINUTES + (now.getSecond() > 0 ? 1 : 0);
            start = Math.max(start, (earliest + 14) / 15 * 15);
        }
        for (int m = start; m <= minutes(shop.path("close").asText()); m += SLOT_MINUTES) {
            slots.add(String.format("%02d:%02d", m / 60, m % 60));
        }
        return slots;
    }

    /** The epoch milliseconds of a chosen "yyyy-MM-dd HH:mm" delivery time, if the shop delivers then. */
    private long deliveryMoment(JsonNode shop, String time) throws Fail {
        LocalDateTime moment;
        try {
            moment = LocalDateTime.parse(time.trim(), DATE_TIME);
        } catch (DateTimeParseException e) {
            throw new Fail("FAIL_TIME_INVALID", "配送时间错误: " + time);
        }
        int minute = moment.getHour() * 60 + moment.getMinute();
        boolean inHours = minute >= minutes(shop.path("open").asText()) && minute <= minutes(shop.path("close").asText());
        LocalDateTime now = LocalDateTime.now();
        if (!inHours || moment.isBefore(now) || moment.toLocalDate().isAfter(now.toLocalDate().plusDays(DAY_NAMES.length - 1))) {
            throw new Fail("FAIL_TIME_INVALID", "不在配送时间内: " + time);
        }
        return moment.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private ObjectNode banners(ObjectNode in) {
        String type = text(in, "bannerType");
        String city = text(in, "useCity").isEmpty() ? text(in, "gpsCity") : text(in, "useCity");
        ObjectNode out = JSON.createObjectNode();
        ArrayNode result = out.putArray("result");
        for (JsonNode banner : store.root.path("banners")) {
            String cities = banner.path("cityList").asText();
            boolean ofType = type.isEmpty() || type.equals(banner.path("bannerType").asText());
            boolean inCity = city.isEmpty() || cities.isEmpty() || Arrays.asList(cities.split(",")).contains(city);
            if (ofType && inCity) {
                result.add(banner.deepCopy());
            }
        }
        out.put("totalCount", result.size());
        return out;
    }

    private ObjectNode newDeviceId(ObjectNode in) throws Fail {
        String deviceGlobalId = text(in, "device_global_id");
        if (deviceGlobalId.isEmpty()) {
            throw new Fail("FAIL_PARAM_INVALID", "缺少 device_global_id");
        }
        ObjectNode out = JSON.createObjectNode();
        out.put("device_id", store.deviceId(deviceGlobalId));
        return out;
    }

    private ObjectNode login(ObjectNode in) throws Fail {
        JsonNode account = store.account(text(in, "account"));
        if (account == null || !account.path("password").asText().equals(text(in, "password"))) {
            throw new Fail("ERR_LOGIN_FAILED", "账号或密码错误");
        }
        return session(account, store.newToken(account.path("userId").asText()));
    }

    private ObjectNode autoLogin(ObjectNode in) throws Fail {
        String token = text(in, "token");
        JsonNode account = store.user(store.userIdByToken(token));
        if (account == null) {
            throw new Fail("ERR_TOKEN_INVALID", "自动登录已失效，请重新登录");
        }
        return session(account, token);
    }

    private ObjectNode session(JsonNode account, String token) {
        ObjectNode out = JSON.createObjectNode();
        out.put("sid", store.newSession(account.path("userId").asText()));
        out.put("ecode", store.randomHex(8));
        out.put("nick", account.path("nick").asText());
        out.put("userId", account.path("userId").asText());
        out.put("token", token);
        return out;
    }

    // ---- helpers

    private JsonNode shop(String id) throws Fail {
        JsonNode shop = store.shop(id);
        if (shop == null) {
            throw new Fail("FAIL_SHOP_NOT_FOUND", "店铺不存在: " + id);
        }
        return shop;
    }

    private JsonNode openShop(String id) throws Fail {
        JsonNode shop = shop(id);
        if (shop.path("closed").asBoolean()) {
            throw new Fail("FAIL_SHOP_CLOSED", "店铺休息中，暂不接单");
        }
        return shop;
    }

    private static boolean openNow(JsonNode shop) {
        LocalTime now = LocalTime.now();
        int minute = now.getHour() * 60 + now.getMinute();
        return minute >= minutes(shop.path("open").asText()) && minute < minutes(shop.path("close").asText());
    }

    private static long deliveryFee(JsonNode shop, long itemsCents, int count) {
        long freeAbove = shop.path("freeAbove").asLong();
        return count == 0 || (freeAbove > 0 && itemsCents >= freeAbove) ? 0 : shop.path("deliveryFee").asLong();
    }

    private static long oriPrice(JsonNode dish) {
        return Math.max(dish.path("oriPrice").asLong(), dish.path("price").asLong());
    }

    /** Metres between a shop and a point (longitude x, latitude y). */
    private static double distance(JsonNode shop, double x, double y) {
        double lat1 = Math.toRadians(y);
        double lat2 = Math.toRadians(shop.path("posy").asDouble());
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(shop.path("posx").asDouble() - x);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static int minutes(String hhmm) {
        LocalTime t = LocalTime.parse(hhmm);
        return t.getHour() * 60 + t.getMinute();
    }

    /** Cents as a yuan amount without trailing zeros, e.g. 1250 as "12.5". */
    static String yuan(long cents) {
        return BigDecimal.valueOf(cents, 2).stripTrailingZeros().toPlainString();
    }

    /** The page p (from 1) of size pz (default 36) of a list. */
    private static <T> List<T> page(List<T> all, ObjectNode in) throws Fail {
        int p = Math.max(1, intOf(in, "p", 1));
        int pz = intOf(in, "pz", 36);
        pz = pz <= 0 ? 36 : pz;
        long from = (long) (p - 1) * pz;
        if (from >= all.size()) {
            return new ArrayList<T>();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + pz));
    }

    private static ObjectNode parseData(String text) throws Fail {
        if (text == null || text.trim().isEmpty()) {
            return JSON.createObjectNode();
        }
        try {
            JsonNode node = JSON.readTree(text);
            if (node != null && node.isObject()) {
                return (ObjectNode) node;
            }
        } catch (IOException e) {
            // answered below
        }
        throw new Fail("FAIL_PARAM_INVALID", "data 不是 JSON 对象");
    }

    private static String text(JsonNode in, String key) {
        JsonNode value = in.get(key);
        return value == null || value.isNull() ? "" : value.asText();
    }

    private static int intOf(JsonNode in, String key, int fallback) throws Fail {
        String value = text(in, key).trim();
        try {
            return value.isEmpty() ? fallback : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new Fail("FAIL_PARAM_INVALID", "参数错误: " + key + "=" + value);
        }
    }

    private static double doubleOf(JsonNode in, String key) throws Fail {
        String value = text(in, key).trim();
        try {
            return value.isEmpty() || "null".equals(value) ? 0 : Double.parseDouble(value);
        } catch (NumberFormatException e) {
            throw new Fail("FAIL_PARAM_INVALID", "参数错误: " + key + "=" + value);
        }
    }
}
