/*
 * Decodes a local image file at reduced resolution and turns it upright using its EXIF
 * orientation, and separately fetches a remote image into a Bitmap. decodeSampledBitmap first
 * reads only the image bounds, picks a sample size from them, then decodes the pixels with that
 * size.
 */
package br.com.ralratro.mobitsplaza.support;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoader {

    public static Bitmap decodeSampledBitmap(String fileName, int resWidth, int resHeight) {
        Bitmap mBitmap = null;
        final BitmapFactory.Options options = new BitmapFactory.Options();

        // With inJustDecodeBounds set, this pass fills only outWidth and outHeight and allocates
        // no pixels, so the size can be measured cheaply.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(fileName, options);

        final int originalHeight = options.outHeight;
        final int originalWidth = options.outWidth;
        int inSampleSize = 1;

        // RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        // The width check below can replace the height-based value. Example for a 800x600 target:
        // 4000x3000 gives round(3000/600)=5, then 4000/5=800 is not above 800, so 5 stays;
        // 4000x1000 gives round(1.67)=2, then 4000/2=2000>800, so it becomes round(5.0)=5.
        if (originalHeight > resHeight) {
            inSampleSize = Math.round((float) originalHeight / (float) resHeight);
        }

        if ((originalWidth / inSampleSize) > resWidth) {
            inSampleSize = Math.round((float) originalWidth / (float) resWidth);
        }

        options.inSampleSize = inSampleSize;

        options.inJustDecodeBounds = false;
        mBitmap = BitmapFactory.decodeFile(fileName, options);

        try {
            ExifInterface ei = new ExifInterface(fileName);

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            Matrix matrix = new Matrix();
            // Orientations not listed, including the mirrored ones, leave the matrix as the
            // identity.
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
            }
            mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        } catch (Exception ignore) {
        }

        return mBitmap;
    }

    /**
     * Any failure returns null, including a bad URL, a network error, or content that is not an
     * InputStream; the stream is closed in finally either way.
     */
    public static Bitmap downloadBitmap(String url) {
        try {
            InputStream in = (InputStream) new URL(url).getContent();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}
