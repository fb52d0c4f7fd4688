package barcode.scanner.camerax.detection;

import androidx.camera.core.ImageProxy;

import barcode.scanner.camerax.DetectionTaskCallback;
import barcode.scanner.camerax.ImageCloser;
import barcode.scanner.detector.Detector;

import com.google.android.gms.tasks.Task;

/**
 * Hands each camera frame to the detector and its task to the callback, and closes the frame when
 * the task completes.
 */
public class DetectorWithCallback<ResultT> {
    private final Detector<ResultT> detector;
    private final DetectionTaskCallback<ResultT> callback;

    public DetectorWithCallback(Detector<ResultT> detector, DetectionTaskCallback<ResultT> callback) {
        this.detector = detector;
        this.callback = callback;
    }

    public void detect(ImageProxy frame) {
        Task<ResultT> task = detector.process(frame);
        callback.onTaskComplete(task);
        task.addOnCompleteListener(new ImageCloser(frame));
    }

    public void close() {
        detector.close();
    }
}
