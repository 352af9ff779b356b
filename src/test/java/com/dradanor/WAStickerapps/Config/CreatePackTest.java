/*
 * Robolectric tests of building a pack from selected stickers. They cover the create button
 * showing either a naming dialog or the limit message, and a named pack getting the default
 * publisher and tray icon, then opening, being served to WhatsApp through StickerPackLoader and
 * being shared as a zip. They also check that stickers added to an existing pack stop at thirty.
 * Each test starts the main screen against the stub server, and tearDown undoes what the test
 * changed in the static lists.
 */
package com.dradanor.WAStickerapps.Config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.MainScreen;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListItemViewHolder;
import com.dradanor.WAStickerapps.StickerPack.StickerPackLoader;
import com.dradanor.WAStickerapps.TestServer;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreatePackTest {

    private MainActivity main;
    /**
     * Stickers that select added beyond the loaded ones, kept so tearDown removes exactly these.
     */
    private final List<Sticker> extra = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        main = MainScreen.start();
    }

    /** The app's lists live as long as its process: what a test added goes. */
    @After
    public void tearDown() {
        GlobalClass.getStickers().removeAll(extra);
        for (Sticker sticker : GlobalClass.getStickers()) sticker.setSeleccionado(false);
        // Drops every pack for which getMia returns true.
        StickerBook.getAllStickerPacks().removeIf(StickerPack::getMia);
    }

    private void select(int count) {
        for (int i = 0; i < count; i++) {
            // When the loaded list is shorter than count it is padded, e.g. select(31) on n loaded
            // stickers adds 31 - n stickers with ids from 1000 + n up.
            if (i >= GlobalClass.getStickers().size()) {
                Sticker sticker = new Sticker(1000 + i, "extra.png", null, new ArrayList<>(), false, false, 0, false, 0, 0);
                extra.add(sticker);
                GlobalClass.getStickers().add(sticker);
            }
            GlobalClass.getStickers().get(i).setSeleccionado(true);
        }
    }

    private static String lastMessage() {
        // Reads the text of the pack_nuevo button in the latest dialog, which is where the limit
        // message shows.
        return ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.pack_nuevo)).getText().toString();
    }

    private String openedPack() {
        // Identifier passed as the sticker_pack extra of the next activity the main screen
        // started.
        return shadowOf(main).getNextStartedActivity().getStringExtra("sticker_pack");
    }

    @Test
    public void theSelectionDecidesTheDialog() {
        // With nothing selected, the button opens the dialog that has a pack_name field.
        main.findViewById(R.id.boton_create_pack).performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pack_name));

        // With 31 selected, the same button shows max_stickers instead.
        select(31);
        main.findViewById(R.id.boton_create_pack).performClick();
        assertEquals(main.getString(R.string.max_stickers), lastMessage());
    }

    @Test
    public void aNewPackNeedsANameAndGetsTheDefaultPublisherAndTrayIcon() throws Exception {
        select(2);
        new GlobalClass(main).createPack();
        Dialog crear = ShadowDialog.getLatestDialog();
        EditText name = crear.findViewById(R.id.pack_name);
        // Accepting with an empty name puts campos on the field as its error.
        crear.findViewById(R.id.aceptar).performClick();
        assertEquals(main.getString(R.string.campos), name.getError().toString());

        name.setText("Mine");
        crear.findViewById(R.id.aceptar).performClick();
        // The first own pack is taken as the new one, and the intent started next must open it by
        // identifier.
        StickerPack pack = StickerBook.getMioStickerPack(true).get(0);
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(pack.identifier, opened.getStringExtra("sticker_pack"));
        assertEquals(main.getString(R.string.labal_dradanor), pack.publisher);
        assertEquals(2, pack.getActualStickers().size());
        // The tray icon is a real file whose name is the pack's tray_image_file.
        assertTrue(new File(pack.trayImageUri).isFile());
        assertEquals(pack.tray_image_file, new File(pack.trayImageUri).getName());
        // Creating the pack ends selection mode.
        assertFalse(GlobalClass.getEstadoselect());
        // Round-trips the pack through a Parcel so the tray image URI is checked across
        // writeToParcel and CREATOR.
        Parcel parcel = Parcel.obtain();
        pack.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(pack.getTrayImageUri(), StickerPack.CREATOR.createFromParcel(parcel).getTrayImageUri());
        // The app runs on while the pager passes the pages that the new pack moved it over.
        long until = System.currentTimeMillis() + 1500;
        TestServer.runUntil(() -> System.currentTimeMillis() > until);

        // WhatsApp reads the own pack whole: its stickers are the server's files, its tray the converted one.
        List<String> files = new ArrayList<>(List.of(pack.tray_image_file));
        // Each sticker must come back from the provider byte for byte as the stub server's file,
        // while files gathers the names, tray first, to compare with the zip.
        for (Sticker sticker : pack.getActualStickers()) {
            files.add(sticker.getImageFileName());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/files/stickers", sticker.getImageFileName())),
                    StickerPackLoader.fetchStickerAsset(pack.identifier, sticker.getImageFileName(), main.getContentResolver()));
        }
        assertArrayEquals(Files.readAllBytes(Paths.get(pack.trayImageUri)), StickerPackLoader.fetchStickerAsset(pack.identifier, pack.tray_image_file, main.getContentResolver()));
        // Index 3 follows the three packs the stub server serves.
        StickerPack read = StickerPackLoader.fetchStickerPacks(main, true).get(3);
        assertEquals(pack.identifier, read.identifier);
        assertEquals(2, read.getStickers().size());
        // The shared zip must hold exactly the tray and the sticker files, in that order.
        assertEquals(files, MainScreen.sharePack(Robolectric.buildActivity(StickerPackDetailsActivity.class, opened).setup().get()));
    }

    @Test
    public void stickersAreAddedToAnExistingPackUpToThirty() {
        List<Sticker> stickers = new ArrayList<>();
        // 29 own stickers leave room for one more, so two selected overflow and one fits.
        for (int i = 0; i < 29; i++) stickers.add(new Sticker(2000 + i, "own.png", null, new ArrayList<>(), true, false, 0, false, 0, 0));
        StickerBook.addStickerPackExisting(new StickerPack("own", "", "Own", "me",
                Uri.parse("android.resource://" + main.getPackageName() + "/" + R.drawable.tray_icon_default), "", "", "", "", main, stickers), -1);
        select(2);
        new GlobalClass(main).createPack();
        ShadowDialog.getLatestDialog().findViewById(R.id.pack_existente).performClick();
        RecyclerView list = ShadowDialog.getLatestDialog().findViewById(R.id.sticker_pack_list);
        // Measured and laid out by hand at 400 by 400 so the first row gets a view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 400);
        StickerPackListItemViewHolder holder = (StickerPackListItemViewHolder) list.findViewHolderForAdapterPosition(0);
        View row = holder.container;
        row.performClick();
        // 29 + 2 would pass thirty, so the tap shows the limit message.
        assertEquals(main.getString(R.string.max_stickers), lastMessage());

        // Deselecting the second sticker leaves one selected, which fits.
        GlobalClass.getStickers().get(1).setSeleccionado(false);
        // The list binds the row again, as when it scrolls back: the marks of the limit go.
        list.getAdapter().bindViewHolder(holder, 0);
        // xroja is the mark that the refused tap left on the row; rebinding must hide it.
        assertEquals(View.GONE, holder.xroja.getVisibility());
        row.performClick();
        // 29 + 1 = 30 stickers, the pack opens in details, and the saved JSON holds 30 at index 3.
        assertEquals(30, StickerBook.getStickerPackById("own").getActualStickers().size());
        assertEquals("own", openedPack());
        assertEquals(30, DataArchiver.readStickerBookJSON(main).get(3).getActualStickers().size());
    }
}
