package barcode.scanner.camerax;

import androidx.camera.lifecycle.d_2;
import androidx.lifecycle.Lifecycle;

import com.google.common.util.concurrent.FutureCallback;

final class CameraFutureCallback implements FutureCallback {
    final CameraXSource owner;

    @Override
    public final void onFailure(Throwable throwable) {
        CameraXSource.getLogger().error("CameraXSource", throwable.getLocalizedMessage());
        CameraXSource.getLifecycleRegistry(this.owner).setCurrentState(Lifecycle.State.CREATED);
        this.owner.reportError(302);
    }

    @Override
    public final void onSuccess(Object object) {
        d_2 cameraProvider = (d_2) object;

        CameraXSource owner = this.owner;

        CameraXSource.getFuture(owner).addListener(new CameraProviderReadyRunnable(this, cameraProvider), androidx.core.content.a_2.c(CameraXSource.getCameraXDetector(owner).getContext()));
    }


    CameraFutureCallback(CameraXSource owner) {
        this.owner = owner;
    }
}
