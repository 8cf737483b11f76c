/*
 * Holds an immutable pair of a barcode format bitmask and an executor, made through the nested
 * Builder and compared by value, so two option sets with the same flags and the same executor are
 * equal and hash alike.
 */
package app.barcode;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

/** Options to configure a barcode scanner. */
public class BarcodeScannerOptions {

    /**
     * Bitmask of the requested formats. It is 0 when the builder was never given any format.
     */
    private final int formats;
    private final Executor executor;

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }

        if (!(o instanceof BarcodeScannerOptions)) {
            return false;
        }

        BarcodeScannerOptions other = (BarcodeScannerOptions) o;
        return formats == other.formats && Objects.equal(executor, other.executor);
    }

    /**
     * This constructor is package-private, so outside this package instances come only from
     * Builder.build.
     */
    BarcodeScannerOptions(int formats, Executor executor) {
        this.formats = formats;
        this.executor = executor;
    }

    public final int getFormats() {
        return formats;
    }

    public final Executor getExecutor() {
        return executor;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(formats, executor);
    }

    /** Builder for {@link BarcodeScannerOptions}. */
    public static class Builder {
        private Executor executor;
        private int formats = 0;

        public BarcodeScannerOptions build() {
            return new BarcodeScannerOptions(formats, executor);
        }

        // All given format flags are combined with a bitwise OR.
        public Builder setBarcodeFormats(int format, int... moreFormats) {
            // Each call starts over from its first argument. For example, setBarcodeFormats(1, 4)
            // gives 5, and a later setBarcodeFormats(2) leaves 2, not 7.
            this.formats = format;
            if (moreFormats != null) {
                int length = moreFormats.length;
                for (int i = 0; i < length; i++) {
                    this.formats = moreFormats[i] | this.formats;
                }
            }
            return this;
        }
    }
}
