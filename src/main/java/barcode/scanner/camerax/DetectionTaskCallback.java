/*
 * Receives the detection Task whose result type matches the paired detector.
 */
package barcode.scanner.camerax;

import com.google.android.gms.tasks.Task;

public interface DetectionTaskCallback<ResultT> {
    void onTaskComplete(Task<ResultT> task);
}
