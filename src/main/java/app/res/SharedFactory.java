package app.res;

import support.Helper;

public final class SharedFactory {
    public static final SharedFactory INSTANCE = new SharedFactory();

    private SharedFactory() {
    }

    /**
     * Returns a new Helper on every call; nothing is cached or shared between callers.
     */
    public final Helper createHelper() {
        return new Helper();
    }
}
