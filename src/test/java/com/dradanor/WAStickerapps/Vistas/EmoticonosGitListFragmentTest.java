/*
 * Drives the GIF page of the main screen: the sort buttons, the column count, search, and the
 * favourite, share and vote buttons of a cell. gif(id) looks up the GIF in GlobalClass's shared
 * list each time it is called, so after a re-fetch it returns the updated object. The vote check
 * needs the stub server to count the vote and return the new total.
 */
package com.dradanor.WAStickerapps.Vistas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.MainScreen;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.TestServer;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmoticonosGitListFragmentTest {

    /**
     * getpos_id_gif gives the index in GlobalClass's GIF list of the entry with this id, and that
     * index is used to read the list.
     */
    private static EmoticonosGif gif(int id) {
        return GlobalClass.getEmoticonosGif().get(GlobalClass.getpos_id_gif(id));
    }

    @Test
    public void gifGridSortsByItsOwnCodesSearchesAndLimitsColumns() throws Exception {
        MainActivity main = MainScreen.start();
        EmoticonosGitListFragment gifs = MainScreen.page(main, GlobalClass.GIF, EmoticonosGitListFragment.class);
        View menu = gifs.getView();
        // With the stub data, this button stores the favourites-decreasing order, and the GIF with
        // id 2 comes first.
        menu.findViewById(R.id.ic_info_white).performClick();
        assertEquals(GlobalClass.ORDEN_FAVORITOS_DECRECIENTE, DataArchiver.readOrden_gif(main));
        assertEquals(2, gifs.emoticonosGifPreviewAdapter.getStickerFiltred().get(0).getId());
        // ic_orden switches to insertion-decreasing order, so the last inserted GIF, id 5, comes
        // first.
        menu.findViewById(R.id.ic_orden).performClick();
        assertEquals(GlobalClass.ORDEN_INSERCION_DECRECIENTE, DataArchiver.readOrden_gif(main));
        assertEquals(5, gifs.emoticonosGifPreviewAdapter.getStickerFiltred().get(0).getId());

        // The clicks cannot go past five columns: the stored count stays 5 and the latest dialog
        // shows the max-columns message.
        for (int i = 3; i <= 5; i++) menu.findViewById(R.id.ic_menos).performClick();
        assertEquals(5, DataArchiver.readVistaGif(main));
        assertEquals(main.getString(R.string.max_columnas), ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.pack_nuevo)).getText().toString());

        // The search does not finish within this call, so runUntil waits for the single match.
        // runUntil does not fail on timeout, so the assertion that follows reports a wrong count.
        gifs.onQueryTextChange("wave");
        TestServer.runUntil(() -> gifs.emoticonosGifPreviewAdapter.getItemCount() == 1);
        assertEquals(1, gifs.emoticonosGifPreviewAdapter.getItemCount());
    }

    @Test
    public void aGifIsMadeFavouriteSharedAndVoted() throws Exception {
        MainActivity main = MainScreen.start();
        EmoticonosGitListFragment gifs = MainScreen.page(main, GlobalClass.GIF, EmoticonosGitListFragment.class);
        StickerPreviewAdapter.ViewHolder cell = (StickerPreviewAdapter.ViewHolder) MainScreen.row(gifs.recyclerView, 0);
        int id = gifs.emoticonosGifPreviewAdapter.getStickerFiltred().get(0).getId();
        int votos = gif(id).getVotos();

        // The favourite is saved through AppDataFavoritos under the GIF's id.
        cell.favorito.performClick();
        assertTrue(AppDataFavoritos.isGifsFavorito(main, id));

        cell.compartir.performClick();
        assertEquals("image/*", MainScreen.started(main, Intent.ACTION_SEND).getType());

        cell.votar.performClick();
        // The half second of real time lets the vote reach the server. The assertion right after
        // the fetch relies on fetchEmoticonosGif having replaced GlobalClass's list before it
        // returns.
        Thread.sleep(500);
        Api.fetchEmoticonosGif(main);
        assertEquals(votos + 1, gif(id).getVotos());
    }
}
