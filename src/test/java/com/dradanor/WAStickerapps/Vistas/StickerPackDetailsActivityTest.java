/*
 * Tests the details screen of one pack: its sticker list, adding it to WhatsApp, the server's
 * download count, deleting stickers of an own pack, and sharing the pack. setUp starts the main
 * screen so StickerBook holds the server's packs before a details screen opens. tearDown removes
 * every pack marked as own (getMia), because StickerBook's list is reached statically and outlives
 * each test. open() builds the activity with the pack identifier in the sticker_pack extra.
 * descargas() reads a pack's download count straight from the server.
 */
package com.dradanor.WAStickerapps.Vistas;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.MainScreen;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.TestServer;
import com.dradanor.WAStickerapps.WhatsAppFake;
import com.evlazo.materialwallpaper.json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StickerPackDetailsActivityTest {

    @Before
    public void setUp() throws Exception {
        MainScreen.start();
    }

    @After
    public void tearDown() {
        StickerBook.getAllStickerPacks().removeIf(StickerPack::getMia);
    }

    private static StickerPackDetailsActivity open(String identifier) {
        return Robolectric.buildActivity(StickerPackDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), StickerPackDetailsActivity.class).putExtra("sticker_pack", identifier)).setup().get();
    }

    /**
     * The regex keeps only the descargas value after the given cat_id. For example, in
     * …"cat_id":1,…"descargas":"12"… the result is 12. The comma after the identifier keeps 1 from
     * matching cat_id 10. When no row matches, the whole string is left as it is and parseInt
     * throws.
     */
    private static int descargas(String identifier) {
        String rows = JsonUtils.getJSONString(TestServer.start() + "api.php?region=en&todos=1");
        return Integer.parseInt(rows.replaceAll(".*?\"cat_id\":" + identifier + ",.*?\"descargas\":\"(\\d+)\".*", "$1"));
    }

    @Test
    public void aPackIsShownAndAddedToWhatsAppOrToldThereIsNone() throws Exception {
        // The saved sticker-book list starts empty, so the count checked after the add reflects
        // this test only.
        DataArchiver.writeStickerBookJSON(new ArrayList<>(), RuntimeEnvironment.getApplication());
        int downloads = descargas("1");
        StickerPackDetailsActivity details = open("1");
        // Pack 1 of the stub data has four stickers.
        assertEquals(4, ((RecyclerView) details.findViewById(R.id.sticker_list)).getAdapter().getItemCount());

        details.findViewById(R.id.add_to_whatsapp).performClick();
        Intent add = shadowOf(details).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("1", add.getStringExtra("sticker_pack_id"));
        // After the add, the saved sticker-book list holds 3 entries.
        assertEquals(3, DataArchiver.readStickerBookJSON(details).size());
        // The app raises the server's count off the main thread, so the test waits until the count
        // reaches one more than before.
        TestServer.runUntil(() -> descargas("1") == downloads + 1);
        assertEquals(downloads + 1, descargas("1"));

        // With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent
        // no activity resolves, so the second add fails and the app shows its error toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        details.findViewById(R.id.add_to_whatsapp).performClick();
        assertEquals(details.getString(R.string.error_adding_sticker_pack), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aStickerOfAnOwnPackIsDeletedUnlessWhatsAppWouldKeepTooFew() throws Exception {
        List<Sticker> stickers = new ArrayList<>();
        // Four own stickers with ids 3000 to 3003 form a pack whose tray icon is a drawable of
        // this app.
        for (int i = 0; i < 4; i++) stickers.add(new Sticker(3000 + i, "own" + i, Uri.parse("file:///own" + i), new ArrayList<>(), true, false, 0, false, 0, 0));
        StickerBook.addStickerPackExisting(new StickerPack("own", "", "Own", "me", Uri.parse("android.resource://"
                + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.drawable.tray_icon_default), "", "", "", "", RuntimeEnvironment.getApplication(), stickers), -1);
        StickerPackDetailsActivity details = open("own");
        RecyclerView list = details.findViewById(R.id.sticker_list);

        MainScreen.row(list, 0).itemView.performClick();
        // Confirming with btn_yes removes one sticker from the list passed to the pack, taking it
        // from 4 to 3.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(3, stickers.size());

        // Once WhatsApp reports having the pack, deleting would leave 2 stickers. The list stays
        // at 3, and the dialog shows the less_stickers message.
        WhatsAppFake.install();
        WhatsAppFake.added.add("own");
        MainScreen.row(list, 0).itemView.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
        assertEquals(3, stickers.size());
        Dialog refused = ShadowDialog.getLatestDialog();
        assertEquals(details.getString(R.string.less_stickers), ((TextView) refused.findViewById(R.id.tv_mensage)).getText().toString());
    }

    @Test
    public void aPackIsSharedAsOneFileOfItsTrayAndStickers() throws Exception {
        // Sharing pack 2 gives the tray file first, then its three stickers in pack order.
        assertEquals(List.of("faces.png", "smile.png", "wink.png", "laugh.png"), MainScreen.sharePack(open("2")));
    }
}
