/*
 * Checks under Robolectric that a pack counts as whitelisted only once WhatsAppFake is installed
 * and lists that pack id, and that the pack list then gives such a pack the added icon. The second
 * test also hands the list fragment a cancelled result for request code 200 and expects a fragment
 * tagged sticker_pack_not_added.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListItemViewHolder;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WhitelistCheckTest {

    @Test
    public void aPackIsWhitelistedOnlyWhenWhatsAppHasIt() {
        // Runs before WhatsAppFake.install(), so it covers WhatsApp being absent; the next assert
        // covers WhatsApp present but without pack "1".
        assertFalse(WhitelistCheck.isWhitelisted(RuntimeEnvironment.getApplication(), "1"));
        WhatsAppFake.install();
        assertFalse(WhitelistCheck.isWhitelisted(RuntimeEnvironment.getApplication(), "1"));
        // Only after "1" is in the fake's added set does the same call return true.
        WhatsAppFake.added.add("1");
        assertTrue(WhitelistCheck.isWhitelisted(RuntimeEnvironment.getApplication(), "1"));
    }

    @Test
    public void addedPacksShowAsAddedAndACancelledAddOffersUpdatingWhatsApp() throws Exception {
        WhatsAppFake.install();
        WhatsAppFake.added.add("2");
        MainActivity main = MainScreen.start();
        StickerPackListFragment packs = MainScreen.page(main, GlobalClass.PACK, StickerPackListFragment.class);
        // Waits until the adapter exists and StickerBook flags pack "2" as whitelisted, so no row
        // is read before the flag is set.
        TestServer.runUntil(() -> packs.allStickerPacksListAdapter != null && StickerBook.getStickerPackById("2").getIsWhitelisted());
        // Row 1 must hold pack "2", the only id in the fake's set, since it is the row expected to
        // show the added icon.
        StickerPackListItemViewHolder faces = (StickerPackListItemViewHolder) MainScreen.row(packs.packRecyclerView, 1);
        // The icon is awaited on its own too, because the drawable can change after the flag is
        // already true.
        TestServer.runUntil(() -> shadowOf(faces.addButton.getDrawable()).getCreatedFromResId() == R.mipmap.sticker_3rdparty_added);
        assertEquals(R.mipmap.sticker_3rdparty_added, shadowOf(faces.addButton.getDrawable()).getCreatedFromResId());
        // Row 0 holds a pack the fake does not list, so it keeps the forward-arrow icon.
        assertEquals(R.drawable.ic_arrow_forward, shadowOf(((StickerPackListItemViewHolder) MainScreen.row(packs.packRecyclerView, 0)).addButton.getDrawable()).getCreatedFromResId());

        // A cancelled result for request code 200 with no data Intent must make the fragment add a
        // fragment tagged sticker_pack_not_added, which the loop then waits for.
        packs.onActivityResult(200, Activity.RESULT_CANCELED, null);
        TestServer.runUntil(() -> packs.getParentFragmentManager().findFragmentByTag("sticker_pack_not_added") != null);
        assertNotNull(packs.getParentFragmentManager().findFragmentByTag("sticker_pack_not_added"));
    }
}
