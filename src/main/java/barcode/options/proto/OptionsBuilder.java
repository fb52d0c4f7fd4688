/*
 * Builds a BarcodeOptions through GeneratedMessageLite.Builder, which starts from the default
 * instance. Each setter first copies the message if it has already been built, then writes the
 * field and its presence bit.
 */
package barcode.options.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class OptionsBuilder
        extends GeneratedMessageLite.Builder<BarcodeOptions, OptionsBuilder>
        implements MessageLiteOrBuilder {
    private OptionsBuilder() {
        super(BarcodeOptions.DEFAULT_INSTANCE);
    }

    public final OptionsBuilder setSecondaryField(ByteString value) {
        // Copies before writing, so a message returned by an earlier build is not changed.
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        BarcodeOptions o1 = (BarcodeOptions) this.instance;
        // Throws NullPointerException on a null value before any state changes.
        value.getClass();
        o1.bitField0 |= 8;
        o1.secondaryField = value;
        return this;
    }

    public final OptionsBuilder setPrimaryField(ByteString value) {
        if (this.isBuilt) {
            copyOnWrite();
            this.isBuilt = false;
        }
        BarcodeOptions o1 = (BarcodeOptions) this.instance;
        // A null value throws here, so the presence bit is never set for it.
        value.getClass();
        o1.bitField0 |= 2;
        o1.primaryField = value;
        return this;
    }

    // Used by BarcodeOptions to create new builders.
    OptionsBuilder(BuilderMarker marker) {
        super(BarcodeOptions.DEFAULT_INSTANCE);
    }
}
