/*
 * Rejects null options, then returns a new BarcodeScannerImpl built from them.
 */
package barcode.scanner.api;

import com.google.android.gms.common.internal.Preconditions;

public class BarcodeScannerFactory{
    public static LifecycleBarcodeScanner getClient(BarcodeScannerOptions barcodeScannerOptions){
        // A null argument throws NullPointerException with this message.
        Preconditions.checkNotNull(barcodeScannerOptions, "You must provide a valid BarcodeScannerOptions.");

        return new BarcodeScannerImpl(barcodeScannerOptions);
    }
}
