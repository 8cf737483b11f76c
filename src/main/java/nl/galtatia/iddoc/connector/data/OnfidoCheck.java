package nl.galtatia.iddoc.connector.data;

/**
 * The "check" object of a verifyOnfido answer, for example status "complete" with result "clear".
 */
public final class OnfidoCheck {
    private final String status;
    private final String result;

    public OnfidoCheck(String status, String result) {
        this.status = status;
        this.result = result;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getResult() {
        return this.result;
    }
}
