package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Mobill 클라이언트 API를 사용할 때 발생하는 예외
 */
public class MobillException extends Exception {
    /**
     * A fixed serialVersionUID keeps the serialized form stable across builds of this class.
     */
    private static final long serialVersionUID = 3909623645210498193L;

    private final MobillResult mResult;

    /**
     * 주어진 MobillResult 로부터 예외 객체를 생성한다.
     *
     * @param result 에러 정보를 제공하는 MobillResult
     */
    public MobillException(@NonNull MobillResult result) {
        // The message joins code and text, for example code 1 with message "x" gives "1:x". The
        // result's cause is chained as the exception cause.
        super(result.getCode() + ":" + result.getMessage(), result.getCause());
        mResult = result;
    }

    /**
     * Package-private shortcuts that wrap the arguments in a new MobillResult.
     */
    MobillException(int code, @NonNull String message, @Nullable Throwable cause) {
        this(new MobillResult(code, message, cause));
    }

    MobillException(int code, @NonNull String message) {
        this(new MobillResult(code, message, null));
    }

    /**
     * Mobill 클라이언트 API에서 반환되는 에러 결과 정보를 반환한다.
     *
     * @return 에러 결과 정보
     */
    @NonNull
    public MobillResult getResult() {
        return mResult;
    }
}
