package barcode.scanner.camerax;

import androidx.camera.core.g1;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ImageCloser implements OnCompleteListener
{
    public final g1 imageProxy;

    public ImageCloser(g1 imageProxy)
    {
        this.imageProxy = imageProxy;
    }

    @Override
    public final void onComplete(Task task)
    {
        g1 imageProxy = this.imageProxy;
        int status = CameraXSource.status;
        imageProxy.close();
    }
}
