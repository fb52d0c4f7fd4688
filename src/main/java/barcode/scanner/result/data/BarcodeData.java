/*
 * A read-only view of a detected barcode's values, geometry and format, which Barcode wraps and
 * can remap.
 */
package barcode.scanner.result.data;

import android.graphics.Point;
import android.graphics.Rect;

public interface BarcodeData {
    String getRawValue();

    Rect getBoundingBox();

    String getDisplayValue();

    int getValueType();

    Point[] getCornerPoints();

    int getFormat();
}
