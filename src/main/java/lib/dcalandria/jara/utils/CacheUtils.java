package lib.dcalandria.jara.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CacheUtils {

    /**
     * The MD5 of the key in lower-case hex: 32 characters a disk cache accepts as a file name.
     */
    public static String hashKeyForDisk(String key) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            return String.valueOf(key.hashCode() & 0x7fffffff);
        }
    }

    /**
     * The folder in the external cache directory when external storage is mounted, otherwise in
     * the internal one.
     */
    public static File getDiskCacheDir(Context context, String folder) {
        File external = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                ? context.getExternalCacheDir() : null;
        return new File(external != null ? external : context.getCacheDir(), folder);
    }

    public static File getInternalStorageCacheDir(Context context, String folder) {
        return new File(context.getCacheDir(), folder);
    }

    public static long getUsableSpace(File path) {
        return path.getUsableSpace();
    }
}
