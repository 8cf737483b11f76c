/*
 * Computes successive retry delays that grow by a fixed multiplier from an initial delay, may be
 * spread by random jitter, and are capped at a maximum. Configure with the with-methods, call
 * nextDelay once per retry, and call reset to start the sequence over.
 */
package app.retry;

import java.math.BigDecimal;
import java.math.BigInteger;

public class ExponentialBackoff {
    private long initialDelay = 100;
    private long maxDelay = 10000;
    private int multiplier = 2;
    private double jitter;
    private int attempts;

    public ExponentialBackoff withInitialDelay(long initialDelay) {
        this.initialDelay = initialDelay;
        return this;
    }

    public ExponentialBackoff withMaxDelay(long maxDelay) {
        this.maxDelay = maxDelay;
        return this;
    }

    public ExponentialBackoff withJitter(double jitter) {
        this.jitter = jitter;
        return this;
    }

    public long nextDelay() {
        // The attempt counter is read and then incremented, so the default delays run 100, 200,
        // 400 and so on. The eighth call would reach 12800 and is capped to 10000. BigInteger
        // keeps the power from overflowing at high attempt counts.
        BigInteger exponentialDelay = BigInteger.valueOf(initialDelay).multiply(BigInteger.valueOf(multiplier).pow(attempts++));
        if (jitter != 0) {
            double randomFactor = Math.random(); // random factor from 0 to 1
            BigDecimal factor = BigDecimal.valueOf(randomFactor).multiply(BigDecimal.valueOf(jitter));
            BigInteger jitterValue = factor.multiply(new BigDecimal(exponentialDelay)).toBigInteger();

            // The sign comes from the first decimal digit of the same random factor: an even digit
            // subtracts and an odd one adds. For example, a factor of 0.34 with jitter 0.5 gives
            // digit 3, so a delay of 100 grows by 17 to 117.
            if ((((int) Math.floor(randomFactor * 10)) & 1) == 0) { // randomly choose between + and -
                exponentialDelay = exponentialDelay.subtract(jitterValue);
            } else {
                exponentialDelay = exponentialDelay.add(jitterValue);
            }
        }
        // Only the upper bound is applied here.
        return exponentialDelay.min(BigInteger.valueOf(maxDelay)).longValue();
    }

    public int getAttempts() {
        return attempts;
    }

    public void reset() {
        attempts = 0;
    }
}
