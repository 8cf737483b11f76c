package common;

/**
 * Something running asynchronously that can be cancelled.
 */
public interface AsyncBase {
    void cancel();
}
