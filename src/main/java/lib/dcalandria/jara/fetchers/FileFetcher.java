/*
 * Loads resources for file-scheme URIs by opening the URI's path as a FileInputStream and passing
 * it to the ResourceHandler with the requested size and pool. When a BitmapResource comes back,
 * fetch rotates the bitmap by the EXIF angle read from the same path. getDefault lazily creates
 * one shared instance, and accept matches only the file scheme, rejecting null. The stream is
 * closed in a finally block, so an open or decode failure still propagates as an exception after
 * the file is released.
 */
package lib.dcalandria.jara.fetchers;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.InputStream;

import lib.dcalandria.jara.Jara;
import lib.dcalandria.jara.cache.DiskCache;
import lib.dcalandria.jara.handlers.BitmapResource;
import lib.dcalandria.jara.utils.ExifUtils;
import lib.dcalandria.jara.utils.IoUtils;

/**
 * 'file' scheme Fetcher
 *
 */
public class FileFetcher implements Jara.Fetcher {
    public static FileFetcher sInstance;

    protected FileFetcher() {}

    public static FileFetcher getDefault() {
        if (sInstance == null) {
            synchronized (FileFetcher.class) {
                if (sInstance == null) {
                    sInstance = new FileFetcher();
                }
            }
        }
        return sInstance;
    }

    @Override
    public String[] getSchemes() {
        return new String[]{ ContentResolver.SCHEME_FILE };
    }

    @Override
    public boolean accept(Uri uri) {
        return (uri == null) ? false : ContentResolver.SCHEME_FILE.equals(uri.getScheme());
    }

    @Override
    public Jara.Resource fetch(Jara.RequestOptions options, Jara.ProgressListener progressListener, Jara.ResourceHandler resourceHandler, DiskCache diskCache, Jara.Pool pool, Jara.Rescheduler rescheduler) throws Exception {
        Jara.Resource resource;

        InputStream is = null;
        try {
            is = new FileInputStream(options.uri.getPath());
            resource =  resourceHandler.load(is, options.width, options.height, pool);
            if (resource instanceof BitmapResource) {
                int rotation = ExifUtils.getImageRotation(options.uri.getPath());
                // Only a nonzero angle builds a rotated copy of the whole bitmap, which replaces
                // the resource in a new BitmapResource.
                if (rotation != 0) {
                    Bitmap bitmap = (Bitmap) resource.get();
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotation);
                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                    resource = new BitmapResource(rotatedBitmap);
                }
            }


        } finally {
            IoUtils.closeSilently(is);
        }

        return resource;
    }

    @Override
    public void resume() {
        // do nothing
    }

    @Override
    public void pause() {
        // do nothing
    }
}
