package common;

/**
 * Receives the result of an asynchronous operation.
 */
public interface SuccessHandler<T> {
    void onSuccess(T result);
}
