/*
 * Decodes JPEG and PNG streams into bitmaps and writes bitmaps back compressed. check peeks at the
 * first bytes of a markable stream and then resets it. load first reads only the image bounds,
 * derives a sample size for the target width and height, and asks the pool for a bitmap that
 * passes CheckPooledBitmap before decoding into it. save compresses with the configured format and
 * quality, JPEG at 70 by default. CheckPooledBitmap requires an exact size match before KITKAT,
 * and enough allocated bytes from KITKAT on.
 */
package lib.dcalandria.jara.handlers;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.dcalandria.jara.Jara;
import lib.dcalandria.jara.utils.BitmapUtils;
import lib.dcalandria.jara.utils.MarkableFileInputStream;

/**
 * A {@link lib.dcalandria.jara.Jara.ResourceHandler resource handler} capable of read and wrap the bitmap in the
 *  stream.
 *
 */
public class BitmapHandler implements Jara.ResourceHandler<Bitmap> {

    private static final int DEFAULT_COMPRESS_QUALITY = 70;
    private static final Bitmap.CompressFormat DEFAULT_COMPRESS_FORMAT = Bitmap.CompressFormat.JPEG;

    private final Bitmap.CompressFormat mCompressFormat;
    private final int mQuality;


    public BitmapHandler() {
        this(DEFAULT_COMPRESS_FORMAT, DEFAULT_COMPRESS_QUALITY);
    }

    public BitmapHandler(Bitmap.CompressFormat compressFormat, int quality) {
        mCompressFormat = compressFormat;
        mQuality = quality;
    }

    @Override
    public boolean check(InputStream is) throws IOException {
        // FileInputStreams are wrapped so they can be marked; any other stream must support mark
        // itself, or the call fails with IllegalArgumentException.
        if (is instanceof FileInputStream) {
            is = new MarkableFileInputStream((FileInputStream) is);
        } else if (!is.markSupported()) {
            throw new IllegalArgumentException("stream is not markable");
        }
        boolean b = false;
        is.mark(Integer.MAX_VALUE);
        byte[]header = new byte[4];
        // Reading fewer than two bytes leaves the result false, so a one-byte stream is never
        // reported as supported.
        if (is.read(header) >= 2) {
            b = check(header);
        }
        is.reset();

        return b;
    }

    /**
     * Tests the JPEG marker first and falls back to the four-byte PNG prefix only when that test
     * fails.
     */
    private boolean check(byte[] header) {
        boolean b = false;
        if (header.length >= 2) {
            b = (header[0] == (byte)0xFF && header[1] == (byte)0xD8); // Jpg

        }

        if (!b && header.length >= 4) {
            // Png
            b = (header[0] == (byte)0x89 && header[1] == (byte)0x50
                    && header[2] == (byte)0x4E && header[3] == (byte)0x47);
        }

        return b;
    }

    @Override
    public Jara.Resource<Bitmap> load(InputStream is, int width, int height, Jara.Pool pool) throws  IOException{

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The decoded bitmap is made mutable so that it can later serve as inBitmap for another
        // decode.
        options.inMutable = true;

        // Decode bitmap from stream getting the bitmap size

        decodeBitmapSize(is, options);

        // The bounds pass has filled outWidth and outHeight, which both the sample size
        // calculation and the pool check read.
        options.inSampleSize = BitmapUtils.calculateInSampleSize(options, width, height);

        // Try to get a bitmap from the pool
        if (pool != null) {
            options.inBitmap = pool.get(Bitmap.class, new CheckPooledBitmap(options));
        }

        Bitmap bitmap = decodeBitmap(is, options);

        return new BitmapResource(bitmap);
    }


    @Override
    public boolean save(OutputStream out, Jara.Resource<Bitmap> resource) {
        // Passes on Bitmap.compress's result, so false means the bitmap could not be written in
        // the configured format.
        return resource.get().compress(mCompressFormat, mQuality, out);
    }

    @Override
    public Class<? extends Jara.Resource<Bitmap>> getResourceClass() {
        return BitmapResource.class;
    }

    private static void decodeBitmapSize(InputStream inputStream, BitmapFactory.Options options) throws IOException {
        // A bounds-only decode allocates no pixels; the flag is cleared at the end so the later
        // full decode returns a bitmap.
        options.inJustDecodeBounds = true;
        if (inputStream instanceof FileInputStream) {
            BitmapFactory.decodeFileDescriptor(((FileInputStream) inputStream).getFD(), null, options);
        } else {
            if (!inputStream.markSupported()) {
                throw new IllegalArgumentException("No markable stream");
            }
            inputStream.mark(Integer.MAX_VALUE);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.reset();
        }
        options.inJustDecodeBounds = false;
    }

    private static Bitmap decodeBitmap(InputStream inputStream, BitmapFactory.Options options) throws  IOException {
        return (inputStream instanceof FileInputStream) ?
                BitmapFactory.decodeFileDescriptor(((FileInputStream) inputStream).getFD(), null, options) :
                BitmapFactory.decodeStream(inputStream, null, options);
    }

    private static int getBytesPerPixel(Bitmap.Config config) {
        // Bytes per pixel for the reuse estimate: 4 for ARGB_8888, 2 for RGB_565 and ARGB_4444,
        // and 1 for ALPHA_8 or any other config.
        int bytesPerPixel = 2;
        if (config == Bitmap.Config.ARGB_8888) {
            bytesPerPixel = 4;
        } else if (config == Bitmap.Config.RGB_565) {
            bytesPerPixel = 2;
        } else if (config == Bitmap.Config.ARGB_4444) {
            bytesPerPixel = 2;
        } else if (config == Bitmap.Config.ALPHA_8) {
            bytesPerPixel = 1;
        } else {
            bytesPerPixel = 1;
        }
        return bytesPerPixel;

    }

    /**
     * {@link lib.dcalandria.jara.Jara.Pool.Callback} used to check is a {@link android.graphics.Bitmap} can be reuse.
     */
    public static class CheckPooledBitmap implements Jara.Pool.Callback<Bitmap> {

        private final BitmapFactory.Options options;

        /**
         * Describes a target of exactly width by height with no subsampling, for callers that know
         * the size without a bounds pass.
         */
        public CheckPooledBitmap(int width, int height) {
            this.options = new BitmapFactory.Options();
            this.options.outWidth = width;
            this.options.outHeight = height;
            this.options.inSampleSize = 1;
        }

        public CheckPooledBitmap(BitmapFactory.Options options) {
            this.options = options;
        }

        @Override
        public boolean isReusable(Bitmap value) {
            boolean reusable = true;

            int width, height;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                // Before API 19, the pooled bitmap must be exactly the same size.
                reusable = value.getWidth() == options.outWidth
                        && value.getHeight() == options.outHeight
                        && options.inSampleSize == 1;
            } else {
                // From API 19, the pooled bitmap can be larger
                width = (options.outWidth + (options.inSampleSize - 1)) / options.inSampleSize;
                height = (options.outHeight + (options.inSampleSize -1)) / options.inSampleSize;
                // Rounds the subsampled size up: a 1001x801 image with sample size 2 gives
                // 501x401, which as ARGB_8888 needs 501*401*4 = 803604 bytes; the pooled bitmap
                // must have strictly more allocated.
                int byteCount = width * height * getBytesPerPixel(value.getConfig());
                reusable = byteCount < value.getAllocationByteCount();
            }

            return reusable;
        }
    }
}
