/*
 * Declares a source that reports a bitCount, and holds one shared instance created by a static
 * factory call when the class loads.
 */
package app.random;

import java.io.Serializable;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class EntropySource {
    public static final DefaultEntropySource DEFAULT = new DefaultEntropySource(null);

    /**
     * Set once at class load. getInstance returns this same object on every call.
     */
    private static final EntropySource instance = e7.b_2.a.b();

    /**
     * Holds no state and forwards bitCount to the shared instance, so DEFAULT always reports what
     * that instance reports.
     */
    public static final class DefaultEntropySource extends EntropySource implements Serializable {
        private DefaultEntropySource() {
        }

        public DefaultEntropySource(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        @Override
        public int bitCount() {
            return EntropySource.getInstance().bitCount();
        }
    }

    public static final EntropySource getInstance() {
        return EntropySource.instance;
    }

    public abstract int bitCount();
}
