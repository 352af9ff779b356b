/*
 * Stores favourite ids as strings in one private SharedPreferences file, with one string set per
 * kind, "stickers" or "gifs". A sticker and a GIF with the same id therefore do not clash.
 */
package com.dradanor.WAStickerapps.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * The ids of the user's favourite stickers and GIFs, saved.
 */
public class AppDataFavoritos {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("favoritos", Context.MODE_PRIVATE);
    }

    private static boolean isFavorito(String kind, Context context, int id) {
        // A missing key reads as an empty set, so any id counts as not favourite until it is set.
        return prefs(context).getStringSet(kind, new HashSet<>()).contains(String.valueOf(id));
    }

    private static void setFavorito(String kind, Context context, int id, boolean favorito) {
        // The stored set is copied before editing, since the set from getStringSet must not be
        // changed. Adding an existing id or removing an absent one leaves the set as it was.
        Set<String> ids = new HashSet<>(prefs(context).getStringSet(kind, new HashSet<>()));
        if (favorito) ids.add(String.valueOf(id)); else ids.remove(String.valueOf(id));
        // apply writes to disk in the background, while later reads through prefs already see the
        // new set.
        prefs(context).edit().putStringSet(kind, ids).apply();
    }

    public static boolean isStickersFavorito(Context context, int id) {
        return isFavorito("stickers", context, id);
    }

    public static void setStickersFavorito(Context context, int id, boolean favorito) {
        setFavorito("stickers", context, id, favorito);
    }

    public static boolean isGifsFavorito(Context context, int id) {
        return isFavorito("gifs", context, id);
    }

    public static void setGifsFavorito(Context context, int id, boolean favorito) {
        setFavorito("gifs", context, id, favorito);
    }
}
