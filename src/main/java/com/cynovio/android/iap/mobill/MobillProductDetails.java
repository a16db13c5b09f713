package com.cynovio.android.iap.mobill;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.iap.util.MobillSerializes;

import java.util.Map;

import org.json.JSONObject;

/**
 * IAP Mobill 상품 정보
 */
public class MobillProductDetails {
    private final String jsonString;
    private final JSONObject json;

    MobillProductDetails(JSONObject json) {
        // The JSON text is captured once here and drives equals, hashCode and toString. Later
        // changes to the JSONObject change the getters but not equality.
        jsonString = json.toString();
        this.json = json;
    }

    /**
     * 상품의 ID 를 반환한다.
     *
     * @return 상품 ID
     */
    @Nullable
    public String getId() {
        // The isNull check comes first because optString would turn a JSON null into the text
        // "null" instead of returning Java null.
        return json.isNull("productId") ? null : json.optString("productId", null);
    }

    /**
     * 상품의 시퀀스를 반환한다.
     *
     * @return 상품 시퀀스
     */
    @Nullable
    public String getSequence() {
        return json.isNull("productSeq") ? null : json.optString("productSeq", null);
    }

    /**
     * 상품의 타입을 반환한다.
     *
     * @return 상품의 타입
     */
    @Nullable
    public String getType() {
        return json.isNull("productType") ? null : json.optString("productType", null);
    }

    /**
     * 상품의 타이틀을 반환한다.
     *
     * @return 상품의 타이틀
     */
    @Nullable
    public String getTitle() {
        return json.isNull("productName") ? null : json.optString("productName", null);
    }

    /**
     * 해당 상품의 사용 여부를 반환한다.
     *
     * @return 사용 여부
     */
    public boolean isActivated() {
        String usingStatus = json.isNull("usingStatus") ? null : json.optString("usingStatus", null);
        // Matching ignores case, so "use" also counts as activated. A missing or null field means
        // not activated.
        return usingStatus != null && usingStatus.equalsIgnoreCase("USE");
    }

    /**
     * These are the fields that have their own getters, and getExtras strips them from its result.
     */
    private static final String[] RESERVED_KEYS = new String[]{
            "productId", "productSeq", "productType", "productName", "usingStatus"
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
        MobillProductDetails that = (MobillProductDetails) o;
        // Compares the captured text, so the same fields added in a different order can compare
        // unequal.
        return TextUtils.equals(jsonString, that.jsonString);
    }

    @NonNull
    @Override
    public String toString() {
        return "MobillProductDetails: " + jsonString;
    }
}
