/*
 * Holds an immutable format bitmask and an executor. Equality and hash use both values. The nested
 * Builder combines formats by bitwise OR and is the public way to create instances, because the
 * constructor is package-private.
 */
package barcode.scanner.api;

import com.google.android.gms.common.internal.Objects;

import java.util.concurrent.Executor;

public class BarcodeScannerOptions {
    private final int formats;
    private final Executor executor;


    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof BarcodeScannerOptions) {
            BarcodeScannerOptions barcodeScannerOptions = (BarcodeScannerOptions) obj;
            // Objects.equal also treats two null executors as equal.
            return this.formats == barcodeScannerOptions.formats && Objects.equal(this.executor, barcodeScannerOptions.executor);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(this.formats, this.executor);
    }

    /**
     * The InternalMarker parameter only sets this signature apart, and its value is ignored.
     */
    BarcodeScannerOptions(int formats, Executor executor,InternalMarker marker) {
        this.formats = formats;

        this.executor = executor;
    }

    public final int getFormats() {
        return formats;
    }


    public final Executor getExecutor() {
        return this.executor;
    }

    public static class Builder {
        private int formats = 0;
        private Executor executor;

        /**
         * The first argument sets the mask, and each extra value is ORed in. For example,
         * addFormats(1, 2, 16) gives 19. A null array leaves only the first value.
         */
        public Builder addFormats(int formats, int... moreFormats) {
            this.formats = formats;
            if (moreFormats != null) {
                for (int format : moreFormats) {
                    this.formats = format | this.formats;
                }
            }

            return this;
        }

        public BarcodeScannerOptions build() {
            // The null fills the marker parameter.
            return new BarcodeScannerOptions(formats, executor,null);
        }
    }

}
