package barcode.scanner.api;

import com.google.android.gms.common.internal.Preconditions;
import com.google.mlkit.common.b.i;

public class BarcodeScannerFactory{
    public static LifecycleBarcodeScanner getClient(BarcodeScannerOptions barcodeScannerOptions){
        Preconditions.checkNotNull(barcodeScannerOptions, (Object)"You must provide a valid BarcodeScannerOptions.");

        return i.b().a(com.google.mlkit.vision.barcode.internal.e_2.class).a(barcodeScannerOptions);
    }
}
