/*
 * Tests the sticker grids of the main screen (new, top and favourites), the selection bar and the
 * help guide. setUp starts a fresh main screen for each test. lastMessage() reads the pack_nuevo
 * button text of the newest dialog, where the grids show their limit messages. columns() reads the
 * span count the grid is actually laid out with, not the stored value. Selection and help progress
 * are read back through GlobalClass and DataArchiver, which the fragments and the activity share.
 */
package com.dradanor.WAStickerapps.Vistas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.recyclerview.widget.GridLayoutManager;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.MainScreen;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.TestServer;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StickeListFragmentTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = MainScreen.start();
    }

    private static String lastMessage() {
        return ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.pack_nuevo)).getText().toString();
    }

    /**
     * The span count is the number of columns on screen, which can differ from what DataArchiver
     * has stored.
     */
    private static int columns(StickeListFragment grid) {
        return ((GridLayoutManager) grid.recyclerView.getLayoutManager()).getSpanCount();
    }

    @Test
    public void newGridSortsSearchesAndKeepsItsColumnsWithinOneToFive() throws Exception {
        StickeListFragment nuevos = MainScreen.page(main, GlobalClass.NEW, StickeListFragment.class);
        View menu = nuevos.getView();
        // One click on ic_orden stores insertion-increasing order for the new grid, so id 1 comes
        // first.
        menu.findViewById(R.id.ic_orden).performClick();
        assertEquals(GlobalClass.ORDEN_INSERCION_CRECIENTE, DataArchiver.readOrden_stickers_new(main));
        assertEquals(1, nuevos.stickerPreviewAdapter.getStickerFiltred().get(0).getId());

        // Two ic_menos clicks bring the grid to 5 columns. The first item is still id 1, so
        // changing the column count keeps the chosen order.
        for (int i = 3; i < 5; i++) menu.findViewById(R.id.ic_menos).performClick();
        assertEquals(5, columns(nuevos));
        assertEquals(1, nuevos.stickerPreviewAdapter.getStickerFiltred().get(0).getId());
        // A sixth column is refused, and the latest dialog shows the max-columns message.
        menu.findViewById(R.id.ic_menos).performClick();
        assertEquals(main.getString(R.string.max_columnas), lastMessage());
        // Four ic_mas clicks take the count from 5 down to 1. A fifth click asks for 0 and is
        // refused with the minimum message, so the count stays within 1 to 5.
        for (int i = 5; i > 1; i--) menu.findViewById(R.id.ic_mas).performClick();
        assertEquals(1, DataArchiver.readVistaStickers_new(main));
        menu.findViewById(R.id.ic_mas).performClick();
        assertEquals(main.getString(R.string.minimo_columnas), lastMessage());

        // With the stub data, "heart" matches three stickers. The match is counted only after
        // runUntil lets the search finish.
        nuevos.onQueryTextChange("heart");
        TestServer.runUntil(() -> nuevos.stickerPreviewAdapter.getItemCount() == 3);
        assertEquals(3, nuevos.stickerPreviewAdapter.getItemCount());
    }

    @Test
    public void tappedStickersAreSelectedUntilDeselectAll() throws Exception {
        StickeListFragment top = MainScreen.page(main, GlobalClass.TOP, StickeListFragment.class);
        // Tapping two cells selects them: the selection bar shows, its text is the label followed
        // by 2, and the create-pack button becomes visible.
        MainScreen.row(top.recyclerView, 0).itemView.performClick();
        MainScreen.row(top.recyclerView, 1).itemView.performClick();
        assertEquals(View.VISIBLE, main.barra_select.getVisibility());
        assertEquals(main.getString(R.string.selecionados) + 2, main.texto_seleccionado.getText().toString());
        assertEquals(View.VISIBLE, main.fabCreatePack.getVisibility());

        main.deseccionar_todo.performClick();
        assertEquals(View.GONE, main.barra_select.getVisibility());
        // numeroSeleccionados reads the count GlobalClass keeps across all grids, so deselecting
        // from the activity's bar clears every grid's selection.
        assertEquals(0, GlobalClass.numeroSeleccionados());
    }

    @Test
    public void aStickerIsMadeFavouriteSharedAndVoted() throws Exception {
        StickeListFragment nuevos = MainScreen.page(main, GlobalClass.NEW, StickeListFragment.class);
        StickerPreviewAdapter.ViewHolder cell = (StickerPreviewAdapter.ViewHolder) MainScreen.row(nuevos.recyclerView, 0);
        int id = nuevos.stickerPreviewAdapter.getStickerFiltred().get(0).getId();
        int votos = GlobalClass.getStickerId(id).getVotos();

        cell.favorito.performClick();
        // The favourites page shows the ListFavoritos container and, inside it, a sticker list
        // whose first entry is the sticker just marked. The gifs button then swaps that inner list
        // for the GIF list.
        assertTrue(AppDataFavoritos.isStickersFavorito(main, id));
        ListFavoritos favoritos = MainScreen.page(main, GlobalClass.FAVORITOS, ListFavoritos.class);
        StickeListFragment favoritas = MainScreen.page(main, GlobalClass.FAVORITOS, StickeListFragment.class);
        assertEquals(id, favoritas.stickerPreviewAdapter.getStickerFiltred().get(0).getId());
        favoritos.getView().findViewById(R.id.gifs).performClick();
        MainScreen.page(main, GlobalClass.FAVORITOS, EmoticonosGitListFragment.class);

        cell.compartir.performClick();
        Intent share = MainScreen.started(main, Intent.ACTION_SEND);
        // The shared file's URI uses the app's own file provider authority.
        assertEquals("com.fendenix.emoticonos.provider", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());

        cell.votar.performClick();
        // Half a second of real time lets the vote reach the server. refreshListView(false)
        // reloads the stickers, and the test waits for MainActivity.sticker before reading the new
        // total.
        Thread.sleep(500);
        main.refreshListView(false);
        TestServer.runUntil(() -> MainActivity.sticker);
        assertEquals(votos + 1, GlobalClass.getStickerId(id).getVotos());
    }

    @Test
    public void theFavouritesPageKeepsOneListAndItsMenuWaitsEndWhenItIsLeft() throws Exception {
        ListFavoritos favoritos = MainScreen.page(main, GlobalClass.FAVORITOS, ListFavoritos.class);
        StickeListFragment stickers = MainScreen.page(main, GlobalClass.FAVORITOS, StickeListFragment.class);
        favoritos.getView().findViewById(R.id.gifs).performClick();
        EmoticonosGitListFragment gifs = MainScreen.page(main, GlobalClass.FAVORITOS, EmoticonosGitListFragment.class);
        // With no favourites the menus are hidden and never get a height.
        assertEquals(View.GONE, gifs.getView().findViewById(R.id.menu_new).getVisibility());
        MainScreen.page(main, GlobalClass.PACK, StickerPackListFragment.class);
        // After the favourites page is left for the packs page, the threads of both lists must all
        // end. If they are still running after 20 s, the assertion below fails.
        TestServer.runUntil(() -> MainScreen.threadsOf(stickers) + MainScreen.threadsOf(gifs) == 0);
        assertEquals(0, MainScreen.threadsOf(stickers) + MainScreen.threadsOf(gifs));

        favoritos = MainScreen.page(main, GlobalClass.FAVORITOS, ListFavoritos.class);
        // Coming back shows a single child fragment, so switching between stickers and GIFs
        // replaces the inner list rather than stacking another one.
        assertEquals(1, favoritos.getChildFragmentManager().getFragments().size());
    }

    @Test
    public void helpShowsHintsThenTheGuideAroundTheCreatePackButton() throws Exception {
        StickeListFragment nuevos = MainScreen.page(main, GlobalClass.NEW, StickeListFragment.class);
        // ic_information stores help step 0. The hint on each cell (ayuda) appears only after
        // posted work runs, so the test waits for it.
        nuevos.getView().findViewById(R.id.ic_information).performClick();
        assertEquals(0, DataArchiver.readHelp(main));
        StickerPreviewAdapter.ViewHolder first = (StickerPreviewAdapter.ViewHolder) MainScreen.row(nuevos.recyclerView, 0);
        TestServer.runUntil(() -> first.ayuda.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, first.ayuda.getVisibility());

        // The help steps go 0, 1, 2: tapping a cell moves to 1 and shows the guide around the
        // create-pack button. next_btn moves to 2, removes the guide and opens the create-pack
        // dialog with its pack_name field.
        first.itemView.performClick();
        assertEquals(1, DataArchiver.readHelp(main));
        main.findViewById(R.id.next_btn).performClick();
        assertEquals(2, DataArchiver.readHelp(main));
        assertNull(main.findViewById(R.id.next_btn));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.pack_name));

        // Storing step 1 and calling help_fab directly shows the guide again. Skipping it stores
        // -1 and removes the guide.
        DataArchiver.writeHelp(1, main);
        new GlobalClass(main).help_fab();
        main.findViewById(R.id.skip_btn).performClick();
        assertEquals(-1, DataArchiver.readHelp(main));
        assertNull(main.findViewById(R.id.skip_btn));
    }
}
