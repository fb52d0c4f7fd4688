/*
 * Wraps BarcodeData and, when a matrix is given, maps its bounding box and corner points into the
 * matrix's coordinates. The mapping writes into the Rect and Point objects that the data returned.
 */
package barcode.scanner.result;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import barcode.scanner.result.data.BarcodeData;

import com.google.android.gms.common.internal.Preconditions;

public class Barcode {

    private final BarcodeData barcodeData;

    private final Rect boundingBox;

    public Barcode(BarcodeData barcodeData, Matrix matrix) {
        // A null barcodeData throws NullPointerException.
        this.barcodeData = Preconditions.checkNotNull(barcodeData);
        Rect rect = barcodeData.getBoundingBox();
        if (rect != null && matrix != null) {
            RectF mapped = new RectF(rect);
            matrix.mapRect(mapped);
            // Rounds to the nearest integer and writes into the same Rect, so the stored box is
            // that object.
            mapped.round(rect);
        }
        this.boundingBox = rect;
        Point[] points = barcodeData.getCornerPoints();
        if (points != null && matrix != null) {
            for (Point point : points) {
                float[] xy = {point.x, point.y};
                matrix.mapPoints(xy);
                // Casting truncates toward zero, so 12.7 becomes 12, unlike the rounding used for
                // the box.
                point.set((int) xy[0], (int) xy[1]);
            }
        }
    }

    public String getDisplayValue() {
        return this.barcodeData.getDisplayValue();
    }

    public int getFormat() {
        int format = this.barcodeData.getFormat();
        // Values above 4096 and 0 both become -1. For example, 4096 is returned as is and 8192
        // gives -1.
        if (format > 4096) {
            return -1;
        }
        return format != 0 ? format : -1;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }


    public String getRawValue() {
        return this.barcodeData.getRawValue();
    }

    public int getValueType() {
        return this.barcodeData.getValueType();
    }


}
