package com.cynovio.android.iap.mobill;

import androidx.annotation.NonNull;

/**
 * 로그 클래스
 */
public class MobillLog {
    /**
     * 디버그 로그. 아무 것도 출력하지 않는다.
     *
     * @param tag 태그
     * @param message 메시지
     */
    public static void d(@NonNull String tag, @NonNull String message) {
    }
}
