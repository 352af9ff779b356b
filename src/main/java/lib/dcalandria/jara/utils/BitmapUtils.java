package lib.dcalandria.jara.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {

    /** Bytes the bitmap's pixels take. */
    public static int getSize(Bitmap bitmap) {
        return bitmap.getAllocationByteCount();
    }

    /**
     * The largest power of two that keeps the decoded width and height at or above the requested
     * ones; 1 when the image is no larger than requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }
}
