/*
 * Adapts SecureRandom to Kotlin's Random API. Through a ThreadLocal, each calling thread gets its
 * own SecureRandom, created the first time that thread asks, and getImpl returns the current
 * thread's generator.
 */
package app.random;

import java.security.SecureRandom;
import java.util.Random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    private final SecureRandomThreadLocal storage = new SecureRandomThreadLocal();

    @Override
    public Random getImpl() {
        Object obj = this.storage.get();
        Intrinsics.checkNotNullExpressionValue(obj, "implStorage.get()");
        return (Random) obj;
    }

    // Keeps one generator per thread.
    private final class SecureRandomThreadLocal extends ThreadLocal<SecureRandom> {
        public SecureRandomThreadLocal() {
        }

        @Override // java.lang.ThreadLocal
        public SecureRandom initialValue() {
            return new SecureRandom();
        }
    }
}
