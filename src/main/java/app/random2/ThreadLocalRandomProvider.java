package app.random2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import kotlin.jvm.internal.Intrinsics;
import app.random.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider {

    @Override
    public Random createRandom() {
        // Returns the calling thread's own generator; never share it across threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        Intrinsics.checkNotNullExpressionValue(current, "current()");
        return current;
    }
}
