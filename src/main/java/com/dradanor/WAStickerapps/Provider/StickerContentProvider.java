/*
 * Serves the saved sticker book to other apps as a read-only content provider. The UriMatcher
 * turns each path shape into a code. query builds in-memory MatrixCursor rows from the book that
 * DataArchiver reads again on every call, and openAssetFile returns a read-only descriptor for a
 * file under files/stickers, downloading it first when it is absent. Nothing is cached between
 * calls, so each lookup rereads the whole book. Insert, update and delete all throw.
 */
package com.dradanor.WAStickerapps.Provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.BuildConfig;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * What WhatsApp reads of the saved sticker book: metadata (every pack), metadata/<id> (one pack),
 * stickers/<id> (a pack's stickers) and stickers_asset/<id>/<file> (a sticker or tray file, kept
 * under files/stickers/<id>/; a sticker file, and a server pack's tray, is fetched from the server the first time;
 * an own pack's tray is its converted local file).
 */
public class StickerContentProvider extends ContentProvider {

    public static final Uri AUTHORITY_URI = new Uri.Builder().scheme("content")
            .authority(BuildConfig.CONTENT_PROVIDER_AUTHORITY).appendPath("metadata").build();

    /**
     * Codes that MATCHER.match returns for the four path shapes, used as the switch cases below.
     */
    private static final int METADATA = 1, METADATA_PACK = 2, STICKERS = 3, STICKERS_ASSET = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Each * matches exactly one path segment. So metadata/abc is METADATA_PACK, and
        // stickers_asset needs two more segments, an identifier and a file name. Any other shape
        // gives NO_MATCH (-1).
        MATCHER.addURI(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "metadata", METADATA);
        MATCHER.addURI(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "metadata/*", METADATA_PACK);
        MATCHER.addURI(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "stickers/*", STICKERS);
        MATCHER.addURI(BuildConfig.CONTENT_PROVIDER_AUTHORITY, "stickers_asset/*/*", STICKERS_ASSET);
    }

    /**
     * Order matters: packs() adds each row's values by position in this same order, so a new
     * column needs a value at the matching index.
     */
    private static final String[] PACK_COLUMNS = {"sticker_pack_identifier", "sticker_pack_descargas", "sticker_pack_name",
            "sticker_pack_publisher", "sticker_pack_icon", "android_play_store_link", "ios_app_download_link",
            "sticker_pack_publisher_email", "sticker_pack_publisher_website", "sticker_pack_privacy_policy_website",
            "sticker_pack_license_agreement_website", "sticker_pack_size"};
    /**
     * Matched by position to the values that query adds for each sticker row.
     */
    private static final String[] STICKER_COLUMNS = {"sticker_id", "sticker_file_name", "sticker_emoji", "sticker_votos"};

    @Override
    public boolean onCreate() {
        // Nothing to set up, since every call reads the book itself.
        return true;
    }

    /**
     * Linear search over a freshly read book. It returns the first pack whose identifier equals
     * the argument, or null when none does.
     */
    private StickerPack pack(String identifier) {
        for (StickerPack pack : DataArchiver.readStickerBookJSON(getContext())) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        return null;
    }

    @Override
    public Cursor query(@NonNull Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        switch (MATCHER.match(uri)) {
            case METADATA:
                return packs(DataArchiver.readStickerBookJSON(getContext()));
            case METADATA_PACK:
                // An unknown identifier gives an empty cursor with the pack columns, not an error.
                StickerPack one = pack(uri.getLastPathSegment());
                return packs(one == null ? List.of() : List.of(one));
            case STICKERS:
                MatrixCursor cursor = new MatrixCursor(STICKER_COLUMNS);
                StickerPack pack = pack(uri.getLastPathSegment());
                if (pack != null) {
                    for (Sticker sticker : pack.getActualStickers()) {
                        // Emojis are joined with commas, so [a, b] becomes "a,b", and an empty
                        // list gives an empty string.
                        cursor.addRow(new Object[]{sticker.getId(), sticker.getImageFileName(), TextUtils.join(",", sticker.getEmojis()), sticker.getVotos()});
                    }
                }
                return cursor;
            default:
                // Unmatched paths throw, and so does stickers_asset, which only openAssetFile
                // serves.
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    private static Cursor packs(List<StickerPack> packs) {
        MatrixCursor cursor = new MatrixCursor(PACK_COLUMNS);
        for (StickerPack pack : packs) {
            // The last column is the total size parsed as a long, with null or empty read as 0. A
            // non-numeric size throws NumberFormatException out of the query.
            cursor.addRow(new Object[]{pack.identifier, pack.descargas, pack.name, pack.publisher, pack.tray_image_file,
                    pack.androidPlayStoreLink, pack.iosAppStoreLink, pack.publisherEmail, pack.publisherWebsite,
                    pack.privacyPolicyWebsite, pack.licenseAgreementWebsite, TextUtils.isEmpty(pack.getTotalSize()) ? 0 : Long.parseLong(pack.getTotalSize())});
        }
        return cursor;
    }

    @Override
    public AssetFileDescriptor openAssetFile(@NonNull Uri uri, @NonNull String mode) throws FileNotFoundException {
        if (MATCHER.match(uri) != STICKERS_ASSET) throw new FileNotFoundException(uri.toString());
        List<String> segments = uri.getPathSegments();
        // The segments are stickers_asset, id and name, so stickers_asset/p7/a.webp gives
        // identifier p7 and name a.webp.
        String identifier = segments.get(1), name = segments.get(2);
        File file = new File(getContext().getFilesDir() + "/stickers/" + identifier, name);
        StickerPack pack = pack(identifier);
        // Downloads only when the file is missing and the pack exists, skipping an own pack's
        // tray, which exists only as its converted local file. An unknown pack, or an own pack's
        // missing tray, goes straight to the open below.
        if (!file.exists() && pack != null && !(pack.getMia() && name.equals(pack.tray_image_file))) {
            // Trays come from upload/category/ on the server and stickers from stickers/. A
            // missing a.webp sticker is fetched from <service url>stickers/a.webp.
            String folder = name.equals(pack.tray_image_file) ? "upload/category/" : "stickers/";
            // The download is given the same File object that the descriptor below is opened on.
            Api.download(ApiClient.getUrlService() + folder + name, file);
        }
        // ParcelFileDescriptor.open throws FileNotFoundException if the file still does not exist.
        // Offset 0 with UNKNOWN_LENGTH hands the reader the whole file.
        return new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, AssetFileDescriptor.UNKNOWN_LENGTH);
    }

    @Override
    public String getType(@NonNull Uri uri) {
        switch (MATCHER.match(uri)) {
            case METADATA:
            case METADATA_PACK:
                // Both metadata shapes report the directory type, even for a single pack.
                return "vnd.android.cursor.dir/vnd." + BuildConfig.CONTENT_PROVIDER_AUTHORITY + ".metadata";
            case STICKERS:
                return "vnd.android.cursor.dir/vnd." + BuildConfig.CONTENT_PROVIDER_AUTHORITY + ".stickers";
            case STICKERS_ASSET:
                // Every asset is reported as WebP, whatever its stored bytes are.
                return "image/webp";
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        // Writes through the provider always fail here, and delete and update below do the same.
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int delete(@NonNull Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }

    @Override
    public int update(@NonNull Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not supported");
    }
}
