/*
 * Holds the camera detection settings that package code reads: an application context, a detector
 * paired with its callback, the lens facing, and the frame height and width. The Builder checks
 * its inputs, prefers the application context, and supplies the defaults 480 for height and 360
 * for width. The lens facing defaults to 0 unless setLensFacing is called.
 */
package barcode.scanner.camerax;

import android.content.Context;

import barcode.scanner.camerax.detection.DetectorWithCallback;
import barcode.scanner.detector.Detector;

import com.google.android.gms.common.internal.Preconditions;

public class CameraXDetector {
    private final Context context;
    private final DetectorWithCallback detector;
    private int lensFacing;
    private int height;
    private int width;

    /**
     * Parameters arrive in the order height, then width. Swapping them at the call site would
     * silently transpose the frame size.
     */
    CameraXDetector(Context context,DetectorWithCallback detector,int lensFacing,boolean unusedFlag,float threshold,int height,int width,Sentinel sentinel) {
        this.context=context;
        this.detector=detector;
        this.lensFacing=lensFacing;
        this.width=width;
        this.height=height;
    }

    final int getLensFacing(){
        return this.lensFacing;
    }
    final int getHeight(){
        return this.height;
    }
    final int getWidth(){
        return this.width;
    }
    final DetectorWithCallback getDetector(){
        return this.detector;
    }
    final Context getContext(){
        return this.context;
    }

    public static class Builder{
        private final Context context;
        private final DetectorWithCallback detector;
        private int lensFacing;
        private int height=480;
        private int width=360;
        private float threshold=30.0f;
        /**
         * ResultT ties the callback's task type to the detector's result type. The stored
         * DetectorWithCallback is raw, so this check exists only here.
         */
        public<ResultT> Builder(Context context,Detector<ResultT> detector, DetectionTaskCallback<ResultT> callback){
            Preconditions.checkNotNull(context, "Context must be non-null.");
            // Uses the application context when it exists, and otherwise keeps the context that
            // was passed in.
            Context applicationContext=context.getApplicationContext();
            if (applicationContext != null) {
                context = applicationContext;
            }
            this.context=context;
            // A null detector or callback throws NullPointerException after the context has
            // already been checked.
            Preconditions.checkNotNull(detector, "The Detector must be non-null.");
            Preconditions.checkNotNull(callback, "The DetectionTaskCallback  must be non-null.");
            this.detector= new DetectorWithCallback<>(detector, callback);
        }

        public Builder setLensFacing(int lensFacing) {
            this.lensFacing = lensFacing;
            return this;
        }

        public CameraXDetector build() {
            // Passes the builder's values in constructor order. The false and the null fill the
            // flag and sentinel parameters.
            return new CameraXDetector(this.context, this.detector, this.lensFacing, false, this.threshold, this.height, this.width, null);
        }

    }


}
