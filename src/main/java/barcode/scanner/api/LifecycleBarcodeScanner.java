/*
 * A Detector that returns lists of Barcode, with close bound to the lifecycle's ON_DESTROY event
 * when it is registered as an observer.
 */
package barcode.scanner.api;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.OnLifecycleEvent;

import barcode.scanner.detector.Detector;
import barcode.scanner.result.Barcode;

import java.util.List;

public interface LifecycleBarcodeScanner
        extends Detector<List<Barcode>> {
    @Override
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    void close();
}
