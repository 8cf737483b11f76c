package common;

/**
 * Receives the error that ended an asynchronous operation.
 */
public interface ErrorHandler {
    void onError(Throwable error);
}
