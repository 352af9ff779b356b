/*
 * Reports whether either WhatsApp app already has a sticker pack by querying a content provider
 * whose authority is built from the WhatsApp package name. This app's own provider authority and
 * the pack identifier go along as query parameters. A package that is missing or disabled counts
 * as no, with no query made.
 */
package com.dradanor.WAStickerapps;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;

/**
 * Asks WhatsApp (consumer and business) whether it already has a pack, through the provider
 * WhatsApp offers sticker apps for that; no WhatsApp installed means no.
 */
public class WhitelistCheck {

    public static final String CONSUMER_WHATSAPP_PACKAGE_NAME = "com.whatsapp";
    public static final String SMB_WHATSAPP_PACKAGE_NAME = "com.whatsapp.w4b";

    /**
     * Short-circuits: when the consumer app answers yes, the business app is never queried.
     */
    public static boolean isWhitelisted(Context context, String identifier) {
        return isWhitelistedIn(CONSUMER_WHATSAPP_PACKAGE_NAME, context, identifier)
                || isWhitelistedIn(SMB_WHATSAPP_PACKAGE_NAME, context, identifier);
    }

    private static boolean isWhitelistedIn(String whatsApp, Context context, String identifier) {
        if (!isPackageInstalled(whatsApp, context.getPackageManager())) return false;
        // The authority is the package name plus a fixed suffix, e.g.
        // com.whatsapp.provider.sticker_whitelist_check, and the identifier travels in the query
        // string, so Uri.Builder encodes it.
        Uri uri = new Uri.Builder().scheme("content").authority(whatsApp + ".provider.sticker_whitelist_check")
                .appendPath("is_whitelisted")
                .appendQueryParameter("authority", BuildConfig.CONTENT_PROVIDER_AUTHORITY)
                .appendQueryParameter("identifier", identifier).build();
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            // A null cursor, an empty one or a result other than 1 all mean no; a cursor without a
            // result column makes getColumnIndexOrThrow throw IllegalArgumentException, and
            // try-with-resources closes the cursor on every path.
            return cursor != null && cursor.moveToFirst() && cursor.getInt(cursor.getColumnIndexOrThrow("result")) == 1;
        }
    }

    public static boolean isPackageInstalled(String packageName, PackageManager packageManager) {
        try {
            // A package that is installed but disabled returns false here, like a missing one.
            return packageManager.getApplicationInfo(packageName, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
