/*
 * Robolectric test of the content provider that WhatsApp reads. After the main screen has loaded
 * the stub server's data, it queries the pack list, one pack's tray icon, one pack's stickers and
 * two files. It then loads the packs through StickerPackLoader and checks one sticker's id and
 * votes.
 */
package com.dradanor.WAStickerapps.Provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.dradanor.WAStickerapps.MainScreen;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackLoader;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StickerContentProviderTest {

    /**
     * Collects one column from every row and closes the cursor, so each query result is read only
     * once.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        cursor.close();
        return values;
    }

    @Test
    public void whatsAppReadsTheSavedPacksTheirStickersAndFiles() throws Exception {
        MainScreen.start();
        ContentResolver whatsApp = RuntimeEnvironment.getApplication().getContentResolver();
        // Querying the bare authority gives one row per pack, with identifiers 1 to 3.
        assertEquals(List.of("1", "2", "3"), column(whatsApp.query(StickerContentProvider.AUTHORITY_URI, null, null, null, null), "sticker_pack_identifier"));
        // Appending an identifier limits the result to that pack.
        assertEquals(List.of("hearts.png"), column(whatsApp.query(Uri.withAppendedPath(StickerContentProvider.AUTHORITY_URI, "3"), null, null, null, null), "sticker_pack_icon"));
        // The stickers path ends with the pack identifier; the authority is written out in full
        // here.
        assertEquals(List.of("smile.png", "wink.png", "laugh.png"), column(whatsApp.query(Uri.parse("content://com.fendenix.emoticonos.stickercontentprovider/stickers/2"), null, null, null, null), "sticker_file_name"));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/stickers/smile.png")), StickerPackLoader.fetchStickerAsset("2", "smile.png", whatsApp));
        // The same call also serves a file from the server's upload/category folder, not only from
        // the stickers folder.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/upload/category/faces.png")), StickerPackLoader.fetchStickerAsset("2", "faces.png", whatsApp));

        List<StickerPack> packs = StickerPackLoader.fetchStickerPacks(RuntimeEnvironment.getApplication(), true);
        assertEquals(3, packs.size());
        // packs.get(1) is pack 2, whose first sticker must carry the id and votes the server sent.
        Sticker smile = packs.get(1).getStickers().get(0);
        assertEquals(5, smile.getId());
        assertEquals(12, smile.getVotos());
    }
}
