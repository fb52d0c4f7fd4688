/*
 * Handles the camera-provider future for a CameraXSource. On failure it logs the error, moves the
 * owner's lifecycle back to CREATED and reports error 302. On success it queues
 * CameraProviderReadyRunnable on the owner's future, to run on the main thread.
 */
package barcode.scanner.camerax;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;

import com.google.common.util.concurrent.FutureCallback;

final class CameraFutureCallback implements FutureCallback {
    final CameraXSource owner;

    @Override
    public final void onFailure(Throwable throwable) {
        CameraXSource.getLogger().e("CameraXSource", throwable.getLocalizedMessage());
        CameraXSource.getLifecycleRegistry(this.owner).markState(Lifecycle.State.CREATED);
        this.owner.reportError(302);
    }

    @Override
    public final void onSuccess(Object object) {
        ProcessCameraProvider cameraProvider = (ProcessCameraProvider) object;

        // The listener runs on the main executor of the detector's context once the owner's future
        // completes.
        CameraXSource.getFuture(owner).addListener(new CameraProviderReadyRunnable(this, cameraProvider), ContextCompat.getMainExecutor(CameraXSource.getCameraXDetector(owner).getContext()));
    }


    CameraFutureCallback(CameraXSource owner) {
        this.owner = owner;
    }
}
