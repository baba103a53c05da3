package orderserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.*;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

import retrofit2.http.POST;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.model.PaymentType;
import ru.dalnedor.otf.data.api.ApiService;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A small working replacement of the app's order server, for local runs and tests. It answers the
 * ApiService calls (paths from their @POST annotations) from stubs/data.json (or the file in the
 * system property "orderserver.data"; "{base}" there stands for this server's root URL), checks the
 * Key signature, prices the basket, keeps addresses and orders in memory, and serves payment pages
 * (GET /pay/ID) and generated images (GET /img/NAME.png).
 */
public final class OrderServer {
    private static final String API = "/apifrontend/v2/", SALT = "SIGN_SALT_PLACEHOLDER";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final String root;
    private final JsonObject data;
    private final Map<String, String> methods = new HashMap<>(); // API path -> ApiService method name
    private final Map<String, JsonArray> addresses = new ConcurrentHashMap<>(); // userId -> addresses
    private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private final List<JsonObject> orders = new CopyOnWriteArrayList<>();
    private final AtomicInteger nextOrderId = new AtomicInteger(1001);

    private OrderServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        root = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String text = Files.readString(Paths.get(System.getProperty("orderserver.data", "stubs/data.json")));
        data = JsonParser.parseString(text.replace("{base}", root)).getAsJsonObject();
        for (Method m : ApiService.class.getMethods())
            if (m.getAnnotation(POST.class) != null) methods.put(m.getAnnotation(POST.class).value(), m.getName());
        for (JsonElement u : data.getAsJsonArray("users"))
            addresses.put(str(u, "userId"), array(u, "addresses").deepCopy());
        http.createContext("/", this::handle);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts the server on the port (0: any free port). */
    public static OrderServer start(int port) throws IOException { return new OrderServer(port); }

    /** The API base URL, http://127.0.0.1:PORT/apifrontend/v2/ */
    public String url() { return root + API.substring(1); }

    public void stop() { http.stop(0); pool.shutdownNow(); }

    /** The orders received, with the "orderId" and payable "amount" given to each. */
    public List<JsonObject> orders() { return new ArrayList<>(orders); }

    /** The last body received on an API path such as "basket", or null. */
    public JsonObject lastRequest(String path) { return lastRequests.get(path); }

    private volatile String failPath;
    private volatile int failStatus;

    /** Test hook: the next request on the API path (such as "locale") gets an error reply. */
    public void failPath(String path) { failPath(path, 200); }

    /** The same with an HTTP status: 200 reports the failure in the body, another one gives an HTTP error. */
    public void failPath(String path, int status) { failStatus = status; failPath = path; }

    /** Test hook: sets a field of a data object (such as "parameters") and returns its old value. */
    public JsonElement setData(String object, String key, Object value) {
        JsonElement old = data.getAsJsonObject(object).get(key);
        with(data.getAsJsonObject(object), key, value);
        return old;
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8089).url());
    }

    // ---- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), verb = ex.getRequestMethod();
        String method = path.startsWith(API) ? methods.get(path.substring(API.length())) : null;
        try {
            if (verb.equals("GET") && path.matches("/img/[\\w.-]+\\.png")) {
                send(ex, 200, "image/png", png(0x808080 | path.hashCode() & 0x7F7F7F));
            } else if (verb.equals("GET") && path.startsWith("/pay/")) { // the unpaid payment page of an order
                JsonObject order = orders.stream().filter(o -> path.equals("/pay/" + str(o, "orderId"))).findFirst().orElse(null);
                String html = order == null ? "Заказ не найден" : "Заказ №" + str(order, "orderId") + ", к оплате "
                        + AppUtils.formatPrice(order.get("amount").getAsFloat()) + ". Не оплачен.";
                send(ex, order == null ? 404 : 200, "text/html; charset=utf-8", ("<html><body><h1>" + html + "</h1></body></html>").getBytes(UTF_8));
            } else if (verb.equals("POST") && method != null) {
                String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
                JsonObject body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
                lastRequests.put(path.substring(API.length()), body);
                if (!signed(ex.getRequestHeaders().getFirst("Key"), ex.getRequestHeaders().getFirst("Date")))
                    json(ex, 403, fail("Неверная подпись запроса", 0));
                else if (path.substring(API.length()).equals(failPath)) {
                    failPath = null;
                    json(ex, failStatus, fail("Сбой сервера", 0));
                }
                else
                    json(ex, 200, call(method, body, ex.getRequestURI().getRawQuery()));
            } else json(ex, 404, fail("Не найдено", 0));
        } catch (Exception e) {
            json(ex, 500, fail("Ошибка сервера: " + e, 0));
        } finally {
            ex.close();
        }
    }

    private static void json(HttpExchange ex, int code, JsonObject reply) throws IOException {
        send(ex, code, "application/json; charset=utf-8", GSON.toJson(reply).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** Key = MD5 hex of salt + app id + the Unix seconds of the Date header, which must be within 300 s of now. */
    private boolean signed(String key, String date) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss a z", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            long seconds = format.parse(date).getTime() / 1000;
            return Math.abs(System.currentTimeMillis() / 1000 - seconds) <= 300 && md5(SALT + str(data, "appId") + seconds).equals(key);
        } catch (Exception e) { // no or unreadable Date
            return false;
        }
    }

    // ---- the calls

    /**
     * Computed calls by name; the others answer the data entry named after the method
     * (getPickupPoints: "pickupPoints"): an object's fields, or a list as the items.
     */
    private JsonObject call(String method, JsonObject body, String query) {
        String userId = str(body, "userId");
        switch (method) {
            case "getColorScheme": return with(ok(), "colorScheme", data.get("colorScheme"));
            case "getCitiesByCoordinates": return nearestCities(body);
            case "getUserInfo": return user(userId) == null ? fail("Клиент не найден", 0) : merge(ok(), user(userId));
            case "getAddresses":
                return items(addresses.getOrDefault(userId, new JsonArray())); // none for an unknown user: user-info says so
            case "uploadAddresses": { // replaces the addresses of the user with this phone
                String phone = str(body, "phone").replaceAll("\\D", "");
                for (JsonElement u : data.getAsJsonArray("users"))
                    if (!phone.isEmpty() && str(u, "phone").replaceAll("\\D", "").equals(phone)) {
                        addresses.put(str(u, "userId"), array(body, "addresses").deepCopy());
                        return items(array(body, "addresses"));
                    }
                return fail("Клиент не найден", 0);
            }
            case "getProfile": return basket(body, userId);
            case "getBasket": // the user id comes in the query
                for (String pair : query == null ? new String[0] : query.split("&"))
                    if (pair.startsWith("userId=")) userId = URLDecoder.decode(pair.substring(7), UTF_8);
                return basket(body, userId);
            case "createOrder": return createOrder(body);
        }
        String key = Character.toLowerCase(method.charAt(3)) + method.substring(4);
        JsonElement entry = data.get(key);
        return entry == null ? fail("Нет данных для " + method, 0) : entry.isJsonObject() ? merge(ok(), entry.getAsJsonObject()) : items(products(key));
    }

    /** The cities, nearest to the request's latitude and longitude first (unreadable ones: error 500). */
    private JsonObject nearestCities(JsonObject body) {
        double lat = Double.parseDouble(str(body, "latitude")), lon = Double.parseDouble(str(body, "longitude"));
        JsonArray cities = data.getAsJsonArray("cities").deepCopy();
        cities.asList().sort(Comparator.comparingDouble(c -> { // squared distance on a local flat projection
            JsonObject city = c.getAsJsonObject();
            double dLat = city.get("lat").getAsDouble() - lat, dLon = (city.get("lon").getAsDouble() - lon) * Math.cos(Math.toRadians(lat));
            return dLat * dLat + dLon * dLon;
        }));
        return items(cities);
    }

    /**
     * Prices the cart of a ProfileRequest: catalog price × count per line (gift lines cost 0 and
     * stay only under a gift code), the zone's delivery cost for delivery, the promo code's discount
     * or gift choice, the user's bonus balance, and a minimum-sum or promo message.
     */
    private JsonObject basket(JsonObject req, String userId) {
        JsonObject settings = data.getAsJsonObject("basket"), promo = null;
        String code = str(req, "promoCode").trim();
        for (JsonElement c : data.getAsJsonArray("promoCodes"))
            if (!code.isEmpty() && str(c, "code").equalsIgnoreCase(code)) promo = c.getAsJsonObject();
        if (!code.isEmpty() && promo == null) return fail("Промокод не найден", 11);
        if (promo != null && promo.has("status")) return with(fail(str(promo, "error"), 0), "status", num(promo, "status")); // expired
        boolean giftCode = promo != null && str(promo, "type").equals("gift"), hasGift = false;
        JsonArray gifts = products("giftProducts"), lines = new JsonArray();
        float itemsCost = 0;
        for (JsonElement item : array(req, "items")) {
            int count = num(item, "count"), id = num(item.getAsJsonObject().get("product"), "id");
            boolean gift = str(item, "gift").equals("true");
            JsonObject product = gift ? byId(gifts, id) : product(id);
            if (product == null || count <= 0 || gift && !giftCode) continue; // unknown products drop out
            float cost = gift ? 0 : product.get("price").getAsFloat() * count;
            itemsCost += cost;
            hasGift |= gift;
            List<String> modifiers = new ArrayList<>();
            for (JsonElement m : array(product, "modifiers"))
                modifiers.add(str(byId(data.getAsJsonArray("modifiers"), m.getAsInt()), "name"));
            lines.add(with(new JsonObject(), "product", product, "count", count, "gift", gift, "name", str(product, "name"),
                    "modifiers", String.join(", ", modifiers), "price", AppUtils.formatPrice(cost)));
        }
        float discount = promo != null && str(promo, "type").equals("discount") ? Math.round(itemsCost * promo.get("percent").getAsFloat()) / 100f : 0;
        JsonObject zone = byId(data.getAsJsonObject("parameters").getAsJsonArray("deliveryZones"), num(req, "deliveryZoneId"));
        float deliveryCost = zone != null && num(req, "deliveryType") == 0 ? zone.get("deliveryCost").getAsFloat() : 0;
        JsonObject user = user(userId), reply = with(items(lines), "itemsCost", itemsCost, "deliveryCost", deliveryCost,
                "discount", discount, "total", itemsCost - discount, "bonusBalance", user == null ? 0 : num(user, "bonusBalance"));
        float minSum = settings.get("minSum").getAsFloat();
        if (itemsCost < minSum)
            with(reply, "message", str(settings, "minSumMessage").replace("{sum}", AppUtils.formatPrice(minSum)), "banner", false);
        else if (discount > 0 || hasGift)
            with(reply, "message", str(settings, "promoMessage").replace("{code}", str(promo, "code")), "banner", true);
        return giftCode && !hasGift ? with(reply, "giftProducts", gifts) : reply;
    }

    /** Stores a valid order (name, phone, cart) and answers its id and, for online payment, a payment page. */
    private JsonObject createOrder(JsonObject body) {
        String error = str(body, "name").isBlank() ? "Укажите имя" : str(body, "phone").isBlank() ? "Укажите телефон"
                : array(body, "cartItems").isEmpty() ? "Корзина пуста" : null;
        if (error != null) return fail(error, 0);
        JsonObject priced = basket(with(body.deepCopy(), "items", array(body, "cartItems")), str(body, "userId"));
        if (!priced.get("success").getAsBoolean()) return priced;
        float total = priced.get("total").getAsFloat(), maxBonuses = total * num(data.getAsJsonObject("parameters"), "maxBonusPercent") / 100;
        float bonuses = Math.min(Math.min(num(body, "bonuses"), num(priced, "bonusBalance")), maxBonuses);
        String id = String.valueOf(nextOrderId.getAndIncrement());
        orders.add(with(body.deepCopy(), "orderId", id, "amount", total + priced.get("deliveryCost").getAsFloat() - bonuses));
        JsonObject reply = with(ok(), "orderId", id, "deliveryType", num(body, "deliveryType"));
        int payment = body.has("paymentType") ? num(body, "paymentType") : -1;
        return payment == PaymentType.ONLINE_SBERBANK.ordinal() || payment == PaymentType.ONLINE_YANDEX.ordinal()
                ? with(reply, "paymentUrl", root + "pay/" + id) : reply;
    }

    // ---- data helpers

    private JsonObject user(String userId) {
        for (JsonElement u : data.getAsJsonArray("users"))
            if (str(u, "userId").equals(userId)) return u.getAsJsonObject();
        return null;
    }

    /** A product list of the data; an entry is a product or the id of a catalog product. */
    private JsonArray products(String key) {
        JsonArray catalog = new JsonArray(), list = new JsonArray();
        for (JsonElement category : data.getAsJsonArray("catalog")) catalog.addAll(array(category, "products"));
        if (key == null) return catalog;
        for (JsonElement e : data.getAsJsonArray(key)) list.add(e.isJsonObject() ? e : byId(catalog, e.getAsInt()));
        return list;
    }

    /** A product of the catalog, the promo products or the gift products. */
    private JsonObject product(int id) {
        for (String list : new String[]{null, "promoProducts", "giftProducts"}) {
            JsonObject product = byId(products(list), id);
            if (product != null) return product;
        }
        return null;
    }

    private static JsonObject byId(JsonArray list, int id) {
        for (JsonElement e : list) if (e.isJsonObject() && num(e, "id") == id) return e.getAsJsonObject();
        return null;
    }

    private static JsonArray array(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o == null ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static int num(JsonElement o, String key) {
        JsonElement v = o == null || !o.isJsonObject() ? null : o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? 0 : v.getAsInt();
    }

    /** Adds the key/value pairs to the object. */
    private static JsonObject with(JsonObject o, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2)
            o.add((String) pairs[i], pairs[i + 1] instanceof JsonElement ? ((JsonElement) pairs[i + 1]).deepCopy() : GSON.toJsonTree(pairs[i + 1]));
        return o;
    }

    private static JsonObject ok() {
        return with(new JsonObject(), "success", true, "error", "", "status", 0, "errorCode", 0, "items", new JsonArray());
    }

    private static JsonObject fail(String error, int errorCode) {
        return with(ok(), "success", false, "error", error, "errorCode", errorCode);
    }

    private static JsonObject items(JsonArray items) { return with(ok(), "items", items); }

    private static JsonObject merge(JsonObject o, JsonObject fields) {
        fields.entrySet().forEach(e -> with(o, e.getKey(), e.getValue()));
        return o;
    }

    // ---- formats

    static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(UTF_8))) hex.append(String.format("%02x", b));
        return hex.toString();
    }

    /** A 32×32 RGB PNG of one colour. */
    static byte[] png(int rgb) throws IOException {
        byte[] rows = new byte[32 * 97]; // each row: filter byte 0, then 32 RGB pixels
        for (int i = 0; i < rows.length; i++)
            rows[i] = i % 97 == 0 ? 0 : (byte) (rgb >> (16 - 8 * ((i % 97 - 1) % 3)));
        ByteArrayOutputStream idat = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(idat)) { z.write(rows); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        byte[][] chunks = {"IHDR".getBytes(UTF_8), {0, 0, 0, 32, 0, 0, 0, 32, 8, 2, 0, 0, 0}, "IDAT".getBytes(UTF_8), idat.toByteArray(), "IEND".getBytes(UTF_8), {}};
        DataOutputStream d = new DataOutputStream(out);
        for (int i = 0; i < 6; i += 2) { // length, type, data, CRC of type and data
            CRC32 crc = new CRC32();
            crc.update(chunks[i]);
            crc.update(chunks[i + 1]);
            d.writeInt(chunks[i + 1].length);
            d.write(chunks[i]);
            d.write(chunks[i + 1]);
            d.writeInt((int) crc.getValue());
        }
        return out.toByteArray();
    }
}
