/*
 * Shared MobillResult constants and factories. Every success constant uses code 0 with a fixed
 * message. disabledError uses code 8 and invalidPackageError uses code 9. newError builds results
 * with code 1 and newDeveloperError builds results with code 9; both carry a caller's message and
 * cause. The constants are built once, when the class loads, and are then shared by every caller.
 */
package com.cynovio.android.iap.mobill;

import androidx.annotation.Nullable;

class MobillResults {
    static final MobillResult reservationSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Purchase reservation was successful.")
            .build();
    static final MobillResult productDetailsSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Product details query was successful.")
            .build();
    static final MobillResult verificationSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Purchase verification was successful.")
            .build();
    static final MobillResult consumableSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Consumable purchases query was successful.")
            .build();
    static final MobillResult activatedSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Activated purchases query was successful.")
            .build();
    static final MobillResult consumeSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Purchase consumption was successful.")
            .build();
    static final MobillResult changeStatusSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Purchase status change was successful.")
            .build();
    static final MobillResult queryStatusSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Purchase status query was successful.")
            .build();
    static final MobillResult restoreSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Reservation restore was successful.")
            .build();
    /**
     * Code 8 appears only in this constant within this class.
     */
    static final MobillResult disabledError = Builder.builder()
            .setCode(8)
            .setMessage("This app is disabled.")
            .build();
    /**
     * Uses the same code 9 as newDeveloperError, so only the message tells the two apart.
     */
    static final MobillResult invalidPackageError = Builder.builder()
            .setCode(9)
            .setMessage("The package name is invalid.")
            .build();
    static final MobillResult subscriptionsStatusSuccess = Builder.builder()
            .setCode(0)
            .setMessage("Subscriptions status query was successful.")
            .build();

    /**
     * Code 1 marks a general failure. When cause is null, a MobillException made from this result
     * also has a null cause.
     */
    static MobillResult newError(String message, @Nullable Throwable cause) {
        return Builder.builder()
                .setCode(1)
                .setMessage(message)
                .setCause(cause)
                .build();
    }

    /**
     * Code 9 matches the value that MobillResponse.getCode falls back to when resultCode is
     * missing.
     */
    static MobillResult newDeveloperError(String message, @Nullable Throwable cause) {
        return Builder.builder()
                .setCode(9)
                .setMessage(message)
                .setCause(cause)
                .build();
    }

    /**
     * Fields start at Java defaults, so a builder with no setCode call yields code 0, and one with
     * no setMessage or setCause yields null for those.
     */
    private static class Builder {
        private int code;
        private String message;
        private Throwable cause;

        /**
         * Every constant and factory call starts from a fresh builder, so no code, message or
         * cause carries over from one result to the next.
         */
        private static Builder builder() {
            return new Builder();
        }

        private Builder setCode(final int code) {
            this.code = code;
            return this;
        }

        private Builder setMessage(final String message) {
            this.message = message;
            return this;
        }

        private Builder setCause(final Throwable cause) {
            this.cause = cause;
            return this;
        }

        private MobillResult build() {
            return new MobillResult(code, message, cause);
        }
    }
}
