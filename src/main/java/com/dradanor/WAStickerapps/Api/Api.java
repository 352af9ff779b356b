package com.dradanor.WAStickerapps.Api;

import android.app.Activity;
import android.content.Context;

import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.ApiRetrofit.dto.GenericResponse;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.evlazo.materialwallpaper.json.JsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

/**
 * Calls to the sticker server that run on the caller's (background) thread.
 */
public class Api {

    /** Merges the server's GIF list into GlobalClass; nothing changes when the server fails. */
    public static void fetchEmoticonosGif(Context context) {
        String json = JsonUtils.getJSONString(Config.Entry_gif + Config.Idioma + Locale.getDefault().getLanguage());
        if (json != null) {
            GenericResponse<EmoticonosGif> response = new Gson().fromJson(json, new TypeToken<GenericResponse<EmoticonosGif>>() {
            }.getType());
            GlobalClass.addListEmoticonosGifExisting(response.getData());
        }
    }

    /** Counts one download of the pack on the server. */
    public static void votodescargas(Activity context, String identifier) {
        JsonUtils.getJSONString(Config.Entry_descargas + "?id=" + identifier);
    }

    /** Downloads the GIF with that image file name into fileaux; null on failure. */
    public static File downloadGifGrande(Activity context, String identifier) {
        return download(Config.IMAGES_URL + "gifs/" + identifier, new File(context.getFilesDir() + "/fileaux", identifier));
    }

    /** Downloads the sticker with that id into fileaux; null on failure. */
    public static File downloadSticker(Activity context, String identifier) {
        Sticker sticker = GlobalClass.getStickerId(Integer.parseInt(identifier));
        if (sticker == null) return null;
        return download(ApiClient.getUrlService() + "stickers/" + sticker.getImageFileName(),
                new File(context.getFilesDir() + "/fileaux", sticker.getImageFileName()));
    }

    /** Downloads url into file; null on failure. */
    public static File download(String url, File file) {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            if (JsonUtils.copyUrl(url, out)) return file;
        } catch (IOException e) {
            // the file is not written
        }
        file.delete();
        return null;
    }
}
