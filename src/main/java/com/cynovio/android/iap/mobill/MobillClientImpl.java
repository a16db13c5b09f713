/*
 * Talks to the store server with JSON over HTTP. Each public call builds a body from newBody(),
 * sends it with post(), and turns the answer's result member into the library's model objects.
 * post() resolves the server address, sends the request through execute() on HttpURLConnection,
 * parses the reply into a MobillResponse, and turns every failure into a MobillException, so
 * callers only ever see parsed successes. A JSONException while building a body or reading a
 * result becomes the same generic unreadable-answer error. The only mutable state is the
 * acceleration flag, which serverUrl() reads on every request.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.http.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * MobillClient that sends each call to the store server as a blocking HTTP POST. Call it from a
 * worker thread.
 */
class MobillClientImpl implements MobillClient {
    private static final String TAG = "MobillClient";

    /**
     * Given to every request through MobillApiRequest.
     */
    private final String appKey;
    private final String storeCode;
    private final String packageName;
    private final ServiceZone serviceZone;
    /**
     * volatile so that a change made from one thread is seen by requests running on worker
     * threads. The new value applies from the next request.
     */
    private volatile boolean accelerationDomainEnabled;

    MobillClientImpl(String appKey, String storeCode, String packageName, ServiceZone serviceZone) {
        this.appKey = appKey;
        this.storeCode = storeCode;
        this.packageName = packageName;
        this.serviceZone = serviceZone;
    }

    @NonNull
    @Override
    public String getAppKey() {
        return appKey;
    }

    @NonNull
    @Override
    public String getStoreCode() {
        return storeCode;
    }

    @NonNull
    @Override
    public ServiceZone getServiceZone() {
        return serviceZone;
    }

    @Override
    public void setEnabledAccelerationDomain(boolean enabled) {
        accelerationDomainEnabled = enabled;
    }

    @NonNull
    @Override
    public MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException {
        try {
            // Float.toString followed by parseDouble keeps the float's short decimal text: 0.99f
            // is sent as 0.99, not as the widened double 0.9900000095367432. putOpt leaves out
            // currency, country and payload when they are null.
            JSONObject body = newBody()
                    .put("userId", params.getUserId())
                    .put("productId", params.getProductId())
                    .put("price", Double.parseDouble(Float.toString(params.getPrice())))
                    .putOpt("currency", params.getPriceCurrencyCode())
                    .putOpt("countryCode", params.getCountryCode())
                    .putOpt("developerPayload", params.getDeveloperPayload());
            // No extra headers are sent. Only changePurchaseStatus and the activated-purchases
            // query forward headers from their params.
            MobillResponse response = post("/purchases/reserve", null, body);
            MobillLog.d(TAG, MobillResults.reservationSuccess.getMessage());
            // The reservation is built from the answer's result object. A missing result throws
            // JSONException, which is reported as unreadable.
            return new MobillReservation(response.getJSONObject().getJSONObject("result"));
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    @NonNull
    @Override
    public MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params)
            throws MobillException {
        try {
            JSONObject body = newBody()
                    .put("paymentSeq", params.getPaymentSequence())
                    .put("accessToken", params.getAccessToken())
                    .put("purchaseToken", params.getPurchaseToken());
            MobillResponse response = post("/purchases/verify/reserved", null, body);
            MobillLog.d(TAG, MobillResults.verificationSuccess.getMessage());
            return new MobillPurchase(response.getJSONObject().getJSONObject("result"));
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    @NonNull
    @Override
    public MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params)
            throws MobillException {
        try {
            JSONObject body = newBody()
                    .put("userId", params.getUserId())
                    .put("productId", params.getProductId())
                    .put("purchaseToken", params.getPurchaseToken());
            MobillResponse response = post("/purchases/verify/unreserved", null, body);
            MobillLog.d(TAG, MobillResults.verificationSuccess.getMessage());
            return new MobillPurchase(response.getJSONObject().getJSONObject("result"));
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    @NonNull
    @Override
    public List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params)
            throws MobillException {
        try {
            // The body holds only the market id and the package name.
            JSONArray result = post("/products", null, newBody())
                    .getJSONObject().getJSONArray("result");
            List<MobillProductDetails> products = new ArrayList<>();
            // Entries are converted in array order, and one malformed entry fails the whole call.
            for (int i = 0; i < result.length(); i++) {
                products.add(new MobillProductDetails(result.getJSONObject(i)));
            }
            MobillLog.d(TAG, MobillResults.productDetailsSuccess.getMessage());
            return products;
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    @NonNull
    @Override
    public List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
            throws MobillException {
        // Shares queryPurchases with the activated-purchases query; only the path and the headers
        // differ.
        List<MobillPurchase> purchases = queryPurchases("/purchases/consumable", params.getUserId(), null);
        MobillLog.d(TAG, MobillResults.consumableSuccess.getMessage());
        return purchases;
    }

    @NonNull
    @Override
    public List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params)
            throws MobillException {
        List<MobillPurchase> purchases = queryPurchases("/purchases/activated", params.getUserId(),
                params.getHeaders());
        MobillLog.d(TAG, MobillResults.activatedSuccess.getMessage());
        return purchases;
    }

    @NonNull
    @Override
    public List<MobillSubscriptionStatus> querySubscriptionsStatus(
            @NonNull QuerySubscriptionsStatusParams params) throws MobillException {
        try {
            JSONObject body = newBody()
                    .put("userId", params.getUserId())
                    .put("activatedOnly", params.isActivatedOnly());
            JSONArray result = post("/subscriptions/status", null, body)
                    .getJSONObject().getJSONArray("result");
            List<MobillSubscriptionStatus> statuses = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                statuses.add(new MobillSubscriptionStatus(result.getJSONObject(i)));
            }
            MobillLog.d(TAG, MobillResults.subscriptionsStatusSuccess.getMessage());
            return statuses;
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    @Override
    public void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException {
        try {
            JSONObject body = newBody()
                    .put("accessToken", params.getAccessToken())
                    .put("purchaseStatus", params.getPurchaseStatus());
            // The reply is used only for post()'s failure check. Returning normally means the
            // server reported no failure.
            post("/purchases/status", params.getHeaders(), body);
            MobillLog.d(TAG, MobillResults.changeStatusSuccess.getMessage());
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    /**
     * Besides the common fields, the body gets only userId. headers may be null and is passed on
     * to post() unchanged.
     */
    private List<MobillPurchase> queryPurchases(String path, String userId,
                                                @Nullable Map<String, String> headers)
            throws MobillException {
        try {
            JSONArray result = post(path, headers, newBody().put("userId", userId))
                    .getJSONObject().getJSONArray("result");
            List<MobillPurchase> purchases = new ArrayList<>();
            for (int i = 0; i < result.length(); i++) {
                purchases.add(new MobillPurchase(result.getJSONObject(i)));
            }
            return purchases;
        } catch (JSONException e) {
            throw unreadable(e);
        }
    }

    /**
     * Every request body starts with these two fields: the store code under marketId, and the
     * package name.
     */
    private JSONObject newBody() throws JSONException {
        return new JSONObject()
                .put("marketId", storeCode)
                .put("packageName", packageName);
    }

    private static MobillException unreadable(JSONException e) {
        return new MobillException(MobillResults.newError("The server's answer could not be read.", e));
    }

    /**
     * The forced URL wins; otherwise the zone's address, or its acceleration address when enabled.
     * These zone addresses are placeholders: the real addresses are not part of this code.
     */
    private String serverUrl() {
        // Looked up on every call rather than cached.
        URL forcedUrl = MobillConfig.getForcedUrl();
        String url = forcedUrl != null ? forcedUrl.toString()
                : "https://" + serviceZone.name().toLowerCase(Locale.ROOT)
                + (accelerationDomainEnabled ? "-accel" : "") + ".store-server.invalid";
        // At most one trailing slash is dropped, so joining with a path that begins with '/' gives
        // a single slash. For example, a base ending in '/' plus '/products' becomes one
        // '/products'.
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /**
     * Sends the body to the path of the store server and returns the successful answer. Any
     * failure throws MobillException: with the server's code and message when it answered with a
     * failure, or a general error when the network or the answer failed.
     */
    private MobillResponse post(String path, @Nullable Map<String, String> headers, JSONObject body)
            throws MobillException {
        // The address is recomputed for each request, so a change to the acceleration flag applies
        // from the next call.
        String url = serverUrl() + path;
        String rawResponse;
        try {
            // A malformed address throws MalformedURLException, which is an IOException, so it is
            // reported like a network failure.
            MobillRequestPost request = new MobillApiRequest(new URL(url), appKey, headers, body);
            MobillLog.d(TAG, "Request: " + request);
            rawResponse = execute(request);
        } catch (IOException e) {
            throw new MobillException(MobillResults.newError("Request to " + url + " failed.", e));
        }

        MobillResponse response;
        try {
            // A reply that is not valid JSON gets its own unreadable-answer error, which names the
            // URL.
            response = new MobillResponse(rawResponse);
        } catch (JSONException e) {
            throw new MobillException(MobillResults.newError("Unreadable answer from " + url + ".", e));
        }
        MobillLog.d(TAG, "Response: " + response);
        if (response.isFailure()) {
            // The trace error is only logged. The exception carries just the code and message
            // below.
            if (response.hasTraceError()) {
                MobillLog.d(TAG, "Trace error " + response.getTraceErrorCode() + ": "
                        + response.getTraceErrorMessage());
            }
            // A missing server message falls back to a fixed text, so the exception always has
            // one.
            String message = response.getMessage() != null ? response.getMessage() : "Request failed.";
            if (response.getCode() == 0) {
                // Code 0 without isSuccessful is still a failure, so it must not surface as code 0.
                throw new MobillException(MobillResults.newError(message, null));
            }
            // Any other code is kept as the server's own.
            throw new MobillException(response.getCode(), message);
        }
        return response;
    }

    private static String execute(HttpRequest request) throws IOException {
        // Each call opens its own connection, and the finally block disconnects it.
        HttpURLConnection connection = (HttpURLConnection) request.getUrl().openConnection();
        try {
            connection.setRequestMethod(request.getMethod());
            connection.setConnectTimeout(request.getConnectTimeout());
            connection.setReadTimeout(request.getReadTimeout());
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // Needed before getOutputStream. The body is written before getResponseCode, which is
            // what sends the request.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody().getBytes(StandardCharsets.UTF_8));
            }

            int status = connection.getResponseCode();
            // For status 400 and above, the body is read from the error stream, because
            // getInputStream throws for those codes. The body is returned either way, so post()
            // can read the server's failure code and message.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            // getErrorStream can return null when the server sent no body, and that case is
            // treated as a network failure.
            if (in == null) {
                throw new IOException("HTTP " + status + " with no body.");
            }
            try (InputStream stream = in) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                // Reads in 4096-byte chunks until end of stream, then decodes everything as UTF-8
                // at once, so a multi-byte character split across two chunks stays intact.
                byte[] buffer = new byte[4096];
                int read;
                while ((read = stream.read(buffer)) != -1) {
                    bytes.write(buffer, 0, read);
                }
                return bytes.toString("UTF-8");
            }
        } finally {
            // Runs on every path, including exceptions, so the connection is always disconnected.
            connection.disconnect();
        }
    }
}
