/*
 * Puts one private SharedPreferences file behind typed read and write pairs, each tied to one key
 * with a fixed default. Ints and booleans are saved with apply, which returns before the disk
 * write. Lists become JSON through a Gson that writes each Uri as its string, and are saved with
 * commit, which blocks until written. Every call takes the Context and opens the preferences
 * again; this class keeps no copy of any value.
 */
package com.dradanor.WAStickerapps.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import lib.dcalandria.jara.utils.IoUtils;

/**
 * The app's saved state, in one SharedPreferences file: settings, counters and the sticker, GIF
 * and sticker book lists as JSON. Column counts start at 3 within 1..5.
 */
public class DataArchiver {

    private static final String PREFS = "data_archiver";

    /**
     * A hierarchy adapter also covers the Uri subclasses that Uri.parse returns. write emits JSON
     * null for a null Uri.
     */
    private static final Gson GSON = new GsonBuilder().registerTypeHierarchyAdapter(Uri.class, new TypeAdapter<Uri>() {
        @Override
        public void write(JsonWriter out, Uri uri) throws IOException {
            out.value(uri == null ? null : uri.toString());
        }

        @Override
        public Uri read(JsonReader in) throws IOException {
            return Uri.parse(in.nextString());
        }
    }).create();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static int readInt(String key, int def, Context context) {
        return prefs(context).getInt(key, def);
    }

    private static void writeInt(String key, int value, Context context) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static boolean readBoolean(String key, Context context) {
        // A key that was never written reads as false.
        return prefs(context).getBoolean(key, false);
    }

    private static void writeBoolean(String key, boolean value, Context context) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static <T> T readJSON(String key, Type type, Context context) {
        String json = prefs(context).getString(key, null);
        // A missing key gives null. A stored string that does not fit the type makes Gson throw.
        return json == null ? null : GSON.fromJson(json, type);
    }

    private static void writeJSON(String key, Object value, Context context) {
        // Unlike the apply used for ints and booleans, commit writes on the calling thread and
        // waits; its success flag is ignored.
        prefs(context).edit().putString(key, GSON.toJson(value)).commit();
    }

    /** Help step: -1 off, 0 hints in the new stickers tab, 1 the guide around the create-pack button. */
    public static int readHelp(Context context) {
        // On a fresh install the key is absent, so help reads as -1.
        return readInt("help", -1, context);
    }

    public static void writeHelp(int help, Context context) {
        writeInt("help", help, context);
    }

    /** Launches counted towards the rating dialog; -1 once the user has rated. */
    public static int readNentradas(Context context) {
        // Starts at 0 on a fresh install; a stored -1 stays until something overwrites it.
        return readInt("nentradas", 0, context);
    }

    public static void writeNentradas(int nentradas, Context context) {
        writeInt("nentradas", nentradas, context);
    }

    /** 0 until the welcome screen has been left. */
    public static int readEntrada(Context context) {
        return readInt("entrada", 0, context);
    }

    public static void writeEntrada(int entrada, Context context) {
        writeInt("entrada", entrada, context);
    }

    public static String readNombreUsuario(Context context) {
        // The default is a string resource, so it follows the device language until a name is
        // saved under this key.
        return prefs(context).getString("nombre_usuario", context.getString(R.string.labal_dradanor));
    }

    /** Thin (true) or thick rows of the user's packs. */
    public static boolean readVistaPack_mios(Context context) {
        // With no saved value the user's packs show thick rows.
        return readBoolean("vista_pack_mios", context);
    }

    public static void writeVistaPack_mios(boolean fina, Context context) {
        writeBoolean("vista_pack_mios", fina, context);
    }

    /** Thin (true) or thick rows of the server's packs. */
    public static boolean readVistaPack_otros(Context context) {
        return readBoolean("vista_pack_otros", context);
    }

    public static void writeVistaPack_otros(boolean fina, Context context) {
        writeBoolean("vista_pack_otros", fina, context);
    }

    /** The y of the lists' floating menu; 0 while it is in place. */
    public static int readPosicionMenu(Context context) {
        return readInt("posicion_menu", 0, context);
    }

    public static void writePosicionMenu(int y, Context context) {
        writeInt("posicion_menu", y, context);
    }

    public static int readVistaGif(Context context) {
        // Each column-count key falls back to GlobalClass.NCOMUNA_INICAIL when nothing was saved.
        return readInt("vista_gif", GlobalClass.NCOMUNA_INICAIL, context);
    }

    public static void writeVistaGif(int columnas, Context context) {
        writeInt("vista_gif", columnas, context);
    }

    public static int readVistaGif_favoritos(Context context) {
        return readInt("vista_gif_favoritos", GlobalClass.NCOMUNA_INICAIL, context);
    }

    public static void writeVistaGif_favoritos(int columnas, Context context) {
        writeInt("vista_gif_favoritos", columnas, context);
    }

    public static int readVistaStickers_mios(Context context) {
        return readInt("vista_stickers_mios", GlobalClass.NCOMUNA_INICAIL, context);
    }

    public static void writeVistaStickers_mios(int columnas, Context context) {
        writeInt("vista_stickers_mios", columnas, context);
    }

    public static int readVistaStickers_new(Context context) {
        return readInt("vista_stickers_new", GlobalClass.NCOMUNA_INICAIL, context);
    }

    public static void writeVistaStickers_new(int columnas, Context context) {
        writeInt("vista_stickers_new", columnas, context);
    }

    public static int readVistaStickers_top(Context context) {
        return readInt("vista_stickers_top", GlobalClass.NCOMUNA_INICAIL, context);
    }

    public static void writeVistaStickers_top(int columnas, Context context) {
        writeInt("vista_stickers_top", columnas, context);
    }

    /** Sort orders are GlobalClass.ORDEN_*; GIFs and new stickers start newest first, the others by votes. */
    public static int readOrden_gif(Context context) {
        return readInt("orden_gif", GlobalClass.ORDEN_INSERCION_DECRECIENTE, context);
    }

    public static void writeOrden_gif(int orden, Context context) {
        writeInt("orden_gif", orden, context);
    }

    public static int readOrden_stickers_mios(Context context) {
        return readInt("orden_stickers_mios", GlobalClass.ORDEN_FAVORITOS_DECRECIENTE, context);
    }

    public static void writeOrden_stickers_mios(int orden, Context context) {
        writeInt("orden_stickers_mios", orden, context);
    }

    public static int readOrden_stickers_new(Context context) {
        return readInt("orden_stickers_new", GlobalClass.ORDEN_INSERCION_DECRECIENTE, context);
    }

    public static void writeOrden_stickers_new(int orden, Context context) {
        writeInt("orden_stickers_new", orden, context);
    }

    public static int readOrden_stickers_top(Context context) {
        return readInt("orden_stickers_top", GlobalClass.ORDEN_FAVORITOS_DECRECIENTE, context);
    }

    public static void writeOrden_stickers_top(int orden, Context context) {
        writeInt("orden_stickers_top", orden, context);
    }

    /** The saved GIFs, or null when none were saved. */
    public static ArrayList<EmoticonosGif> readGifJSON(Context context) {
        // Unlike the sticker and book readers, this one passes null through, so a caller can tell
        // "never saved" from "saved empty".
        return readJSON("gif_json", new TypeToken<ArrayList<EmoticonosGif>>() {
        }.getType(), context);
    }

    public static void writeGifJSON(List<EmoticonosGif> gifs, Context context) {
        writeJSON("gif_json", gifs, context);
    }

    /** The saved stickers; empty when none were saved. */
    public static List<Sticker> readStickersJSON(Context context) {
        List<Sticker> stickers = readJSON("stickers_json", new TypeToken<ArrayList<Sticker>>() {
        }.getType(), context);
        // A missing key gives a new ArrayList, so the caller may add to it freely.
        return stickers != null ? stickers : new ArrayList<>();
    }

    public static void writeStickersJSON(List<Sticker> stickers, Context context) {
        writeJSON("stickers_json", stickers, context);
    }

    /** The saved sticker book, the packs the content provider serves; empty when none was saved. */
    public static List<StickerPack> readStickerBookJSON(Context context) {
        List<StickerPack> packs = readJSON("sticker_book_json", new TypeToken<ArrayList<StickerPack>>() {
        }.getType(), context);
        return packs != null ? packs : new ArrayList<>();
    }

    public static void writeStickerBookJSON(List<StickerPack> packs, Context context) {
        writeJSON("sticker_book_json", packs, context);
    }

    /** Writes the file at sourcePath to destPath, the file that is shared. */
    public static void encodeFile(String sourcePath, String destPath) throws IOException {
        // destPath is created or truncated before copying, and the bytes are copied unchanged.
        // Both streams close even when the copy throws.
        try (InputStream in = new FileInputStream(sourcePath); OutputStream out = new FileOutputStream(destPath)) {
            IoUtils.copy(in, out);
        }
    }
}
