/*
 * Wraps one Bitmap as a Jara resource. Size, width and height are read from the bitmap and fall
 * back to 0 when it is null. getDrawable wraps the bitmap in a BitmapDrawable for the given
 * Resources, and isPoolable always reports true.
 */
package lib.dcalandria.jara.handlers;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import lib.dcalandria.jara.Jara;
import lib.dcalandria.jara.utils.BitmapUtils;

/**
 * A {@link Jara.Resource} wrapper for a {@link android.graphics.Bitmap}
 *
 */
public class BitmapResource extends Jara.Resource<Bitmap> {

    private Bitmap mBitmap;

    public BitmapResource(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    @Override
    public int getSize() {
        return (mBitmap != null) ? BitmapUtils.getSize(mBitmap) : 0;
    }

    @Override
    public int getWidth() {
        return (mBitmap != null) ? mBitmap.getWidth() : 0;
    }

    @Override
    public int getHeight() {
        return (mBitmap != null) ? mBitmap.getHeight() : 0;
    }

    @Override
    public Bitmap get() {
        return mBitmap;
    }

    @Override
    public Drawable getDrawable(Resources resources) {
        return new BitmapDrawable(resources, mBitmap);
    }

    @Override
    public boolean isPoolable() {
        return true;
    }
}
