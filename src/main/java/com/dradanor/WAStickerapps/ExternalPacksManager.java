/*
 * Packs a sticker pack's tray image and sticker images into a zip under the app's files/fileaux
 * folder, then shares a file made from that zip through a chooser. zipStickerPack reads each image
 * through StickerPackLoader.fetchStickerAsset with the content resolver.
 * sendStickerPackZipThroughWhatsApp calls it first, passes the zip to DataArchiver.encodeFile, and
 * shares the resulting file through a FileProvider URI.
 */
package com.dradanor.WAStickerapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExternalPacksManager {

    //WhatsApp
    //ZIP
    /**
     * Makes files/fileaux/<identifier>.zip of the pack's tray and sticker files, read through the
     * sticker provider as WhatsApp reads them.
     */
    public static void zipStickerPack(Context context, StickerPack stickerPack) throws IOException {
        File zip = new File(context.getFilesDir() + "/fileaux", stickerPack.getIdentifier() + ".zip");
        // Creates fileaux if it is missing so the FileOutputStream below can open the zip; mkdirs
        // returns false when the folder already exists, and that result is not checked.
        zip.getParentFile().mkdirs();
        List<String> names = new ArrayList<>();
        // The tray image comes first, then the stickers in getActualStickers order; a name that
        // appears twice makes putNextEntry throw a ZipException for the duplicate entry.
        names.add(stickerPack.tray_image_file);
        for (Sticker sticker : stickerPack.getActualStickers()) {
            names.add(sticker.getImageFileName());
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(StickerPackLoader.fetchStickerAsset(stickerPack.getIdentifier(), name, context.getContentResolver()));
                out.closeEntry();
            }
        }
    }

    public static void sendStickerPackZipThroughWhatsApp(Context context, StickerPack stickerPackNew){
        try {
            zipStickerPack(context, stickerPackNew);

            File fileaux = new File(context.getFilesDir()+"/fileaux");
            if (!fileaux.exists()){
                fileaux.mkdir();
            }

            // The output name is the app label, '-', the pack name, '_' and the publisher. It is
            // built again the same way below, because the path is rebuilt rather than returned, so
            // both expressions must stay identical.
            DataArchiver.encodeFile(context.getFilesDir()+"/fileaux/"+stickerPackNew.getIdentifier()+".zip",fileaux.getPath()+"/"+context.getString(context.getApplicationInfo().labelRes)+"-"+stickerPackNew.getName()+"_"+stickerPackNew.getPublisher());

            File path = new File(fileaux.getPath(),context.getString(context.getApplicationInfo().labelRes)+"-"+stickerPackNew.getName()+"_"+stickerPackNew.getPublisher());
            // The authority is the package name plus ".provider". It has to match a FileProvider
            // that is declared for this folder, or getUriForFile throws IllegalArgumentException.
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.textoCompartir));
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType("*/*");
            // Grants the receiving app read access to the content URI. Without it, the recipient
            // cannot open the shared file. Any exception from zipping, encoding or the URI lookup
            // stops the method before the chooser opens.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.enviarPack)));

        }catch (Exception e){
        }
    }
}
