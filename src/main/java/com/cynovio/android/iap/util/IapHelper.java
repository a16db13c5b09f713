package com.cynovio.android.iap.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cynovio.android.iap.IapProduct;
import com.cynovio.android.telephony.TelephonyInfo;
import com.cynovio.android.util.LocaleUtil;
import com.cynovio.android.util.TextUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Product types are compared case-insensitively. Calling equalsIgnoreCase on the literal makes a
 * null product type give false rather than throw.
 */
public class IapHelper {
    /**
     * 주어진 {@link IapProduct} 가 소비성 아이템인지 판단한다.
     *
     * @return 상품 타입이 CONSUMABLE 인 경우 {@code true} 반환.
     */
    public static boolean isConsumable(@NonNull IapProduct iapProduct) {
        return "CONSUMABLE".equalsIgnoreCase(iapProduct.getProductType());
    }

    /**
     * 주어진 {@link IapProduct} 가 자동갱신 아이템인지 판단한다.
     *
     * @return 상품 타입이 AUTO_RENEWABLE 인 경우 {@code true} 반환.
     */
    public static boolean isAutoRenewable(@NonNull IapProduct iapProduct) {
        return "AUTO_RENEWABLE".equalsIgnoreCase(iapProduct.getProductType());
    }

    /**
     * 주어진 {@link IapProduct} 가 소비성 & 자동갱신 아이템인지 판단한다.
     *
     * @return 상품 타입이 CONSUMABLE_AUTO_RENEWABLE 인 경우 {@code true} 반환.
     */
    public static boolean isConsumableAutoRenewable(@NonNull IapProduct iapProduct) {
        return "CONSUMABLE_AUTO_RENEWABLE".equalsIgnoreCase(iapProduct.getProductType());
    }

    /**
     * 백만 단위의 가격을 float 로 반환한다.
     *
     * @param priceMicros 백만 단위 가격
     * @return float 로 반환된 가격
     */
    public static float priceFloatValueOfMicros(long priceMicros) {
        BigDecimal micro = BigDecimal.valueOf(priceMicros);
        BigDecimal units = BigDecimal.valueOf(1000000L);
        // Scale 6 matches the divisor of 10^6, so the division of any long is exact and the
        // rounding mode never applies. Only the float conversion can lose precision. Example:
        // 1990000 micros becomes 1.990000, then 1.99f.
        return micro.divide(units, 6, RoundingMode.HALF_EVEN).floatValue();
    }

    /**
     * 디바이스 내 국가 또는 지역 코드를 반환한다.
     * <p>
     * 국가 코드는 통신사 국가코드를 사용한다. 만약 통신사 국가코드를 얻을 수 없는 경우에는 로케일 국가 코드를 사용한다.
     * <p>
     * 국가 코드를 알 수 없는 상태인 경우에는 ZZ 를 반환한다.
     *
     * @param context context
     * @return 디바이스 국가 코드
     */
    @NonNull
    public static String getCountryCode(@NonNull Context context) {
        // Lookup order is SIM country, then locale country, then "ZZ", so the result is never null
        // or empty.
        String countryCode = TelephonyInfo.getSimCountryIso(context);

        if (TextUtils.isEmpty(countryCode)) {
            countryCode = LocaleUtil.getCountry();
        }

        if (TextUtil.isEmpty(countryCode)) {
            countryCode = "ZZ";
        }

        return countryCode;
    }
}
