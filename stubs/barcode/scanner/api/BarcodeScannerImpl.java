/*
 * Stand-in for ML Kit's barcode detector (the scanner that BarcodeScannerFactory.getClient hands out on a
 * phone), which is outside code that cannot run on this host. It reads the codes of the requested formats
 * from camera frames with ZXing and answers with Barcode results whose data is a ZxingBarcodeData.
 */
package barcode.scanner.api;


import androidx.camera.core.ImageProxy;

import barcode.scanner.result.Barcode;
import barcode.scanner.result.data.ZxingBarcodeData;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Reads the codes of the requested formats from the luminance (Y) plane of a camera frame with
 * ZXing. The frame is turned upright first, so the boxes are in upright frame coordinates.
 */
final class BarcodeScannerImpl implements LifecycleBarcodeScanner {
    private final MultiFormatReader reader = new MultiFormatReader();

    BarcodeScannerImpl(BarcodeScannerOptions options) {
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, toBarcodeFormats(options.getFormats()));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        reader.setHints(hints);
    }

    @Override
    public Task<List<Barcode>> process(ImageProxy image) {
        int width = image.getWidth();
        int height = image.getHeight();
        int rotation = image.getImageInfo().getRotationDegrees();
        byte[] luminance = readLuminance(image.getPlanes()[0], width, height);
        if (rotation == 90 || rotation == 270) {
            luminance = rotate(luminance, width, height, rotation);
            int swap = width;
            width = height;
            height = swap;
        } else if (rotation == 180) {
            luminance = rotate(luminance, width, height, rotation);
        }

        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            List<Barcode> barcodes = new ArrayList<>();
            barcodes.add(new Barcode(new ZxingBarcodeData(result), null));
            return Tasks.forResult(barcodes);
        } catch (NotFoundException e) {
            return Tasks.forResult(Collections.<Barcode>emptyList());
        } finally {
            reader.reset();
        }
    }

    @Override
    public void close() {
    }

    private static byte[] readLuminance(ImageProxy.PlaneProxy plane, int width, int height) {
        ByteBuffer buffer = plane.getBuffer();
        int rowStride = plane.getRowStride();
        int pixelStride = plane.getPixelStride();
        byte[] luminance = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                luminance[y * width + x] = buffer.get(y * rowStride + x * pixelStride);
            }
        }
        return luminance;
    }

    /** Turns the frame clockwise by the given degrees (90, 180 or 270). */
    private static byte[] rotate(byte[] data, int width, int height, int degrees) {
        byte[] rotated = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                byte value = data[y * width + x];
                if (degrees == 90) {
                    rotated[x * height + (height - 1 - y)] = value;
                } else if (degrees == 180) {
                    rotated[(height - 1 - y) * width + (width - 1 - x)] = value;
                } else {
                    rotated[(width - 1 - x) * height + y] = value;
                }
            }
        }
        return rotated;
    }

    /** Format 0 reads every format. */
    private static EnumSet<BarcodeFormat> toBarcodeFormats(int formats) {
        EnumSet<BarcodeFormat> barcodeFormats = EnumSet.noneOf(BarcodeFormat.class);
        for (BarcodeFormat barcodeFormat : BarcodeFormat.values()) {
            int format = ZxingBarcodeData.toFormat(barcodeFormat);
            if (format != 0 && (formats == 0 || (formats & format) != 0)) {
                barcodeFormats.add(barcodeFormat);
            }
        }
        return barcodeFormats;
    }
}
