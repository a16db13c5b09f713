package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Mobill 결과 객체
 */
public class MobillResult {
    private final int code;
    private final String message;
    private final Throwable cause;

    /**
     * 주어진 정보로 MobillResult 객체를 생성한다.
     *
     * @param code    결과 코드
     * @param message 결과 메시지
     * @param cause   에러가 발생했을 때의 원인
     */
    MobillResult(int code, @NonNull String message, @Nullable Throwable cause) {
        // Code 0 means success and any other code means an error. Cause is null when nothing was
        // thrown.
        this.code = code;
        this.message = message;
        this.cause = cause;
    }

    /**
     * 요청에 대한 결과 코드를 반환한다.
     * 반환된 코드가 0이라면 요청은 성공한 것이고, 0이 아니면 에러가 발생한 것이다.
     *
     * @return 결과 코드
     */
    public int getCode() {
        return code;
    }

    /**
     * 요청에 대한 결과 메시지를 반환한다.
     *
     * @return 결과 메시지
     */
    @NonNull
    public String getMessage() {
        return message;
    }

    /**
     * 요청 도중 에러가 발생했다면 에러의 원인을 반환한다.
     *
     * @return 에러 cause
     */
    @Nullable
    public Throwable getCause() {
        return cause;
    }

    @NonNull
    @Override
    public String toString() {
        // An absent cause prints as "cause: null".
        return "code: " + code + ", message: " + message + ", cause: " + cause;
    }
}
