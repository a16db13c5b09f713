package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

import com.cynovio.android.util.Validate;

import java.util.Map;

/**
 * 활성화된 구매 정보를 획득하기 위한 파라미터를 정의
 */
public class QueryActivatedPurchasesParams {
    private final String userId;
    private final Map<String, String> headers;

    /**
     * Private, so instances come only from Builder.build(). Headers are stored as passed and may
     * be null.
     */
    private QueryActivatedPurchasesParams(String userId, Map<String, String> headers) {
        this.userId = userId;
        this.headers = headers;
    }

    /**
     * 조회할 사용자의 고유 번호를 반환한다.
     *
     * @return 사용자의 고유 번호
     */
    public String getUserId() {
        return userId;
    }

    /**
     * HTTP 요청을 전송할 때 추가 할 헤더들을 반환한다.
     *
     * @return HTTP 헤더들
     */
    public Map<String, String> getHeaders() {
        return headers;
    }

    /**
     * QueryActivatedPurchasesParams 객체 생성을 위한 빌더 클래스
     */
    public static class Builder {
        private String userId;
        private Map<String, String> headers;

        /**
         * 사용자의 고유 번호를 설정한다.
         * <p>필수</p>
         *
         * @param userId 사용자의 고유 번호
         * @return 빌더
         */
        @NonNull
        public Builder setUserId(@NonNull String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * QueryActivatedPurchasesParams 객체를 만드는데 사용한다.
         *
         * @return 생성된 QueryActivatedPurchasesParams 객체
         */
        @NonNull
        public QueryActivatedPurchasesParams build() {
            // An empty user ID is rejected as well as null, although the message mentions only
            // null.
            Validate.notNullOrEmpty(userId, "User ID cannot be null.");
            return new QueryActivatedPurchasesParams(userId, headers);
        }
    }
}
