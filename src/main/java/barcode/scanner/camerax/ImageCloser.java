/*
 * Closes the held ImageProxy once a task completes, whether the task succeeded, failed or was
 * cancelled.
 */
package barcode.scanner.camerax;

import androidx.camera.core.ImageProxy;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ImageCloser implements OnCompleteListener
{
    public final ImageProxy imageProxy;

    public ImageCloser(ImageProxy imageProxy)
    {
        this.imageProxy = imageProxy;
    }

    @Override
    public final void onComplete(Task task)
    {
        // Closing releases the frame back to the camera pipeline.
        imageProxy.close();
    }
}
