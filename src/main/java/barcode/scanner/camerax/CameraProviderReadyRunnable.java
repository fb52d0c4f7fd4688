/*
 * Sets up and starts the camera for a CameraXSource once a ProcessCameraProvider is in hand. It
 * reads the lens facing, preview view and analysis executor through the source's static accessors,
 * binds a preview and a frame analysis to the source as lifecycle owner, and then raises the
 * source's lifecycle to RESUMED so both begin to run.
 */
package barcode.scanner.camerax;

import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.lifecycle.Lifecycle;

/**
 * Binds the preview and the frame analysis of the source to the camera facing the configured way,
 * and starts them.
 */
final class CameraProviderReadyRunnable implements Runnable {
    private final CameraFutureCallback callback;
    private final ProcessCameraProvider cameraProvider;

    CameraProviderReadyRunnable(CameraFutureCallback callback, ProcessCameraProvider cameraProvider) {
        this.callback = callback;
        this.cameraProvider = cameraProvider;
    }

    @Override
    public void run() {
        CameraXSource owner = callback.owner;
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraXSource.getCameraXDetector(owner).getLensFacing())
                .build();

        Preview preview = new Preview.Builder().build();
        preview.setSurfaceProvider(CameraXSource.getPreviewView(owner).getSurfaceProvider());

        // Keeping only the latest frame drops frames that arrive while analyze is still busy
        // instead of queueing them, so a slow detector builds no backlog.
        ImageAnalysis imageAnalysis = new ImageAnalysis.Builder()
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .build();
        imageAnalysis.setAnalyzer(CameraXSource.getAnalysisExecutor(owner), owner);

        // Clearing earlier bindings first means a repeated start does not leave use cases from a
        // previous bind attached.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(owner, cameraSelector, preview, imageAnalysis);
        // Bound use cases run only once the owner is at least STARTED, and the constructor and
        // stop leave the registry at CREATED, so this step is what actually starts the camera.
        CameraXSource.getLifecycleRegistry(owner).markState(Lifecycle.State.RESUMED);
    }
}
