package barcode.scanner.detector;

import androidx.camera.core.ImageProxy;
import androidx.lifecycle.LifecycleObserver;

import com.google.android.gms.tasks.Task;

import java.io.Closeable;

/**
 * Reads one camera frame and gives its result as a task. The frame stays open until the task
 * completes.
 */
public interface Detector<ResultT> extends Closeable, LifecycleObserver {
    Task<ResultT> process(ImageProxy image);

    @Override
    void close();
}
