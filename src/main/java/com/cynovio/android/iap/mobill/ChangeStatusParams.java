package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 구매 정보의 상태 변경을 위한 파라미터
 */
public class ChangeStatusParams {
    private final String purchaseStatus;
    private final String accessToken;
    private final Map<String, String> headers;

    /**
     * Package-private, so instances come only from Builder.build(), which has already checked
     * status and token. Headers are stored as passed and may be null.
     */
    ChangeStatusParams(String purchaseStatus, String accessToken, Map<String, String> headers) {
        this.purchaseStatus = purchaseStatus;
        this.accessToken = accessToken;
        this.headers = headers;
    }

    /**
     * 변경할 구매 정보의 상태
     * @return 구매 정보의 상태
     */
    public String getPurchaseStatus() {
        return purchaseStatus;
    }

    /**
     * 구매 정보의 AccessToken
     * @return 구매 정보의 AccessToken
     */
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * HTTP 요청을 전송할 때 추가 할 헤더들
     * @return 설정된 HTTP 헤더들
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * ChangeStatusParams 객체 생성을 위한 빌더를 반환한다.
     * @return 빌더
     */
    @NonNull
    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * ChangeStatusParams 객체 생성을 위한 빌더 클래스
     */
    public static class Builder {
        private String purchaseStatus;
        private String accessToken;
        private Map<String, String> headers;

        /**
         * Private constructor: a builder is obtained only through newBuilder().
         */
        private Builder() {

        }

        /**
         * 변경할 구매 정보의 상태를 설정한다.
         * <p>필수</p>
         * @param purchaseStatus 구매 정보의 상태
         * @return 빌더
         */
        @NonNull
        public Builder setPurchaseStatus(@NonNull String purchaseStatus) {
            this.purchaseStatus = purchaseStatus;
            return this;
        }

        /**
         * 상태 변경할 구매 정보의 AccessToken 을 설정한다.
         * <p>필수</p>
         * @param accessToken 구매 정보의 AccessToken
         * @return 빌더
         */
        @NonNull
        public Builder setAccessToken(@NonNull String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        /**
         * ChangeStatusParams 객체를 만드는데 사용한다.
         * @return 빌드된 ChangeStatusParams 객체
         */
        @NonNull
        public ChangeStatusParams build() {
            // Both required values are checked here, before the object is created, so an unset or
            // empty status or token is rejected at build time. Headers are not checked.
            Validate.notNullOrEmpty(purchaseStatus, "Purchase status cannot be null or empty.");
            Validate.notNullOrEmpty(accessToken, "Access token cannot be null or empty.");
            return new ChangeStatusParams(purchaseStatus, accessToken, headers);
        }
    }
}
