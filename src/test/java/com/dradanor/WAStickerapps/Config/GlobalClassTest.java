/*
 * Plain JUnit tests of GlobalClass's list helpers: sorting stickers by votes or by id, and merging
 * downloaded stickers and GIFs into the static lists, where a known id takes the new vote count.
 */
package com.dradanor.WAStickerapps.Config;

import static org.junit.Assert.assertEquals;

import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GlobalClassTest {

    private static Sticker sticker(int id, int votos, boolean mio) {
        return new Sticker(id, id + ".png", null, new ArrayList<>(), mio, false, 0, false, votos, 0);
    }

    private static String ids(List<Sticker> stickers) {
        StringBuilder ids = new StringBuilder();
        for (Sticker sticker : stickers) ids.append(sticker.getId()).append(':').append(sticker.getVotos()).append(' ');
        return ids.toString().trim();
    }

    @Test
    public void ordersSortInPlaceByVotesOrId() {
        List<Sticker> stickers = new ArrayList<>(Arrays.asList(sticker(2, 5, false), sticker(3, 1, false), sticker(1, 9, false)));
        // The same list is sorted again by each call; the favourite orders go by votes, here 9 5 1
        // and then 1 5 9.
        assertEquals("1:9 2:5 3:1", ids(GlobalClass.getStickersOrden(stickers, GlobalClass.ORDEN_FAVORITOS_DECRECIENTE)));
        assertEquals("3:1 2:5 1:9", ids(GlobalClass.getStickersOrden(stickers, GlobalClass.ORDEN_FAVORITOS_CRECIENTE)));
        // The insertion orders go by id whatever the votes: decreasing gives ids 3 2 1.
        assertEquals("3:1 2:5 1:9", ids(GlobalClass.getStickersOrden(stickers, GlobalClass.ORDEN_INSERCION_DECRECIENTE)));
        assertEquals("1:9 2:5 3:1", ids(GlobalClass.getStickersOrden(stickers, GlobalClass.ORDEN_INSERCION_CRECIENTE)));
    }

    @Test
    public void mergedStickersUpdateVotesAndNewOnesKeepTheNewestFirst() {
        // The static list outlives single tests, so it is emptied first.
        GlobalClass.getStickers().clear();
        GlobalClass.addListStickerExisting(Arrays.asList(sticker(9, 1, false), sticker(7, 1, false), sticker(4, 1, false)));
        GlobalClass.addListStickerExisting(Arrays.asList(sticker(6, 3, false), sticker(7, 20, false), sticker(8, 2, true)));
        // Trace: 9 and 4 keep 1 vote, 7 takes the 20 it came with, the new 6 goes between 7 and 4,
        // and 8, made with mio true, does not appear.
        assertEquals("9:1 7:20 6:3 4:1", ids(GlobalClass.getStickers()));
    }

    @Test
    public void mergedGifsUpdateVotesAndSkipInvalidIds() {
        // Emptied first for the same reason as the sticker list.
        GlobalClass.getEmoticonosGif().clear();
        Gson gson = new Gson();
        GlobalClass.addListEmoticonosGifExisting(Arrays.asList(gson.fromJson("[{id:5,votos:1},{id:2,votos:1}]", EmoticonosGif[].class)));
        GlobalClass.addListEmoticonosGifExisting(Arrays.asList(gson.fromJson("[{id:2,votos:7},{id:-1,votos:4},{id:3,votos:0}]", EmoticonosGif[].class)));
        StringBuilder gifs = new StringBuilder();
        for (EmoticonosGif gif : GlobalClass.getEmoticonosGif()) gifs.append(gif.getId()).append(':').append(gif.getVotos()).append(' ');
        // Trace: 2 takes 7 votes, id -1 is skipped, and 3 is added even with zero votes, giving 5
        // 3 2.
        assertEquals("5:1 3:0 2:7", gifs.toString().trim());
    }
}
