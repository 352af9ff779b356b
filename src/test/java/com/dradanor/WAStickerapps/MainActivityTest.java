/*
 * Robolectric tests of the main screen. They cover the drawer items that move the pager, open the
 * info screen or finish the activity, and the back key closing an open drawer before anything
 * else. They also check the six tabs filled from the stub server, and that the loading views hide
 * when the server is down or answers with an error. setUp starts the screen with the server's
 * data, and the load tests start it again under their own conditions.
 */
package com.dradanor.WAStickerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.Menu;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Vistas.InfoActivity;
import com.google.android.material.navigation.NavigationView;
import com.dradanor.WAStickerapps.Vistas.EmoticonosGitListFragment;
import com.dradanor.WAStickerapps.Vistas.StickeListFragment;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        main = MainScreen.start();
    }

    private <T extends Fragment> T page(int position, Class<T> type) throws Exception {
        return MainScreen.page(main, position, type);
    }

    private static List<Integer> ids(List<Sticker> stickers) {
        List<Integer> ids = new ArrayList<>();
        for (Sticker sticker : stickers) ids.add(sticker.getId());
        return ids;
    }

    @Test
    public void drawerItemsSelectTabsOpenInfoAndExitAndBackClosesTheDrawerFirst() {
        Menu menu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        // Pairs of a menu item id and the pager position it must select; the last one returns to
        // position 0.
        int[][] tabs = {{R.id.menu_10, 3}, {R.id.menu_3, 1}, {R.id.menu_6, 2}, {R.id.menu_4, 4}, {R.id.menu_9, 5}, {R.id.menu_5, 0}};
        for (int[] tab : tabs) {
            menu.performIdentifierAction(tab[0], 0);
            assertEquals(tab[1], main.viewPager.getCurrentItem());
        }
        menu.performIdentifierAction(R.id.menu_8, 0);
        // menu_8 opens InfoActivity rather than changing tabs.
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before the listener is attached
        // and only the close's state changes are recorded.
        drawer.openDrawer(Gravity.START, false);
        List<Integer> states = new ArrayList<>();
        drawer.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerStateChanged(int state) {
                states.add(state);
            }
        });
        main.onBackPressed();
        // Back only starts closing the drawer, seen as a single change to STATE_SETTLING, and
        // leaves the activity running.
        assertEquals(List.of(DrawerLayout.STATE_SETTLING), states);
        assertFalse(main.isFinishing());

        menu.performIdentifierAction(R.id.menu_7, 0);
        // menu_7 finishes the activity.
        assertTrue(main.isFinishing());
    }

    @Test
    public void withTheServerDownTheSavedDataIsShownAndTheLoadsEnd() throws Exception {
        // A new process: the lists in memory are gone, what the last load saved is not.
        GlobalClass.getStickers().clear();
        GlobalClass.getEmoticonosGif().clear();
        StickerBook.getAllStickerPacks().clear();
        // The screen is started again while the stub server is down, so it can only show what was
        // saved.
        TestServer.down(() -> {
            main = MainScreen.start();
            StickerPackListFragment packs = page(0, StickerPackListFragment.class);
            // The pack list has the same 3 + 1 items as when the server is up.
            assertEquals(3 + 1, packs.allStickerPacksListAdapter.getItemCount());
            // Waits for the failed load to hide the loading view instead of checking at once.
            TestServer.runUntil(() -> packs.mLoadingView.getVisibility() == View.GONE);
            assertEquals(View.GONE, packs.mLoadingView.getVisibility());
            StickeListFragment nuevos = page(1, StickeListFragment.class);
            assertEquals(10, nuevos.stickerPreviewAdapter.getItemCount());
            assertEquals(View.GONE, nuevos.mLoadingView.getVisibility());
            // The GIF page still shows the five saved GIFs.
            assertEquals(5, page(3, EmoticonosGitListFragment.class).emoticonosGifPreviewAdapter.getItemCount());
        });
    }

    @Test
    public void anErrorAnswerOfTheServerEndsTheLoadsToo() throws Exception {
        // Starts the stub server only to learn its port, then binds a server answering 500 on that
        // port while the stub is down.
        int port = URI.create(TestServer.start()).getPort();
        TestServer.down(() -> {
            HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            failing.createContext("/", exchange -> {
                // Length -1 sends the 500 with no body.
                exchange.sendResponseHeaders(500, -1);
                exchange.close();
            });
            failing.start();
            try {
                main = MainScreen.start();
                StickeListFragment nuevos = page(1, StickeListFragment.class);
                TestServer.runUntil(() -> nuevos.mLoadingView.getVisibility() == View.GONE);
                assertEquals(View.GONE, nuevos.mLoadingView.getVisibility());
            } finally {
                // Stopped in finally so the port is freed even when an assertion fails.
                failing.stop(0);
            }
        });
    }

    @Test
    public void sixTabsFilledFromTheServer() throws Exception {
        assertEquals(6, main.tabLayout.getTabCount());
        // Tab 0 uses the menu_5 string, and tab 3 is labelled GIF.
        assertEquals(main.getString(R.string.menu_5), main.tabLayout.getTabAt(0).getText());
        assertEquals("GIF", main.tabLayout.getTabAt(3).getText());

        StickerPackListFragment packs = page(0, StickerPackListFragment.class);
        assertEquals(3 + 1, packs.allStickerPacksListAdapter.getItemCount());

        // Page 1 lists the server's stickers by descending id; page 2 holds the same ten ids in
        // the order the stub data gives.
        assertEquals(List.of(10, 9, 8, 7, 6, 5, 4, 3, 2, 1), ids(page(1, StickeListFragment.class).stickerPreviewAdapter.getStickerFiltred()));
        assertEquals(List.of(8, 5, 2, 7, 10, 1, 6, 4, 9, 3), ids(page(2, StickeListFragment.class).stickerPreviewAdapter.getStickerFiltred()));
        assertEquals(5, page(3, EmoticonosGitListFragment.class).emoticonosGifPreviewAdapter.getItemCount());
    }
}
