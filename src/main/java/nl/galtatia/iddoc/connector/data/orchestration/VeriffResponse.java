/*
 * Immutable model of a Veriff verification reply: a top-level status, a numeric code and a
 * message, plus an optional nested verification block with its own status, reason code and reason.
 * Every field is nullable and set only through the constructors, so consumers must null-check each
 * getter.
 */
package nl.galtatia.iddoc.connector.data.orchestration;

import androidx.annotation.Keep;

import org.jetbrains.annotations.Nullable;

@Keep
public final class VeriffResponse implements OrchestrationResponse {

    /**
     * Nested verification details; getVerification returns null when no block was supplied to the
     * outer constructor.
     */
    @Keep
    public static final class VeriffVerification {

            /**
             * Boxed Integer, so an absent reason code stays null instead of defaulting to zero.
             */
            private final Integer reasonCode;
            private final String reason;
            private final String status;

            public VeriffVerification(@Nullable String status, @Nullable Integer reasonCode, @Nullable String reason) {
                this.status = status;
                this.reasonCode = reasonCode;
                this.reason = reason;
            }

            @Nullable
            public final String getReason() {
                return reason;
            }

            @Nullable
            public final Integer getReasonCode() {
                return reasonCode;
            }

            @Nullable
            public final String getStatus() {
                return status;
            }
    }

        /**
         * Boxed like reasonCode, so a missing code is null rather than zero.
         */
        private final Integer code;
        private final String message;
        private final String status;
        private final VeriffVerification verification;

        public VeriffResponse(@Nullable String status, @Nullable Integer code, @Nullable String message, @Nullable VeriffVerification verification) {
            this.status = status;
            this.code = code;
            this.message = message;
            this.verification = verification;
        }

        @Nullable
        public final Integer getCode() {
            return code;
        }

        @Nullable
        public final String getMessage() {
            return message;
        }

        @Nullable
        public final String getStatus() {
            return status;
        }

        @Nullable
        public final VeriffVerification getVerification() {
            return verification;
        }

}
