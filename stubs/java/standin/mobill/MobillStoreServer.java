// Stand-in for the store server that MobillClient talks to (the in-app purchase billing service):
// a small HTTP server on a free localhost port. It keeps the products registered on it, makes
// reservations, verifies purchases (UNPAID unless markPaid was called for that payment), lists
// purchases and subscription statuses, and changes purchase statuses, all from what it was sent.
// Point the client at it with MobillConfig.setForcedUrl(server.url()).
package standin.mobill;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each request is checked against an HMAC-SHA256 signature, keyed by the app key header and
 * computed over the method, path, requested-time header and body. A missing header or a mismatch
 * gives INVALID_SIGNATURE, and unparsable JSON or a missing field gives INVALID_REQUEST; every
 * body needs a marketId, even for /products. The path is then handled under the server's lock,
 * which guards the product, reservation, purchase, status and paid collections it shares with the
 * public methods. Reserved verification needs a prior reserve and markPaid on the returned payment
 * sequence, and repeating it returns the stored purchase. Purchase status is kept apart from the
 * purchase objects and is only copied out as referenceStatus by /subscriptions/status. Answers go
 * out with HTTP status 200 and a JSON header carrying isSuccessful and resultCode, plus a result
 * only on success.
 */
public class MobillStoreServer {
    /** Result codes of failed answers. */
    public static final int INVALID_REQUEST = 1001;
    public static final int INVALID_SIGNATURE = 1002;
    public static final int PRODUCT_NOT_FOUND = 2001;
    public static final int PAYMENT_NOT_FOUND = 2002;
    public static final int UNPAID = 3001;

    /** Status a verified purchase starts with; consuming sets another, e.g. "CONSUMED". */
    public static final String ACTIVE = "ACTIVE";

    private static final long SUBSCRIPTION_PERIOD_MILLIS = 30L * 24 * 60 * 60 * 1000;

    private final HttpServer server;
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final Map<String, JSONObject> reservations = new LinkedHashMap<>();
    /** Verified purchases by payment sequence, with the hidden status beside each. */
    private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
    private final Map<String, String> statuses = new LinkedHashMap<>();
    private final Set<String> paid = new HashSet<>();
    private int sequence;

    private MobillStoreServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server on a free localhost port. */
    public static MobillStoreServer start() throws IOException {
        return new MobillStoreServer();
    }

    public void stop() {
        server.stop(0);
    }

    /** The address to hand to MobillConfig.setForcedUrl. */
    public URL url() {
        try {
            return new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a product; productType is e.g. CONSUMABLE, NON_CONSUMABLE or AUTO_RENEWABLE. */
    public synchronized void registerProduct(String productId, String productType, String productName) {
        try {
            products.put(productId, new JSONObject()
                    .put("productId", productId)
                    .put("productSeq", String.valueOf(1000 + products.size()))
                    .put("productType", productType)
                    .put("productName", productName)
                    .put("usingStatus", "USE"));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Marks a payment as paid: a reservation's payment sequence (for reserved verification) or
     * a store purchase token (for unreserved verification).
     */
    public synchronized void markPaid(String paymentSeqOrPurchaseToken) {
        paid.add(paymentSeqOrPurchaseToken);
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        try {
            String body = read(exchange.getRequestBody());
            String appKey = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-AppKey");
            String time = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-Requested");
            String signature = exchange.getRequestHeaders().getFirst("X-NHN-TCIAP-Signature");
            if (appKey == null || time == null || signature == null
                    || !signature.equals(sign(appKey, exchange.getRequestMethod() + "\n"
                    + exchange.getRequestURI().getPath() + "\n" + time + "\n" + body))) {
                answer = failure(INVALID_SIGNATURE, "The request signature does not match.");
            } else {
                synchronized (this) {
                    answer = answer(exchange.getRequestURI().getPath(), appKey, new JSONObject(body));
                }
            }
        } catch (JSONException e) {
            answer = failure(INVALID_REQUEST, "Invalid request: " + e.getMessage());
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, String appKey, JSONObject request) throws JSONException {
        String market = request.getString("marketId");
        switch (path) {
            case "/products":
                return success(new JSONArray(products.values()));
            case "/purchases/reserve": {
                JSONObject product = products.get(request.getString("productId"));
                if (product == null) {
                    return failure(PRODUCT_NOT_FOUND, "No such product: " + request.getString("productId"));
                }
                String paymentSeq = nextPaymentSeq();
                JSONObject reservation = new JSONObject(request.toString())
                        .put("paymentSeq", paymentSeq)
                        .put("accessToken", UUID.randomUUID().toString())
                        .put("appId", appKey);
                reservations.put(paymentSeq, reservation);
                return success(new JSONObject()
                        .put("productId", product.getString("productId"))
                        .put("paymentSeq", paymentSeq)
                        .put("accessToken", reservation.getString("accessToken"))
                        .put("marketId", market)
                        .put("appId", appKey));
            }
            case "/purchases/verify/reserved": {
                String paymentSeq = request.getString("paymentSeq");
                JSONObject reservation = reservations.get(paymentSeq);
                if (reservation == null
                        || !reservation.getString("accessToken").equals(request.getString("accessToken"))) {
                    return failure(PAYMENT_NOT_FOUND, "No reservation " + paymentSeq + " with that access token.");
                }
                if (!paid.contains(paymentSeq)) {
                    return failure(UNPAID, "Payment " + paymentSeq + " has not been paid.");
                }
                if (!purchases.containsKey(paymentSeq)) {
                    addPurchase(reservation, paymentSeq, reservation.getString("accessToken"),
                            request.getString("purchaseToken"));
                }
                return success(purchases.get(paymentSeq));
            }
            case "/purchases/verify/unreserved": {
                String token = request.getString("purchaseToken");
                if (!products.containsKey(request.getString("productId"))) {
                    return failure(PRODUCT_NOT_FOUND, "No such product: " + request.getString("productId"));
                }
                if (!paid.contains(token)) {
                    return failure(UNPAID, "Purchase " + token + " has not been paid.");
                }
                for (JSONObject purchase : purchases.values()) {
                    if (token.equals(purchase.getString("paymentId"))) {
                        return success(purchase);
                    }
                }
                request.put("appId", appKey);
                return success(addPurchase(request, nextPaymentSeq(), UUID.randomUUID().toString(), token));
            }
            case "/purchases/consumable":
                return success(listPurchases(request.getString("userId"), true));
            case "/purchases/activated":
                return success(listPurchases(request.getString("userId"), false));
            case "/subscriptions/status": {
                JSONArray list = new JSONArray();
                for (JSONObject purchase : purchases.values()) {
                    String seq = purchase.getString("paymentSeq");
                    if (purchase.getString("userId").equals(request.getString("userId"))
                            && purchase.getString("productType").endsWith("AUTO_RENEWABLE")
                            && (!request.optBoolean("activatedOnly") || ACTIVE.equals(statuses.get(seq)))) {
                        list.put(new JSONObject(purchase.toString()).put("referenceStatus", statuses.get(seq)));
                    }
                }
                return success(list);
            }
            case "/purchases/status": {
                String token = request.getString("accessToken");
                for (JSONObject purchase : purchases.values()) {
                    if (token.equals(purchase.getString("accessToken"))) {
                        statuses.put(purchase.getString("paymentSeq"), request.getString("purchaseStatus"));
                        return success(new JSONObject().put("accessToken", token)
                                .put("purchaseStatus", request.getString("purchaseStatus")));
                    }
                }
                return failure(PAYMENT_NOT_FOUND, "No purchase with that access token.");
            }
            default:
                return failure(INVALID_REQUEST, "Unknown path: " + path);
        }
    }

    private JSONObject addPurchase(JSONObject from, String paymentSeq, String accessToken,
                                   String purchaseToken) throws JSONException {
        JSONObject product = products.get(from.getString("productId"));
        long now = System.currentTimeMillis();
        JSONObject purchase = new JSONObject()
                .put("marketId", from.getString("marketId"))
                .put("appId", from.getString("appId"))
                .put("userId", from.getString("userId"))
                .put("paymentSeq", paymentSeq)
                .put("productId", product.getString("productId"))
                .put("productSeq", product.getString("productSeq"))
                .put("productType", product.getString("productType"))
                .put("paymentId", purchaseToken)
                .put("accessToken", accessToken)
                .put("price", from.optDouble("price", 0D))
                .putOpt("currency", from.opt("currency"))
                .putOpt("developerPayload", from.opt("developerPayload"))
                .put("purchaseTimeMillis", now);
        if (product.getString("productType").endsWith("AUTO_RENEWABLE")) {
            purchase.put("expiryTimeMillis", now + SUBSCRIPTION_PERIOD_MILLIS);
        }
        purchases.put(paymentSeq, purchase);
        statuses.put(paymentSeq, ACTIVE);
        return purchase;
    }

    /** A user's ACTIVE purchases, either the consumable ones or all the others. */
    private JSONArray listPurchases(String userId, boolean consumable) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject purchase : purchases.values()) {
            if (purchase.getString("userId").equals(userId)
                    && purchase.getString("productType").startsWith("CONSUMABLE") == consumable
                    && ACTIVE.equals(statuses.get(purchase.getString("paymentSeq")))) {
                list.add(purchase);
            }
        }
        return new JSONArray(list);
    }

    private String nextPaymentSeq() {
        return String.format("%d%06d", System.currentTimeMillis(), ++sequence);
    }

    private static JSONObject success(Object result) throws JSONException {
        return new JSONObject()
                .put("header", new JSONObject()
                        .put("isSuccessful", true)
                        .put("resultCode", 0)
                        .put("resultMessage", "SUCCESS"))
                .put("result", result);
    }

    private static JSONObject failure(int code, String message) {
        try {
            return new JSONObject().put("header", new JSONObject()
                    .put("isSuccessful", false)
                    .put("resultCode", code)
                    .put("resultMessage", message));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String sign(String key, String message) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(message.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int read;
        while ((read = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, read);
        }
        return bytes.toString("UTF-8");
    }
}
