package app.random2;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

import collection.support.l_2;
import app.random.RandomProvider;

public final class ThreadLocalRandomProvider extends RandomProvider {

    @Override
    public Random createRandom() {
        // Returns the calling thread's own generator; never share it across threads.
        ThreadLocalRandom current = ThreadLocalRandom.current();
        l_2.e(current, "current()");
        return current;
    }
}
