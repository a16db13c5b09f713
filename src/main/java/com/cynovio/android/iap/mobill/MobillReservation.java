package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.util.MobillSerializes;

import java.util.Map;

import org.json.JSONObject;

/**
 * IAP Mobill 구매 예약 상태 정보
 */
public class MobillReservation {
    private final String jsonString;
    private final JSONObject json;

    MobillReservation(JSONObject json) {
        // The JSON text is captured once here and drives equals, hashCode and toString.
        jsonString = json.toString();
        this.json = json;
    }

    /**
     * 프로덕트 ID 를 반환한다.
     *
     * @return 프로덕트 ID
     */
    @Nullable
    public String getProductId() {
        return json.isNull("productId") ? null : json.optString("productId", null);
    }

    /**
     * 결제 시퀀스 정보를 반환한다.
     *
     * @return 결제 시퀀스 정보
     */
    @Nullable
    public String getPaymentSequence() {
        return json.isNull("paymentSeq") ? null : json.optString("paymentSeq", null);
    }

    /**
     * 예약된 구매의 AccessToken 을 반환한다.
     *
     * @return AccessToken
     */
    @Nullable
    public String getAccessToken() {
        return json.isNull("accessToken") ? null : json.optString("accessToken", null);
    }

    /**
     * "marketId" and "appId" have no getter but are still removed from the extras.
     */
    private static final String[] RESERVED_KEYS = new String[]{
            "productId", "marketId", "appId",
            "paymentSeq", "accessToken"
    };

    /**
     * 추가 정보를 Key/Value 쌍으로 반환한다. 추가 정보가 없다면 null 을 반환한다.
     *
     * @return 추가 정보
     */
    @Nullable
    public Map<String, Object> getExtras() {
        Map<String, Object> extras = MobillSerializes.toMap(json);
        for (String key : RESERVED_KEYS) {
            extras.remove(key);
        }
        // Returns null, not an empty map, when only reserved keys are present.
        return extras.isEmpty() ? null : extras;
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
        MobillReservation that = (MobillReservation) o;
        // Compares the captured text, so the same fields added in a different order can compare
        // unequal.
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillReservation: " + jsonString;
    }
}
