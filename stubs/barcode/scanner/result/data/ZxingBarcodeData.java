/*
 * Stand-in for the code data of ML Kit's barcode detector (outside code that cannot run on this host):
 * the BarcodeData of a code that BarcodeScannerImpl read with ZXing.
 */
package barcode.scanner.result.data;

import android.graphics.Point;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

/**
 * A code read by ZXing, with its format and value type given in the numbering of BarcodeScannerOptions
 * formats and Barcode value types.
 */
public class ZxingBarcodeData implements BarcodeData {
    private final Result result;
    private final ParsedResult parsedResult;

    public ZxingBarcodeData(Result result) {
        this.result = result;
        this.parsedResult = ResultParser.parseResult(result);
    }

    @Override
    public String getRawValue() {
        return result.getText();
    }

    @Override
    public Rect getBoundingBox() {
        Point[] points = getCornerPoints();
        if (points == null || points.length == 0) {
            return null;
        }
        Rect box = new Rect(points[0].x, points[0].y, points[0].x, points[0].y);
        for (Point point : points) {
            box.union(point.x, point.y);
        }
        return box;
    }

    @Override
    public String getDisplayValue() {
        return parsedResult.getDisplayResult();
    }

    @Override
    public int getValueType() {
        switch (parsedResult.getType()) {
            case ADDRESSBOOK:
                return 1;
            case EMAIL_ADDRESS:
                return 2;
            case ISBN:
                return 3;
            case TEL:
                return 4;
            case PRODUCT:
                return 5;
            case SMS:
                return 6;
            case TEXT:
                return 7;
            case URI:
                return 8;
            case WIFI:
                return 9;
            case GEO:
                return 10;
            case CALENDAR:
                return 11;
            default:
                return 0;
        }
    }

    @Override
    public Point[] getCornerPoints() {
        // These are ZXing's result points, not the four corners ML Kit reports: finder-pattern
        // centres for a QR code, two points on one row for a 1D code. The box built from them can
        // be smaller than the code, and zero-high for 1D codes.
        ResultPoint[] resultPoints = result.getResultPoints();
        if (resultPoints == null) {
            return null;
        }
        Point[] points = new Point[resultPoints.length];
        for (int i = 0; i < resultPoints.length; i++) {
            points[i] = new Point(Math.round(resultPoints[i].getX()), Math.round(resultPoints[i].getY()));
        }
        return points;
    }

    @Override
    public int getFormat() {
        return toFormat(result.getBarcodeFormat());
    }

    public static int toFormat(BarcodeFormat barcodeFormat) {
        switch (barcodeFormat) {
            case CODE_128:
                return 1;
            case CODE_39:
                return 2;
            case CODE_93:
                return 4;
            case CODABAR:
                return 8;
            case DATA_MATRIX:
                return 16;
            case EAN_13:
                return 32;
            case EAN_8:
                return 64;
            case ITF:
                return 128;
            case QR_CODE:
                return 256;
            case UPC_A:
                return 512;
            case UPC_E:
                return 1024;
            case PDF_417:
                return 2048;
            case AZTEC:
                return 4096;
            // Unlisted ZXing formats give 0, which ML Kit uses for all formats; its unknown format
            // is -1.
            default:
                return 0;
        }
    }
}
