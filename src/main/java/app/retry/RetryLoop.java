package app.retry;

import com.google.android.datatransport.runtime.retries.RetryStrategy;

/**
 * Calls an operation repeatedly, letting a chooser decide the argument of the next call.
 */
public final class RetryLoop {

    /**
     * Invokes {@code fetch} at least once and at most {@code maxRetryTimes} times. Stops early when
     * the chooser returns {@code null}.
     *
     * @param maxRetryTimes maximum number of calls; values below 1 mean a single call
     * @param argument the argument passed to the first call to {@code fetch}
     * @param fetch the operation to (re-)invoke
     * @param chooser gives the argument for the next call from the last argument and result, or {@code null} to stop
     * @return the last result returned by {@code fetch}
     */
    public static <TInput, TResult, TException extends Throwable> TResult repeatWhileNotNull(
            int maxRetryTimes, TInput argument, ThrowingFunction<TInput, TResult, TException> fetch,
            RetryStrategy<TInput, TResult> chooser) throws TException {
        // Below 1 the chooser is never called and fetch runs exactly once.
        if (maxRetryTimes < 1) {
            return fetch.apply(argument);
        }
        TResult result;
        do {
            result = fetch.apply(argument);
            argument = chooser.shouldRetry(argument, result);
        } while (argument != null && --maxRetryTimes >= 1);
        return result;
    }

}
