package barcode.options.proto;

import com.google.android.gms.internal.mlkit_vision_barcode_bundled.f2;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.g3;
import com.google.android.gms.internal.mlkit_vision_barcode_bundled.p4;

public final class BarcodeOptions
        extends g3
        implements p4 {
    static final BarcodeOptions DEFAULT_INSTANCE = new BarcodeOptions();
    int bitField0;
    private float maxHeightRatio;
    private float maxWidthRatio;
    private float minHeightRatio;
    private float minWidthRatio;
    private int mode;
    private String name = "";
    private String label;
    f2 primaryField;
    f2 secondaryField;

    static {
        g3.a(BarcodeOptions.class, DEFAULT_INSTANCE);
    }

    private BarcodeOptions() {
        f2 f = this.primaryField = f2.k;
        this.label = "";
        this.secondaryField = f;
        this.minWidthRatio = 0.25F;
        this.minHeightRatio = 0.25F;
        this.maxWidthRatio = 0.5F;
        this.maxHeightRatio = 0.85F;
        this.mode = 1;
    }

    public static OptionsBuilder newBuilder() {
        return (OptionsBuilder) DEFAULT_INSTANCE.i();
    }

    // Message operations selected by index.
    @Override
    protected final Object a(int rawProtocolBuffer, Object instance, Object extensionRegistryLite) {
        switch (rawProtocolBuffer - 1) {
            default:
                return null;
            case 0:
                return Byte.valueOf((byte) 1);
            case 5:
                return DEFAULT_INSTANCE;
            case 2:
                Object[] os = {"", "", "", "", "", "", "", "", "", ""};
                return g3.a(DEFAULT_INSTANCE,
                        "",
                        os);
            case 3:
                return new BarcodeOptions();
            case 4:
        }
        return new OptionsBuilder((BuilderMarker) null);
    }
}
