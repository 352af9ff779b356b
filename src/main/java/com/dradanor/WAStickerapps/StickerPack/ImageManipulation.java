/*
 * Writes images into the app's private files directory. convert decodes a source URI, scales it to
 * a square and compresses it as WebP at quality 100 into files/stickers/<identifier>/<name>,
 * returning that file's URI. copiarImageAux copies the bytes unchanged into files/fileaux instead.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import lib.dcalandria.jara.utils.IoUtils;

/**
 * Turns images into the files WhatsApp takes: a 96x96 WebP tray icon and 512x512 WebP stickers,
 * kept under files/stickers/<pack identifier>/.
 */
public class ImageManipulation {

    private static final int TRAY_SIZE = 96;
    private static final int STICKER_SIZE = 512;

    public static Uri convertIconTrayToWebP(Uri source, String identifier, String name, Context context) {
        return convert(source, identifier, name, TRAY_SIZE, context);
    }

    public static Uri convertImageToWebP(Uri source, String identifier, String name, Context context) {
        return convert(source, identifier, name, STICKER_SIZE, context);
    }

    /** Copies the image at contentUri into files/fileaux, to be shared; null on failure. */
    public static File copiarImageAux(Activity context, Uri contentUri) {
        // The copy is named after the URI's last path segment, so two sources ending in the same
        // segment overwrite one file.
        File file = new File(context.getFilesDir() + "/fileaux", contentUri.getLastPathSegment());
        // Creates the folder on first use, and the stream below then creates the file.
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(contentUri);
             OutputStream out = new FileOutputStream(file)) {
            IoUtils.copy(in, out);
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Scales to size by size without keeping the aspect ratio, so a 1024x512 photo becomes a
     * stretched 512x512 sticker.
     */
    private static Uri convert(Uri source, String identifier, String name, int size, Context context) {
        File file = new File(context.getFilesDir() + "/stickers/" + identifier, name);
        file.getParentFile().mkdirs();
        try (InputStream in = context.getContentResolver().openInputStream(source);
             OutputStream out = new FileOutputStream(file)) {
            Bitmap image = BitmapFactory.decodeStream(in);
            // A source that cannot be decoded leaves an empty file behind, and its URI is still
            // returned.
            if (image != null) {
                Bitmap.createScaledBitmap(image, size, size, true).compress(Bitmap.CompressFormat.WEBP, 100, out);
            }
        } catch (IOException e) {
            // After an I/O failure the partial file is deleted, yet the URI below is still
            // returned and points to a missing file.
            file.delete();
        }
        return Uri.fromFile(file);
    }
}
