package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 결제 정보
 */
public class MobillPurchase {
    private final String jsonString;
    private final JSONObject jsonObject;

    MobillPurchase(JSONObject jsonObject) {
        // The JSON text is captured once here and drives equals, hashCode and toString. Later
        // changes to the JSONObject affect only the getters.
        jsonString = jsonObject.toString();
        this.jsonObject = jsonObject;
    }

    /**
     * 스토어 코드를 반환한다.
     *
     * @return 스토어 코드
     */
    @Nullable
    public String getStoreCode() {
        // The store code is read from the "marketId" field.
        return jsonObject.isNull("marketId") ? null : jsonObject.optString("marketId", null);
    }

    /**
     * 사용자의 고유 번호를 반환한다.
     *
     * @return 사용자 ID
     */
    @Nullable
    public String getUserId() {
        return jsonObject.isNull("userId") ? null : jsonObject.optString("userId", null);
    }

    /**
     * 결제 시퀀스를 반환한다.
     *
     * @return 결제 시퀀스
     */
    @Nullable
    public String getPaymentSequence() {
        return jsonObject.isNull("paymentSeq") ? null : jsonObject.optString("paymentSeq", null);
    }

    /**
     * 상품의 ID 를 반환한다.
     *
     * @return 상품 ID
     */
    @Nullable
    public String getProductId() {
        return jsonObject.isNull("productId") ? null : jsonObject.optString("productId", null);
    }

    /**
     * 상품의 시퀀스를 반환한다.
     *
     * @return 상품 시퀀스
     */
    @Nullable
    public String getProductSeq() {
        return jsonObject.isNull("productSeq") ? null : jsonObject.optString("productSeq", null);
    }

    /**
     * 상품의 타입을 반환한다.
     *
     * @return 상품의 타입
     */
    @Nullable
    public String getProductType() {
        return jsonObject.isNull("productType") ? null : jsonObject.optString("productType", null);
    }

    /**
     * 결제 ID 를 반환한다.
     *
     * @return 결제 ID
     */
    @Nullable
    public String getPaymentId() {
        return jsonObject.isNull("paymentId") ? null : jsonObject.optString("paymentId", null);
    }

    /**
     * 연결된 결제 ID 를 반환한다.
     *
     * @return 연결된 결제 ID
     */
    @Nullable
    public String getLinkedPaymentId() {
        return jsonObject.isNull("linkedPaymentId") ? null : jsonObject.optString("linkedPaymentId", null);
    }

    /**
     * 원본 결제 ID 를 반환한다.
     *
     * @return 원본 결제 ID
     */
    @Nullable
    public String getOriginalPaymentId() {
        return jsonObject.isNull("originalPaymentId") ? null : jsonObject.optString("originalPaymentId", null);
    }

    /**
     * 결제한 서비스의 액세스 토큰을 반환한다.
     *
     * @return 서비스의 액세스 토큰
     */
    @Nullable
    public String getAccessToken() {
        // Like every string getter here, the isNull check makes a JSON null return Java null
        // rather than the text "null".
        return jsonObject.isNull("accessToken") ? null : jsonObject.optString("accessToken", null);
    }

    /**
     * 현재 결제된 총 금액을 반환한다.
     *
     * @return 결제된 총 금액
     */
    public float getPrice() {
        // A missing, null or non-numeric price reads as 0. The double is narrowed to float, so
        // 1234567.89 comes back as 1234567.875.
        return jsonObject.isNull("price") ? 0F : (float) jsonObject.optDouble("price", 0D);
    }

    /**
     * 현재 결제된 총 금액의 통화 코드를 반환한다.
     *
     * @return 결제된 총 금액의 통화 코드
     */
    @Nullable
    public String getPriceCurrencyCode() {
        return jsonObject.isNull("currency") ? null : jsonObject.optString("currency", null);
    }

    /**
     * 결제 타입을 반환한다. 특수한 결제 타입일 때만 제공된다. Sandbox 타입은 Test 로 반환된다.
     *
     * @return 결제 타입
     */
    @Nullable
    public String getPurchaseType() {
        String purchaseType = jsonObject.isNull("specialPurchaseType") ? null : jsonObject.optString("specialPurchaseType", null);
        // Only "Sandbox", in any letter case, is renamed to "Test". Every other value, including
        // null, is returned unchanged.
        return "Sandbox".equalsIgnoreCase(purchaseType)
                ? "Test" : purchaseType;
    }

    /**
     * 상품의 구매 시간 정보를 반환한다.
     *
     * @return 구매 시간
     */
    public long getPurchaseTime() {
        // A missing or null time reads as 0, so an absent value cannot be told apart from the
        // epoch.
        return jsonObject.isNull("purchaseTimeMillis") ? 0L : jsonObject.optLong("purchaseTimeMillis", 0L);
    }

    /**
     * 상품의 만료 시간 정보를 반환한다. 값이 없으면 0 이 반환된다.
     *
     * @return 만료 시간
     */
    public long getExpiryTime() {
        return jsonObject.isNull("expiryTimeMillis") ? 0L : jsonObject.optLong("expiryTimeMillis", 0L);
    }

    /**
     * 구매 시 전달한 개발자 정보를 반환한다.
     *
     * @return 개발자 정보
     */
    @Nullable
    public String getDeveloperPayload() {
        return jsonObject.isNull("developerPayload") ? null : jsonObject.optString("developerPayload", null);
    }

    /**
     * Every field with a getter, plus "channel" and "appId", which have no getter. getExtras
     * leaves all of these out.
     */
    private static final List<String> KNOWN_KEYS = Arrays.asList(
            "channel", "appId", "marketId", "userId", "paymentSeq",
            "productId", "productSeq", "productType",
            "paymentId", "linkedPaymentId", "originalPaymentId",
            "accessToken",
            "price", "currency",
            "specialPurchaseType",
            "purchaseTimeMillis", "expiryTimeMillis",
            "developerPayload"
    );

    /**
     * 추가 정보를 Key/Value 쌍으로 반환한다. 추가 정보가 없다면 null 을 반환한다.
     *
     * @return 추가 정보
     * @throws JSONException 값을 읽지 못한 경우
     */
    @Nullable
    public Map<String, String> getExtras() throws JSONException {
        // Created lazily on the first unknown key, so an object with no extra fields yields null
        // rather than an empty map.
        Map<String, String> extras = null;
        Iterator<String> iter = jsonObject.keys();
        while (iter.hasNext()) {
            String key = iter.next();
            if (!KNOWN_KEYS.contains(key)) {
                if (extras == null) {
                    extras = new HashMap<>();
                }
                // If getString throws, the whole call fails with JSONException and no partial map
                // is returned.
                extras.put(key, jsonObject.getString(key));
            }
        }
        return extras;
    }

    @Override
    public int hashCode() {
        return jsonString.hashCode();
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        MobillPurchase that = (MobillPurchase) o;
        // Compares the captured text, so the same fields added in a different order can compare
        // unequal.
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillPurchase: " + jsonString;
    }
}
