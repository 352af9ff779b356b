/*
 * Tests the page of all packs and the page of own packs: search, opening a pack's details, the
 * WhatsApp add intent, the thin row layout, the warning for a pack too small to add, and the empty
 * state. setUp starts a fresh main screen for each test. row() casts the view holder at a given
 * position of a pack list. Filtering and rebinding do not happen within the triggering call, so
 * the tests wait through TestServer.runUntil.
 */
package com.dradanor.WAStickerapps.Vistas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.MainScreen;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListItemViewHolder;
import com.dradanor.WAStickerapps.TestServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickerPackListFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = MainScreen.start();
    }

    private StickerPackListItemViewHolder row(StickerPackListFragment packs, int position) throws Exception {
        return (StickerPackListItemViewHolder) MainScreen.row(packs.packRecyclerView, position);
    }

    @Test
    public void packsAreSearchedOpenedAndSentToWhatsApp() throws Exception {
        StickerPackListFragment packs = MainScreen.page(main, GlobalClass.PACK, StickerPackListFragment.class);
        // With the stub data, "fac" matches two packs, and "Faces" comes first. An empty query
        // brings back all four.
        packs.onQueryTextChange("fac");
        TestServer.runUntil(() -> packs.allStickerPacksListAdapter.getItemCount() == 2);
        assertEquals("Faces", row(packs, 0).titleView.getText().toString());
        packs.onQueryTextChange("");
        TestServer.runUntil(() -> packs.allStickerPacksListAdapter.getItemCount() == 4);

        row(packs, 0).container.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(StickerPackDetailsActivity.class.getName(), details.getComponent().getClassName());
        // Once the search is cleared, the first row is pack 1, and tapping its row starts the
        // details screen with "1" in the sticker_pack extra.
        assertEquals("1", details.getStringExtra("sticker_pack"));

        row(packs, 0).addButton.performClick();
        Intent add = shadowOf(main).getNextStartedActivity();
        assertEquals("com.whatsapp.intent.action.ENABLE_STICKER_PACK", add.getAction());
        assertEquals("1", add.getStringExtra("sticker_pack_id"));
        // The add intent carries the pack's id, the app's sticker provider authority and the
        // pack's name.
        assertEquals("com.fendenix.emoticonos.stickercontentprovider", add.getStringExtra("sticker_pack_authority"));
        assertEquals("Animals", add.getStringExtra("sticker_pack_name"));

        // The global button of the fourth row starts a VIEW intent.
        row(packs, 3).global.performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
    }

    @Test
    public void thinRowsAreChosenAndSaved() throws Exception {
        StickerPackListFragment packs = MainScreen.page(main, GlobalClass.PACK, StickerPackListFragment.class);
        // Rows start with a 64-wide icon. cambio_vista_fina stores the thin view, and the test
        // waits until the rebound first row's icon is 32 wide.
        assertEquals(64, row(packs, 0).bigcateicon.getLayoutParams().width);
        packs.getView().findViewById(R.id.cambio_vista_fina).performClick();
        assertTrue(DataArchiver.readVistaPack_otros(main));
        TestServer.runUntil(() -> packs.packRecyclerView.findViewHolderForAdapterPosition(0) != null
                && ((StickerPackListItemViewHolder) packs.packRecyclerView.findViewHolderForAdapterPosition(0)).bigcateicon.getLayoutParams().width == 32);
        assertEquals(32, row(packs, 0).bigcateicon.getLayoutParams().width);
    }

    @Test
    public void anOwnPackOfFewerThanThreeStickersIsOnlyWarnedAbout() throws Exception {
        List<Sticker> stickers = new ArrayList<>();
        // Two stickers with null URIs make an own pack of fewer than three stickers. Adding it
        // only shows the labal_warning dialog and starts no activity. The finally block removes
        // the pack even when an assertion fails, since StickerBook's list outlives the test.
        for (int i = 0; i < 2; i++) stickers.add(new Sticker(4000 + i, "own" + i, null, new ArrayList<>(), true, false, 0, false, 0, 0));
        StickerBook.addStickerPackExisting(new StickerPack("two", "", "Two", "me", Uri.parse("android.resource://"
                + main.getPackageName() + "/" + R.drawable.tray_icon_default), "", "", "", "", main, stickers), -1);
        try {
            StickerPackListFragment mine = MainScreen.page(main, GlobalClass.MIS_PACK, StickerPackListFragment.class);
            row(mine, 0).addButton.performClick();
            assertEquals(main.getString(R.string.labal_warning), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.alertTitle)).getText().toString());
            assertNull(shadowOf(main).getNextStartedActivity());
        } finally {
            StickerBook.getAllStickerPacks().removeIf(StickerPack::getMia);
        }
    }

    @Test
    public void withNoOwnPacksMyPacksShowsTheEmptyViewAndItsHelpButton() throws Exception {
        StickerPackListFragment mine = MainScreen.page(main, GlobalClass.MIS_PACK, StickerPackListFragment.class);
        assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.emptyLayout).getVisibility());
        // With no own packs, the empty layout shows, and its help button moves the pager to the
        // new-stickers page.
        mine.ayuda_no_pack.performClick();
        assertEquals(GlobalClass.NEW, main.viewPager.getCurrentItem());
    }
}
