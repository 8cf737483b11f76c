/*
 * Tracks the phase of a document read and gives the transitions for a stop request and for a
 * recoverable failure, each phase telling whether it is fatal and carrying an error code.
 */
package app.passport;

public enum ReadingState {
    INIT(false),
    READING(false),
    FAILED_CAN_CONTINUE(false),
    FAILED_FATAL(true),
    STOP_REQUESTED(true);


    private boolean fatal;
    private ReadError error;

    /**
     * Every constant starts with the UNKNOWN error.
     */
    ReadingState(boolean fatal) {
        this.fatal = fatal;
        this.error = ReadError.UNKNOWN;
    }

    /**
     * Only READING and FAILED_CAN_CONTINUE change: both become STOP_REQUESTED with the error reset
     * to UNKNOWN, while INIT and the two fatal states come back as they are.
     */
    public static ReadingState toStopRequested(ReadingState state) {
        switch(state) {
            case INIT:
            case FAILED_FATAL:
            case STOP_REQUESTED:
                return state;
            default:
                return STOP_REQUESTED.setError(ReadError.UNKNOWN);
        }
    }

    /**
     * Only INIT and READING move to FAILED_CAN_CONTINUE, so a fatal or stop state is never turned
     * back into a recoverable one.
     */
    public static ReadingState toRecoverableFailure(ReadingState state) {
        switch(state) {
            case INIT:
            case READING:
                return FAILED_CAN_CONTINUE.setError(ReadError.UNKNOWN);
            case FAILED_FATAL:
            case STOP_REQUESTED:
            case FAILED_CAN_CONTINUE:
                return state;
            default:
                return FAILED_CAN_CONTINUE.setError(ReadError.UNKNOWN);
        }
    }

    public ReadError getError() {
        return this.error;
    }

    public boolean isFatal() {
        return this.fatal;
    }

    /**
     * The error lives on the enum constant, which is one shared instance, so setting it is seen by
     * every holder of that constant.
     */
    protected ReadingState setError(ReadError error) {
        this.error = error;
        return this;
    }

    public enum ReadError {
        UNKNOWN,
        FINE,
        TAG_LOST,
        ACCESS_DENIED,
        COULD_NOT_SELECT_AID,
        COULD_NOT_READ_SOD;
    }
}
