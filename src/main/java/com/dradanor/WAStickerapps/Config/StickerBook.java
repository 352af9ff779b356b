package com.dradanor.WAStickerapps.Config;

import android.content.Context;

import com.dradanor.WAStickerapps.Api.Config;
import com.dradanor.WAStickerapps.ApiRetrofit.dto.DataTodos;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every pack of the app in one process-wide list: the server's packs and the user's own (mia).
 */
public class StickerBook {

    private static final List<StickerPack> allStickerPacks = new ArrayList<>();

    /** Loads the saved sticker book and stickers the first time, so they show before the server answers. */
    public static void init(Context context) {
        if (allStickerPacks.isEmpty()) {
            allStickerPacks.addAll(DataArchiver.readStickerBookJSON(context));
            GlobalClass.addListStickerExisting(DataArchiver.readStickersJSON(context));
        }
    }

    /**
     * Groups the server's rows into packs by category, in place of the server packs held so far,
     * and merges their stickers into GlobalClass's list.
     */
    public static void setAllStickerPacks(List<DataTodos> rows) {
        Map<Integer, StickerPack> packs = new LinkedHashMap<>();
        List<Sticker> stickers = new ArrayList<>();
        for (DataTodos row : rows) {
            StickerPack pack = packs.get(row.getCatId());
            if (pack == null) {
                pack = new StickerPack(String.valueOf(row.getCatId()), row.getdescargas(), row.getCatName(), Config.Publisher,
                        row.getCatImage(), "", "", "", "", new ArrayList<>(), "0", row.getAnimado());
                packs.put(row.getCatId(), pack);
            }
            Sticker sticker = new Sticker(row.getStickerId(), row.getStickerImage(), null, new ArrayList<>(),
                    false, row.getAnimado() == 1, 0, false, row.getCatVotos(), 0);
            pack.getStickers().add(sticker);
            pack.setTotalSize(String.valueOf(Long.parseLong(pack.getTotalSize()) + row.getSize()));
            stickers.add(sticker);
        }
        List<StickerPack> mias = getMioStickerPack(true);
        allStickerPacks.clear();
        allStickerPacks.addAll(packs.values());
        allStickerPacks.addAll(mias);
        GlobalClass.addListStickerExisting(stickers);
    }

    public static List<StickerPack> getAllStickerPacks() {
        return allStickerPacks;
    }

    /** The user's own packs. */
    public static List<StickerPack> getMioStickerPack(boolean mia) {
        List<StickerPack> mias = new ArrayList<>();
        for (StickerPack pack : allStickerPacks) {
            if (pack.getMia()) mias.add(pack);
        }
        return mias;
    }

    /** The server's packs. */
    public static List<StickerPack> getOtroStickerPack() {
        List<StickerPack> otros = new ArrayList<>();
        for (StickerPack pack : allStickerPacks) {
            if (!pack.getMia()) otros.add(pack);
        }
        return otros;
    }

    public static StickerPack getStickerPackById(String identifier) {
        for (StickerPack pack : allStickerPacks) {
            if (pack.identifier.equals(identifier)) return pack;
        }
        return null;
    }

    /** Adds the pack at index, or at the end for -1. */
    public static void addStickerPackExisting(StickerPack pack, int index) {
        if (index < 0) {
            allStickerPacks.add(pack);
        } else {
            allStickerPacks.add(index, pack);
        }
    }
}
