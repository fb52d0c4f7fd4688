/*
 * Serves both as the lifecycle owner the camera is bound to and as the frame analyzer. start
 * requests the process camera provider and hands the result to a CameraFutureCallback on the main
 * thread. stop and close only move the lifecycle registry down to CREATED or DESTROYED, which is
 * how the bound camera is paused or released. Frames arrive on the single analysis thread, where
 * analyze records their size and passes them to the detector. The package-private static getters
 * expose the internals to the helpers in this package.
 */
package barcode.scanner.camerax;

import android.util.Size;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.google.android.gms.common.internal.GmsLogger;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Binds the camera's preview and frame analysis to its own lifecycle and hands every analysed
 * frame to the detector of its configuration.
 */
public class CameraXSource implements LifecycleOwner, ImageAnalysis.Analyzer {
    static int status;
    private static final GmsLogger logger = new GmsLogger("CameraXSource");

    private final CameraXDetector cameraXDetector;
    private final PreviewView previewView;
    private final LifecycleRegistry lifecycleRegistry;
    /**
     * A single thread, so frames are analysed one at a time and in order; close shuts it down.
     */
    private final ExecutorService analysisExecutor = Executors.newSingleThreadExecutor();
    private ListenableFuture<ProcessCameraProvider> future;
    /**
     * volatile because analyze writes it on the analysis thread while getPreviewSize may be called
     * from any other.
     */
    private volatile Size previewSize;

    public CameraXSource(CameraXDetector cameraXDetector, PreviewView previewView) {
        this.cameraXDetector = cameraXDetector;
        this.previewView = previewView;
        this.lifecycleRegistry = new LifecycleRegistry(this);
        // Starting at CREATED keeps any bound use cases inactive until the bind path marks the
        // registry RESUMED.
        this.lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    public void start() {
        future = ProcessCameraProvider.getInstance(cameraXDetector.getContext());
        Futures.addCallback(future, new CameraFutureCallback(this), ContextCompat.getMainExecutor(cameraXDetector.getContext()));
    }

    public void stop() {
        // Going back to CREATED stops the bound use cases without unbinding them; running start
        // again goes through the bind path and resumes them.
        lifecycleRegistry.markState(Lifecycle.State.CREATED);
    }

    public void close() {
        // DESTROYED makes CameraX release the use cases bound to this owner; after that the
        // detector is closed and the executor stops taking work.
        lifecycleRegistry.markState(Lifecycle.State.DESTROYED);
        cameraXDetector.getDetector().close();
        analysisExecutor.shutdown();
    }

    /**
     * The size of the last analysed frame as the camera delivers it (not rotated), or null before
     * the first frame.
     */
    public Size getPreviewSize() {
        return previewSize;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    public void analyze(ImageProxy image) {
        // Stored as delivered, before detection; for example, a 640x480 frame stays 640x480 even
        // while the device is held in portrait.
        previewSize = new Size(image.getWidth(), image.getHeight());
        // The detector wrapper closes the image when its task completes, and ImageAnalysis
        // delivers no further frame until the current one is closed.
        cameraXDetector.getDetector().detect(image);
    }

    void reportError(int errorCode) {
        logger.e("CameraXSource", "Camera error " + errorCode);
    }

    static GmsLogger getLogger() {
        return logger;
    }

    static LifecycleRegistry getLifecycleRegistry(CameraXSource source) {
        return source.lifecycleRegistry;
    }

    static ListenableFuture<ProcessCameraProvider> getFuture(CameraXSource source) {
        return source.future;
    }

    static CameraXDetector getCameraXDetector(CameraXSource source) {
        return source.cameraXDetector;
    }

    static PreviewView getPreviewView(CameraXSource source) {
        return source.previewView;
    }

    static ExecutorService getAnalysisExecutor(CameraXSource source) {
        return source.analysisExecutor;
    }
}
