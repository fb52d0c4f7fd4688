package barcode.options.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p4;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.z2;

public final class OptionsBuilder
        extends z2
        implements p4 {
    private OptionsBuilder() {
        super(BarcodeOptions.DEFAULT_INSTANCE);
    }

    public final OptionsBuilder setSecondaryField(f2 value) {
        if (this.l_2) {
            k();
            this.l_2 = false;
        }
        BarcodeOptions o1 = (BarcodeOptions) this.k_2;
        value.getClass();
        o1.bitField0 |= 8;
        o1.secondaryField = value;
        return this;
    }

    public final OptionsBuilder setPrimaryField(f2 value) {
        if (this.l_2) {
            k();
            this.l_2 = false;
        }
        BarcodeOptions o1 = (BarcodeOptions) this.k_2;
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
