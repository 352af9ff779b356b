/*
 * Loads sticker pack metadata, and then each pack's stickers, from the app's sticker content
 * provider. It builds StickerPack and Sticker objects whose image URIs point to files under the
 * app's files directory in "stickers". fetchStickerPacks first queries the provider root and
 * rejects duplicate identifiers. It then drops packs whose tray file is named "trayimage", fails
 * if no packs remain, and finally attaches the stickers for each remaining pack. When sizes are
 * requested, each sticker asset is read in full through the provider so its byte length can be
 * recorded, and any unreadable or empty asset aborts the whole load.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.dradanor.WAStickerapps.Provider.StickerContentProvider;
import com.dradanor.WAStickerapps.Sticker.Sticker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class StickerPackLoader {

    public StickerPackLoader() {
    }

     /**
      * Sticker sizes are not read here, so each Sticker keeps the size given when it was built.
      */
     public static ArrayList<StickerPack> fetchStickerPacks(Context context) throws IllegalStateException {
        return fetchStickerPacks(context, false);
    }

    public static ArrayList<StickerPack> fetchStickerPacks(Context context, boolean fetchSizes) throws IllegalStateException {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null);
        // A null cursor means the provider query could not be carried out; nothing can be loaded.
        if (cursor == null) {
            throw new IllegalStateException("could not fetch from content provider, com.fendenix.emoticonos.stickercontentprovider");
        }
        HashSet<String>identifiers = new HashSet<>();
        ArrayList<StickerPack> stickerPackList = fetchFromContentProvider(cursor, context);
        // The rows are already copied into objects, so everything after this line works only on
        // the list.
        cursor.close();
        Iterator<StickerPack> iterator = stickerPackList.iterator();
        while (iterator.hasNext()) {
            StickerPack stickerPack = iterator.next();
            // The duplicate check runs before the "trayimage" removal, so removed packs still
            // count. For example, two packs both named "a" throw on the second one, whatever their
            // tray files.
            if(identifiers.contains(stickerPack.identifier)){
                throw new IllegalStateException("sticker pack identifiers should be unique, there are more than one pack with identifier:"+ stickerPack.identifier);
            }
            identifiers.add(stickerPack.identifier);
            if(stickerPack.tray_image_file.equals("trayimage")){
                // Removing through the iterator avoids a ConcurrentModificationException while
                // looping.
                iterator.remove();
            }
        }
        // Checked after the removal, so a provider that returns only "trayimage" packs also fails.
        if (stickerPackList.isEmpty()) {
            throw new IllegalStateException("There should be at least one sticker pack in the app");
        }
        for (StickerPack stickerPack : stickerPackList) {
            List<Sticker> stickersForPack = getStickersForPack(context, stickerPack, fetchSizes);
            stickerPack.setStickers(stickersForPack);
        }
        return stickerPackList;
    }

    private static List<Sticker> getStickersForPack(Context context, StickerPack stickerPack, boolean fetchSize) {
        ContentResolver contentResolver = context.getContentResolver();
        List<Sticker> stickers = fetchFromContentProviderForStickers(context, stickerPack.identifier, contentResolver);
        if (fetchSize) {
            for (Sticker sticker : stickers) {
                byte[] bytes;
                try {
                    bytes = fetchStickerAsset(stickerPack.identifier, sticker.getImageFileName(), contentResolver);
                    // An asset that opens but holds zero bytes counts as an error too.
                    if (bytes.length <= 0) {
                        throw new IllegalStateException("Asset file is empty, pack: " + stickerPack.name + ", sticker: " + sticker.getImageFileName());
                    }
                    sticker.setSize(bytes.length);
                } catch (IOException | IllegalArgumentException e) {
                    throw new IllegalStateException("Asset file doesn't exist. pack: " + stickerPack.name + ", sticker: " + sticker.getImageFileName(), e);
                }
            }
        }
        return stickers;
    }

    private static ArrayList<StickerPack> fetchFromContentProvider(Cursor cursor, Context context) {
        ArrayList<StickerPack> packs = new ArrayList<>();
        // An empty cursor yields an empty list, which the caller then reports as having no packs.
        if (!cursor.moveToFirst()) return packs;
        do {
            String identifier = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_identifier"));
            String descargas = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_descargas"));
            String name = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_name"));
            String publisher = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher"));
            String trayImageFile = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_icon"));
            String androidPlayStoreLink = cursor.getString(cursor.getColumnIndexOrThrow("android_play_store_link"));
            String iosAppLink = cursor.getString(cursor.getColumnIndexOrThrow("ios_app_download_link"));
            String publisherEmail = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_email"));
            String publisherWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_publisher_website"));
            String privacyPolicyWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_privacy_policy_website"));
            String licenseAgreementWebsite = cursor.getString(cursor.getColumnIndexOrThrow("sticker_pack_license_agreement_website"));
            long totalsize = cursor.getLong(cursor.getColumnIndexOrThrow("sticker_pack_size"));
            // The tray URI always points at filesDir/stickers/<tray file>, whether or not that
            // file exists.
            StickerPack sticker_pack = new StickerPack(identifier, descargas, name, publisher, trayImageFile, Uri.fromFile(new File(context.getFilesDir()+"/stickers/"+ trayImageFile )), publisherEmail, publisherWebsite, privacyPolicyWebsite, licenseAgreementWebsite, 0);
            sticker_pack.setAndroidPlayStoreLink(androidPlayStoreLink);
            sticker_pack.setIosAppStoreLink(iosAppLink);
            // The provider's numeric size is stored as a decimal string.
            sticker_pack.setTotalSize(""+totalsize);
            packs.add(sticker_pack);
        } while (cursor.moveToNext());
        return packs;
    }

    private static List<Sticker> fetchFromContentProviderForStickers(Context context, @NonNull String identifier, @NonNull ContentResolver contentResolver) {
        Uri uri = getStickerListUri(identifier);
        final Cursor cursor = contentResolver.query(uri, new String[]{"sticker_id", "sticker_file_name", "sticker_emoji", "sticker_votos"}, null, null, null);
        List<Sticker> stickers = new ArrayList<>();
        // A null cursor or one with no rows yields an empty sticker list rather than an error.
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String imageFileName = cursor.getString(cursor.getColumnIndexOrThrow("sticker_file_name"));
                //ID en la base de stickers
                int id_sticker_base = cursor.getInt(cursor.getColumnIndexOrThrow("sticker_id"));
                String emojisConcatenated = cursor.getString(cursor.getColumnIndexOrThrow("sticker_emoji"));
                int votos = cursor.getInt(cursor.getColumnIndexOrThrow("sticker_votos"));
                Uri createUri = Uri.fromFile(new File(context.getFilesDir() + "/stickers/" + imageFileName));
                // The emoji column is split on commas; for example, "a,b" gives the list ["a",
                // "b"].
                stickers.add(new Sticker(id_sticker_base,imageFileName,createUri, Arrays.asList(emojisConcatenated.split(",")),false, true, 0, false, votos, 1));
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }
        return stickers;
    }

    public static byte[] fetchStickerAsset(@NonNull final String identifier, @NonNull final String name, @NonNull final ContentResolver contentResolver) throws IOException {
        // Reads the whole asset into memory in 16 KB chunks. Try-with-resources closes both
        // streams, even when a read throws.
        try (InputStream inputStream = contentResolver.openInputStream(getStickerAssetUri(identifier, name));
             ByteArrayOutputStream buffer = new ByteArrayOutputStream()) {
            // A null stream becomes an IOException, which getStickersForPack reports as a missing
            // asset.
            if (inputStream == null) {
                throw new IOException("cannot read sticker asset:" + identifier + "/" + name);
            }
            int read;
            byte[] data = new byte[16384];
            while ((read = inputStream.read(data, 0, data.length)) != -1) {
                buffer.write(data, 0, read);
            }
            return buffer.toByteArray();
        }
    }

    private static Uri getStickerListUri(String identifier) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.fendenix.emoticonos.stickercontentprovider")
                .appendPath("stickers")
                .appendPath(identifier)
                .build();
    }

    public static Uri getStickerAssetUri(String identifier, String stickerName) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority("com.fendenix.emoticonos.stickercontentprovider")
                .appendPath("stickers_asset")
                .appendPath(identifier)
                .appendPath(stickerName)
                .build();
    }

}
