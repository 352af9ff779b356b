/*
 * Loads resources for content-scheme URIs through the application's ContentResolver. getDefault
 * hands out one lazily created shared instance, and accept matches only the content scheme,
 * rejecting null. fetch opens the URI's stream and lets the given ResourceHandler decode it at the
 * requested width and height with the pool. When the result is a BitmapResource, fetch rotates it
 * by the angle ExifUtils reads for the same URI. The stream is closed in a finally block whether
 * decoding succeeds or throws, and pause and resume do nothing.
 */
package lib.dcalandria.jara.fetchers;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.InputStream;

import lib.dcalandria.jara.Jara;
import lib.dcalandria.jara.cache.DiskCache;
import lib.dcalandria.jara.handlers.BitmapResource;
import lib.dcalandria.jara.utils.ExifUtils;
import lib.dcalandria.jara.utils.IoUtils;

/**
 * {@link Jara.Fetcher 'content'} scheme Fetcher
 *
 */
public class ContentFetcher implements Jara.Fetcher {

    private static ContentFetcher sInstance;
    private final Context mContext;

    protected ContentFetcher(Context context) {
        // Keeps the application context so the shared instance does not hold on to the context
        // passed by its first caller.
        mContext = context.getApplicationContext();
    }

    public static ContentFetcher getDefault(Context context) {
        // Only the first call's context is used; later calls get the same instance whatever
        // context they pass.
        if (sInstance == null) {
            synchronized (ContentFetcher.class) {
                if (sInstance == null) {
                    sInstance = new ContentFetcher(context);
                }
            }
        }
        return sInstance;
    }

    @Override
    public String[] getSchemes() {
        return new String[]{ ContentResolver.SCHEME_CONTENT };
    }

    @Override
    public boolean accept(Uri uri) {
        return (uri == null) ? false : ContentResolver.SCHEME_CONTENT.equals(uri.getScheme());
    }

    @Override
    public Jara.Resource fetch(Jara.RequestOptions options, Jara.ProgressListener progressListener, Jara.ResourceHandler resourceHandler, DiskCache diskCache, Jara.Pool pool, Jara.Rescheduler rescheduler) throws Exception {

        Jara.Resource resource = null;

        InputStream is = null;
        try {
            is = mContext.getContentResolver().openInputStream(options.uri);
            // When the resolver yields no stream, nothing is decoded and fetch returns null.
            if (is != null) {
                resource = resourceHandler.load(is, options.width, options.height, pool);
                if (resource instanceof BitmapResource) {
                    int rotation = ExifUtils.getImageRotation(mContext, options.uri);
                    // A rotation of 0 keeps the decoded resource; otherwise, e.g. 90, a rotated
                    // copy of the full bitmap is made and wrapped in a new BitmapResource,
                    // swapping its width and height.
                    if (rotation != 0) {
                        Bitmap bitmap = (Bitmap) resource.get();
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotation);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
                        resource = new BitmapResource(rotatedBitmap);
                    }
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
