package nl.galtatia.iddoc.connector.data.orchestration;

/**
 * The "error" object of an orchestration response: a numeric code and its message.
 */
public final class ErrorResponse {
    private final int code;
    private final String message;

    public ErrorResponse(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public final int getCode() {
        return this.code;
    }

    public final String getMessage() {
        return this.message;
    }
}
