/*
 * Defines a lite protobuf message of barcode options: four size ratios, a mode, a name, a label
 * and two byte fields. The private constructor sets the non-zero defaults, and the registered
 * default instance is the template for every builder. Fields are package-visible so that
 * OptionsBuilder can write them directly. dynamicMethod answers the library's requests, chosen by
 * the ordinal of MethodToInvoke.
 */
package barcode.options.proto;

import com.google.protobuf.ByteString;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public final class BarcodeOptions
        extends GeneratedMessageLite<BarcodeOptions, OptionsBuilder>
        implements MessageLiteOrBuilder {
    static final BarcodeOptions DEFAULT_INSTANCE = new BarcodeOptions();
    /**
     * Presence bits for the byte fields, set by OptionsBuilder: 2 marks primaryField and 8 marks
     * secondaryField, so setting both gives 10.
     */
    int bitField0;
    private float maxHeightRatio;
    private float maxWidthRatio;
    private float minHeightRatio;
    private float minWidthRatio;
    private int mode;
    private String name = "";
    private String label;
    ByteString primaryField;
    ByteString secondaryField;

    static {
        // Registers the default instance so the library can look it up by class.
        registerDefaultInstance(BarcodeOptions.class, DEFAULT_INSTANCE);
    }

    private BarcodeOptions() {
        // Both byte fields start as the same ByteString.EMPTY instance.
        ByteString f = this.primaryField = ByteString.EMPTY;
        this.label = "";
        this.secondaryField = f;
        // Default bounds: minimums of 0.25 for width and height, and maximums of 0.5 for width and
        // 0.85 for height.
        this.minWidthRatio = 0.25F;
        this.minHeightRatio = 0.25F;
        this.maxWidthRatio = 0.5F;
        this.maxHeightRatio = 0.85F;
        this.mode = 1;
    }

    public static OptionsBuilder newBuilder() {
        return (OptionsBuilder) DEFAULT_INSTANCE.createBuilder();
    }

    // Message operations selected by index.
    @Override
    protected final Object dynamicMethod(MethodToInvoke rawProtocolBuffer, Object instance, Object extensionRegistryLite) {
        switch (rawProtocolBuffer.ordinal()) {
            default:
                return null;
            case 0:
                return Byte.valueOf((byte) 1);
            case 5:
                return DEFAULT_INSTANCE;
            case 2:
                Object[] os = {"", "", "", "", "", "", "", "", "", ""};
                return newMessageInfo(DEFAULT_INSTANCE,
                        "",
                        os);
            case 3:
                return new BarcodeOptions();
            // Ordinal 4 falls out of the switch and returns a new builder. Ordinals not listed
            // return null.
            case 4:
        }
        return new OptionsBuilder((BuilderMarker) null);
    }
}
