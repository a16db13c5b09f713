package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.util.Validate;

import java.util.List;

/**
 * NHN Cloud IAP Mobill 서비스를 제공하는 인터페이스
 */
public interface MobillClient {
    /**
     * Mobill 이용을 위한 MobillClient 객체를 생성하기 위한 빌더 클래스
     */
    class Builder {
        /**
         * Settings are held until build(). Each build() call creates a new MobillClientImpl, so
         * one builder can produce several clients with the same settings.
         */
        private String appKey;
        private String storeCode;
        private String packageName;
        /**
         * Defaults to REAL, so callers that stay on that zone never need setServiceZone.
         */
        private ServiceZone serviceZone = ServiceZone.REAL;

        /**
         * Mobill 사용을 위한 앱 키를 설정한다.
         * <p>필수</p>
         *
         * @param appKey 사용할 앱 키 값
         * @return 빌더
         */
        @NonNull
        public Builder setAppKey(@NonNull String appKey) {
            // Stored without a check. An empty or missing key is only rejected in build().
            this.appKey = appKey;
            return this;
        }

        /**
         * Mobill 사용을 위한 스토어 코드를 설정한다.
         * <p>필수</p>
         *
         * @param storeCode 스토어 코드 값
         * @return 빌더
         */
        @NonNull
        public Builder setStoreCode(@NonNull String storeCode) {
            this.storeCode = storeCode;
            return this;
        }

        /**
         * Mobill 사용을 위한 게임 패키지 이름을 설정한다.
         * <p>필수</p>
         *
         * @param packageName 게임 패키지 이름
         * @return 빌더
         */
        @NonNull
        public Builder setPackageName(@NonNull String packageName) {
            this.packageName = packageName;
            return this;
        }

        /**
         * Mobill 서비스 존을 설정한다. 기본값은 ServiceZone.REAL 이다.
         *
         * @param serviceZone 서비스 존
         * @return 빌더
         * @see ServiceZone
         */
        @NonNull
        public Builder setServiceZone(@NonNull ServiceZone serviceZone) {
            // @NonNull is only an annotation and is not enforced here. A null passed in is caught
            // by the check in build().
            this.serviceZone = serviceZone;
            return this;
        }

        /**
         * MobillClient 인스턴스를 생성하고 반환한다.
         *
         * @return MobillClient 인스턴스
         */
        @NonNull
        public MobillClient build() {
            // App key, store code and package name must each be non-null and non-empty. The checks
            // run in this order, so the first missing value is the one reported.
            Validate.notNullOrEmpty(appKey, "App key cannot be null or empty.");
            Validate.notNullOrEmpty(storeCode, "Store code cannot be null or empty.");
            Validate.notNullOrEmpty(packageName, "Package name cannot be null or empty.");
            // Needed even though the field has a default, because setServiceZone can overwrite it
            // with null.
            Validate.notNull(serviceZone, "Service zone cannot be null.");
            // Values are handed over exactly as set. build() does no trimming or other
            // normalisation.
            return new MobillClientImpl(appKey, storeCode, packageName, serviceZone);
        }
    }

    /**
     * MobillClient 를 초기화할 때 설정된 앱 키를 반환한다.
     *
     * @return 앱 키
     */
    @NonNull
    String getAppKey();

    /**
     * MobillClient 를 초기화할 때 설정된 스토어 코드를 반환한다.
     *
     * @return 스토어 코드
     */
    @NonNull
    String getStoreCode();

    /**
     * MobillClient 를 초기화할 때 설정된 서비스 존을 반환한다.
     *
     * @return IAP 서비스 존
     * @see ServiceZone
     */
    @NonNull
    ServiceZone getServiceZone();

    /**
     * 가속화된 도메인을 사용할지 설정한다.
     *
     * @param enabled 가속화된 도메인을 사용할지 여부
     */
    void setEnabledAccelerationDomain(boolean enabled);

    /**
     * IAP 서버에 구매를 예약한다.
     *
     * @param params 구매 예약을 위한 파라미터
     * @return 구매 예약 정보
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillReservation
     * @see ReservationParams
     */
    @NonNull
    MobillReservation reservePurchase(@NonNull ReservationParams params) throws MobillException;

    /**
     * reservePurchase 로 예약한 구매를 검증한다.
     *
     * @param params 구매 검증을 위한 파라미터
     * @return 구매 결과 정보
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillPurchase
     * @see ReservedVerificationParams
     */
    @NonNull
    MobillPurchase verifyReservedPurchase(@NonNull ReservedVerificationParams params)
            throws MobillException;

    /**
     * reservePurchase 로 예약하지 않은 구매를 검증한다.
     *
     * @param params 구매 검증을 위한 파라미터
     * @return 구매 결과 정보
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillPurchase
     * @see UnreservedVerificationParams
     */
    @NonNull
    MobillPurchase verifyUnreservedPurchase(@NonNull UnreservedVerificationParams params)
            throws MobillException;

    /**
     * 상품 정보를 조회 한다.
     *
     * @param params 상품 정보 조회를 위한 파라미터
     * @return 상품 정보 리스트
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillProductDetails
     * @see QueryProductDetailsParams
     */
    @NonNull
    List<MobillProductDetails> queryProductDetails(@NonNull QueryProductDetailsParams params)
            throws MobillException;

    /**
     * 소비성 상품의 구매 정보를 조회한다.
     *
     * @param params 구매 내역 조회를 위한 파라미터
     * @return 구매 정보 리스트
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillPurchase
     * @see QueryConsumablePurchasesParams
     */
    @NonNull
    List<MobillPurchase> queryConsumablePurchases(@NonNull QueryConsumablePurchasesParams params)
            throws MobillException;

    /**
     * 활성화된 구매 정보를 조회한다.
     *
     * @param params 구매 내역 조회를 위한 파라미터
     * @return 구매 정보 리스트
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillPurchase
     * @see QueryActivatedPurchasesParams
     */
    @NonNull
    List<MobillPurchase> queryActivatedPurchases(@NonNull QueryActivatedPurchasesParams params)
            throws MobillException;

    /**
     * 구독 상태 정보를 조회한다.
     *
     * @param params 구매 내역 조회를 위한 파라미터
     * @return 구독 상태 정보 리스트
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see MobillSubscriptionStatus
     * @see QuerySubscriptionsStatusParams
     */
    @NonNull
    List<MobillSubscriptionStatus> querySubscriptionsStatus(
            @NonNull QuerySubscriptionsStatusParams params) throws MobillException;

    /**
     * IAP 서버에 있는 특정 purchase 의 상태를 변경한다.
     *
     * @param params 구매 상태 변경을 위한 파라미터
     * @throws MobillException IAP 서비스 이용 중 에러가 발생한 경우
     * @see ChangeStatusParams
     */
    void changePurchaseStatus(@NonNull ChangeStatusParams params) throws MobillException;
}
