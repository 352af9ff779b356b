package com.dradanor.WAStickerapps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.io.File;

public class ExternalPacksManager {

    //WhatsApp
    //ZIP
    public static void sendStickerPackZipThroughWhatsApp(Context context, StickerPack stickerPackNew){
        try {

            File fileaux = new File(context.getFilesDir()+"/fileaux");
            boolean existe = fileaux.exists();

            if (!existe){
                fileaux.mkdir();
            }

            // The destination name here ("<app label>-<name>_<publisher>" inside fileaux) must
            // stay identical to the File built on the next line, because that File is the one
            // shared.
            DataArchiver.encodeFile(context.getFilesDir()+"/fileaux/"+stickerPackNew.getIdentifier()+".zip",fileaux.getPath()+"/"+context.getString(context.getApplicationInfo().labelRes)+"-"+stickerPackNew.getName()+"_"+stickerPackNew.getPublisher());

            File path = new File(fileaux.getPath(),context.getString(context.getApplicationInfo().labelRes)+"-"+stickerPackNew.getName()+"_"+stickerPackNew.getPublisher());
            // The authority must match a FileProvider declared as the package name plus
            // ".provider". FileProvider throws if the file lies outside that provider's configured
            // paths.
            Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", path);

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.textoCompartir));
            intent.putExtra(Intent.EXTRA_STREAM, contentUri);
            intent.setType("*/*");
            // Without this grant, the receiving app cannot open the content URI.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            context.startActivity(Intent.createChooser(intent, context.getResources().getString(R.string.enviarPack)));

        }catch (Exception e){
        }
    }
}
