package barcode.scanner.result;

import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import barcode.scanner.result.data.BarcodeData;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.vision.common.internal.b_2;

public class Barcode {

    private final BarcodeData barcodeData;

    private final Rect boundingBox;

    public Barcode(BarcodeData barcodeData, Matrix matrix) {
        this.barcodeData = Preconditions.checkNotNull(barcodeData);
        Rect rect = barcodeData.getBoundingBox();
        if (rect != null && matrix != null) {
            b_2.a(rect, matrix);
        }
        this.boundingBox = rect;
        Point[] points = barcodeData.getCornerPoints();
        if (points != null && matrix != null) {
            b_2.a(points, matrix);
        }
    }

    public String getDisplayValue() {
        return this.barcodeData.getRawValue();
    }

    public int getFormat() {
        int format = this.barcodeData.getFormat();
        if (format > 4096) {
            return -1;
        }
        return format != 0 ? format : -1;
    }

    public Rect getBoundingBox() {
        return boundingBox;
    }


    public String getRawValue() {
        return this.barcodeData.getDisplayValue();
    }

    public int getValueType() {
        return this.barcodeData.getValueType();
    }


}
