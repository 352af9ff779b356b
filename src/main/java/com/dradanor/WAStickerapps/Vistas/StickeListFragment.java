/*
 * Shows a grid of stickers: either the favourites set or the full set, in one of two sort modes.
 * The page also has a slide-away action menu, search and controls for the number of columns.
 * newInstance stores the two flags as arguments and onCreate reads them back. onViewCreated wires
 * the grid, builds the menu through pinta_menu, draws the list and starts a worker that rebuilds
 * it until MainActivity's sticker flag turns true. showStickerPackList switches between the empty
 * and list layouts and rebuilds the adapter using a column count chosen by the two flags. The menu
 * buttons all go through menu, which saves sort and column changes and then refreshes or rebuilds
 * the grid.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dradanor.WAStickerapps.ClassAbstract.AddStickerPackFragment;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Interface.SerchingInterface;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.Model.DialogoCarga;
import com.dradanor.WAStickerapps.Model.MyOnItemTouchListener;
import com.dradanor.WAStickerapps.Model.MyOnItemTouchListener_menu;
import com.dradanor.WAStickerapps.Model.MyOnScrollListener;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.Utils.LoadingView;
import com.dradanor.mipublicidad.MiPublicidad;

/**
 * Acts as the query listener of its own SearchView and also takes search text pushed from outside
 * through SerchingQueryText; both paths filter the same adapter.
 */
public class StickeListFragment extends AddStickerPackFragment implements SearchView.OnQueryTextListener, SerchingInterface {

    public LoadingView mLoadingView;
    /**
     * Replaced by a new instance each time showStickerPackList rebuilds, so other objects should
     * read this field again rather than keep an old reference.
     */
    public StickerPreviewAdapter stickerPreviewAdapter;
    private LinearLayout emptyLayout;
    private RelativeLayout listLayout, menu_new;
    public RecyclerView recyclerView;
    /**
     * True for the favourites page; together with orden it selects which saved column count and
     * sort preference apply.
     */
    public Boolean mfavoritos;
    private ImageButton boton_esconder_menu;
    /**
     * orden starts true but onCreate always overwrites it from the arguments; true selects the
     * "new" preferences and insertion-order sorting, false the "top" preferences and
     * favourites-order sorting.
     */
    private boolean moverse = false, orden = true;

    /**
     * Adapter position restored after each rebuild; only the column-removal action updates it, so
     * a rebuild from any other path returns to the last stored value, 0 at first.
     */
    private int lastFirstVisiblePosition = 0;

    /**
     * The only way the shown code passes the two flags; onCreate reads them with getArguments(),
     * so creating the fragment with its constructor alone leaves no arguments to read.
     */
    public static StickeListFragment newInstance(boolean favoritos, boolean orden) {
        StickeListFragment fragment = new StickeListFragment();
        Bundle args = new Bundle(2);
        args.putBoolean("FAVORITOS", favoritos);
        args.putBoolean("ORDEN", orden);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mfavoritos = getArguments().getBoolean("FAVORITOS");
        orden = getArguments().getBoolean("ORDEN");
    }

    public void cargar() {
        // The loading dialog is tied to the layout's loading_view, so this must run after the view
        // exists; onViewCreated calls it last.
        final DialogoCarga carga = new DialogoCarga(getActivity(), getView().findViewById(R.id.loading_view));
        carga.cargar();


        new Thread(new Runnable() {
            public void run() {


                // While MainActivity's sticker flag is false, the list is rebuilt every 2 seconds.
                // If the flag is already true, the loop never runs and only the loading view is
                // ended.
                while (!MainActivity.sticker) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The fragment can be detached while the worker sleeps, so each rebuild is
                    // posted only while an activity is still attached; reload true forces a new
                    // adapter each round.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showStickerPackList(true);
                            }
                        });
                    }

                }

                // Runs on the worker thread once the flag is true, after the last posted rebuild
                // has been queued.
                carga.fin();


            }
        }).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.vista_todos_los_stikerts, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The view references below are taken in an order that pinta_menu depends on: recyclerView
        // and menu_new must be set before it builds listeners that hold them.
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.sticker_list);
        mLoadingView = view.findViewById(R.id.loading_view);
        // This item touch listener gets the fragment itself, so it can reach the fragment's public
        // fields such as the adapter and the recycler.
        recyclerView.addOnItemTouchListener(
                new MyOnItemTouchListener(this));

        emptyLayout = getView().findViewById(R.id.emptyLayout);
        listLayout = getView().findViewById(R.id.listLayout);
        menu_new = view.findViewById(R.id.menu_new);
        pinta_menu(view);

        // First call with reload false; the adapter is still null at this point, so the full build
        // branch runs anyway.
        showStickerPackList(false);
        cargar();
    }

    @Override
    public void onResume() {
        super.onResume();
        new Thread(new Runnable() {
            public void run() {


                // menu_new reports height 0 until it has been laid out, so this worker polls every
                // 100 ms before using the height to place the menu and pad the list. A hidden menu
                // never gets one: the poll ends when the page is no longer resumed.
                while (menu_new.getHeight() == 0) {
                    // Exits quietly if the page pauses first, so no menu placement is applied for
                    // a page that is no longer resumed.
                    if (!isResumed()) return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }

                if (getActivity() != null) {
                    // Placement changes views, so it is posted to the UI thread after the poll.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {


                            // The saved Y is the menu's last position; 0 means it sits at the top,
                            // shown, and any other value means it was moved away.
                            int newY = DataArchiver.readPosicionMenu(menu_new.getContext());
                            menu_new.animate().y(newY).setDuration(0).start();

                            // Moved-away case: the list is padded only by the toggle button's
                            // height plus 15 px and, if already scrolled past the first row, is
                            // scrolled down by one menu height so the visible rows do not jump.
                            if (newY != 0) {
                                int desplazar = -menu_new.getHeight();
                                int firstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                                if (firstVisiblePosition > 0) {
                                    recyclerView.smoothScrollBy(0, -desplazar);

                                }
                                recyclerView.setPadding(0, boton_esconder_menu.getHeight() + 15, 0, 0);
                                boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_abajo);
                            } else {
                                Log.e("--->", "1- " + menu_new.getHeight());
                                // Shown case: padding equals the menu height so the first row
                                // starts below it, and the scroll of minus that height pulls the
                                // list back to reveal the top.
                                recyclerView.setPadding(0, menu_new.getHeight(), 0, 0);
                                recyclerView.smoothScrollBy(0, -menu_new.getHeight());
                                boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_arriba);

                            }


                            DisplayMetrics metrics = new DisplayMetrics();
                            if (getActivity() != null) {
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            }


                        }
                    });
                }
            }
        }).start();

        // Runs straight away on the UI thread, without waiting for the placement worker; reload
        // true rebuilds the adapter, so column changes saved elsewhere take effect on return.
        showStickerPackList(true);


    }

    @Override
    public void onPause() {
        super.onPause();

        moverse = false;
    }

    @Override
    public void showStickerPackList() {
        // The interface version from the base class only logs; the real work is in the private
        // overload that takes a reload flag.
        Log.v(StickeListFragment.class.getSimpleName(), "not implemented");
    }

    /**
     * With reload false and an adapter present, only the data is refreshed; otherwise a new layout
     * manager and adapter are built, which is how a changed column count takes effect.
     */
    private void showStickerPackList(boolean reload) {

        // The cargar worker can post calls after the view is gone, so without a view nothing is
        // touched.
        if (getView() == null) {
            return;
        }


        // Favourites count their own items through GlobalClass.getNumberfavoritos, while the full
        // set uses the size of the shared sticker list; a count of 0 swaps in the empty layout and
        // hides the menu.
        if (mfavoritos) {
            if (GlobalClass.getNumberfavoritos(getContext()) == 0) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                menu_new.setVisibility(View.GONE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                menu_new.setVisibility(View.VISIBLE);
            }

        } else {
            if (GlobalClass.getStickers().size() == 0) {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                menu_new.setVisibility(View.GONE);
            } else {
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                menu_new.setVisibility(View.VISIBLE);
            }


        }


        if (stickerPreviewAdapter != null && !reload) {
            stickerPreviewAdapter.notifyDataSetChanged();
        } else {

            // Column count comes from one of three saved preferences: favourites use the "mios"
            // value and the other pages use "new" or "top" depending on orden.
            LinearLayoutManager layoutManager;
            if (mfavoritos) {
                layoutManager = new GridLayoutManager(getContext(), DataArchiver.readVistaStickers_mios(getContext()));
            } else {
                if (orden) {
                    layoutManager = new GridLayoutManager(getContext(), DataArchiver.readVistaStickers_new(getContext()));
                } else {
                    layoutManager = new GridLayoutManager(getContext(), DataArchiver.readVistaStickers_top(getContext()));
                }

            }
            recyclerView.setLayoutManager(layoutManager);
            // A cell's side is 80% of the screen width split by the same column count; for
            // example, a width of 1080 px with 3 columns gives (int)(864.0) / 3 = 288 px.
            int cellSize;
            if (mfavoritos) {
                cellSize = (int) (getContext().getResources().getDisplayMetrics().widthPixels * (80.0f / 100)) / DataArchiver.readVistaStickers_mios(getContext());
            } else {
                if (orden) {
                    cellSize = (int) (getContext().getResources().getDisplayMetrics().widthPixels * (80.0f / 100)) / DataArchiver.readVistaStickers_new(getContext());
                } else {
                    cellSize = (int) (getContext().getResources().getDisplayMetrics().widthPixels * (80.0f / 100)) / DataArchiver.readVistaStickers_top(getContext());
                }

            }

            // The adapter receives the same flags as the fragment, so it can choose its own data
            // and ordering.
            stickerPreviewAdapter = new StickerPreviewAdapter(getLayoutInflater(), R.drawable.sticker_error, cellSize, getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding2), getActivity(), mfavoritos, orden);
            recyclerView.setAdapter(stickerPreviewAdapter);
            // Restores the position saved by the column-removal action so the user stays near the
            // same stickers after the grid changes size.
            recyclerView.getLayoutManager().scrollToPosition(lastFirstVisiblePosition);

        }


    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves the submit to the SearchView; filtering already happens on every
        // change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter may not be built yet when text first arrives, so filtering is skipped until
        // it exists.
        if (stickerPreviewAdapter != null) {

            stickerPreviewAdapter.getFilter().filter(newText);
        }

        return false;
    }


    @Override
    public void SerchingQueryText(String newText) {
        // Same filtering as onQueryTextChange, but any exception is dropped, so a call before the
        // adapter exists does nothing.
        try {
            stickerPreviewAdapter.getFilter().filter(newText);
        } catch (Exception ex) {

        }

    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);

        // Each time the page becomes visible, its filter is reset with an empty query so it shows
        // the full list again.
        if (visible) {
            try {
                if (stickerPreviewAdapter != null) {
                    stickerPreviewAdapter.getFilter().filter("");
                }
            } catch (Exception e) {

            }
        }

    }

    public void ayuda(Context context) {

        // Clears the selected state on every sticker in the shared list, then turns off the global
        // selection mode so no stale selection survives.
        for (int i = 0; i < GlobalClass.getStickers().size(); i++) {

            if (GlobalClass.getStickers().get(i).isSelected()) {
                GlobalClass.getStickers().get(i).setSeleccionado(false);

            }
        }
        GlobalClass.setEstadoselect(false);
        if (getContext() != null) {
            // Casts the context to MainActivity, so this path requires that activity as host; it
            // hides the selection bar when there is one.
            if (((MainActivity) getContext()).barra_select != null) {
                ((MainActivity) getContext()).barra_select.setVisibility(View.GONE);
            }
        }


        // Jumps to the top at once; the smooth scroll at the end then settles at the same place
        // after the adapter refresh.
        recyclerView.scrollToPosition(0);

        // Writes 0 through DataArchiver.writeHelp before refreshing, so the adapter sees the new
        // value when it rebinds.
        DataArchiver.writeHelp(0, context);
        stickerPreviewAdapter.notifyDataSetChanged();

        recyclerView.smoothScrollToPosition(0);

    }


    /**
     * Wires the menu's arrows, its scroll tracking, the action buttons and the search box; it
     * reads getView(), so it must run once the view is attached, as it is from onViewCreated.
     */
    public void pinta_menu(View view) {

        HorizontalScrollView my_menu = view.findViewById(R.id.my_menu);

        DisplayMetrics metrics = new DisplayMetrics();
        if (getActivity() != null) {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        boton_esconder_menu = getView().findViewById(R.id.boton_esconder_menu);


        // The tab bar's height is read once, here, and passed as a fixed number to the touch
        // listener that drags the menu.
        boton_esconder_menu.setOnTouchListener(new MyOnItemTouchListener_menu(menu_new, boton_esconder_menu, recyclerView, getView().findViewById(R.id.my_menu), ((MainActivity) getActivity()).tabLayout.getHeight()));


        final ImageView prev = view.findViewById(R.id.previous);
        final ImageView next = view.findViewById(R.id.next);


        // Each arrow re-shows the opposite one and hides itself when arrowScroll reports that no
        // further move was possible in its direction.
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev.setVisibility(View.VISIBLE);
                boolean attemptToScroll = my_menu.arrowScroll(View.FOCUS_RIGHT);
                if (!attemptToScroll) {
                    next.setVisibility(View.INVISIBLE);
                    // a little hint that the "next" button is now disabled
                }
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next.setVisibility(View.VISIBLE);
                boolean attemptToScroll = my_menu.arrowScroll(View.FOCUS_LEFT);
                if (!attemptToScroll) {
                    prev.setVisibility(View.INVISIBLE);
                    // a little hint that the "prev" button is now disabled
                }
            }
        });

        // The right step is tried first and the left one only if it fails; if neither can move,
        // the row fits the screen and both arrows are hidden. A successful try leaves the row
        // scrolled by that step.
        if (!my_menu.arrowScroll(View.FOCUS_RIGHT) && !my_menu.arrowScroll(View.FOCUS_LEFT)) {
            // no arrows were scrolled so should be no more scrolling possible in either direction
            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        }


        // Live arrow updates during scrolling need View.OnScrollChangeListener, which the platform
        // offers from API 23; on older versions only the click handlers change the arrows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            my_menu.setOnScrollChangeListener(new View.OnScrollChangeListener() {

                @Override
                public void onScrollChange(View v, int scrollX, int scrollY,
                                           int oldScrollX, int oldScrollY) {

                    View view = my_menu.getChildAt(my_menu.getChildCount() - 1);
                    // diff is the part of the last child still past the right edge; for example, a
                    // right edge of 1200, a width of 800 and a scroll of 400 give 0, so next is
                    // hidden.
                    int diff = (view.getRight() - (my_menu.getWidth() + my_menu.getScrollX()));
                    if (diff <= 0) {
                        next.setVisibility(View.INVISIBLE);
                    } else {
                        next.setVisibility(View.VISIBLE);
                    }
                    // A scroll offset of 0 means the left end is showing, so prev is hidden.
                    if (my_menu.getScrollX() == 0) {
                        prev.setVisibility(View.INVISIBLE);
                    } else {
                        prev.setVisibility(View.VISIBLE);
                    }
                }
            });
        }


        final SearchView menuSearch = view.findViewById(R.id.ic_menu_search);

        // The scroll listener gets the menu and the search view, the same view that is set up
        // below as searchView.
        recyclerView.addOnScrollListener(new MyOnScrollListener(this, menu_new, menuSearch));

        // Repeats the emptiness check from showStickerPackList so the menu's visibility is correct
        // before the first list build.
        if (mfavoritos) {
            if (GlobalClass.getNumberfavoritos(getContext()) == 0) {
                menu_new.setVisibility(View.GONE);
            } else {
                menu_new.setVisibility(View.VISIBLE);
            }

        } else {
            if (GlobalClass.getStickers().size() == 0) {
                menu_new.setVisibility(View.GONE);
            } else {
                menu_new.setVisibility(View.VISIBLE);
            }


        }


        FloatingActionButton info_white = getView().findViewById(R.id.ic_info_white);
        info_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each floating button maps to one menu option: this one to 1, info to 0, ic_orden
                // to 2, ic_menos to 3 and ic_mas to 4.
                menu(1, getActivity());
            }
        });


        FloatingActionButton info = getView().findViewById(R.id.ic_information);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                menu(0, getActivity());
            }
        });

        // The favourites page hides the button that runs option 0.
        if (mfavoritos) {
            info.setVisibility(View.GONE);
        }

        FloatingActionButton ic_orden = getView().findViewById(R.id.ic_orden);
        ic_orden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(2, getActivity());
            }
        });

        FloatingActionButton ic_menos = getView().findViewById(R.id.ic_menos);
        ic_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(3, getActivity());
            }
        });
        FloatingActionButton ic_mas = getView().findViewById(R.id.ic_mas);
        ic_mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(4, getActivity());
            }
        });

        final FloatingActionButton buscar = view.findViewById(R.id.buscar);

        final SearchView searchView = view.findViewById(R.id.ic_menu_search);
        searchView.setQueryHint(getString(R.string.search));
        searchView.setMaxWidth(Integer.MAX_VALUE);
        // The fragment itself handles query changes, so typing filters the current adapter through
        // onQueryTextChange.
        searchView.setOnQueryTextListener(StickeListFragment.this);

        EditText et = searchView.findViewById(R.id.search_src_text);
        et.setTextColor(getResources().getColor(R.color.white));
        et.setHintTextColor(getResources().getColor(R.color.setHintTextColor));

        ImageView searchClose = searchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(Color.WHITE);


        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // setIconified(false) opens the search field; the search view then takes the
                // menu's place until it is closed.
                searchView.setIconified(false);
                // A new close listener is set on every tap; closing swaps the menu back in, and
                // returning false lets the SearchView finish its own close handling.
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        searchView.setVisibility(View.GONE);
                        menu_new.setVisibility(View.VISIBLE);

                        return false;
                    }
                });
                searchView.setVisibility(View.VISIBLE);
                menu_new.setVisibility(View.GONE);
            }
        });


    }

    /**
     * opcion selects the action. 0 is help, 1 is the info screen, 2 toggles the sort order, 3 adds a
     * column and 4 removes one.
     */
    public void menu(int opcion, Activity c) {


        // The interstitial call runs before every option, including the ones that end in a limit
        // dialog.
        MiPublicidad.verInterstitialAd(c);
        switch (opcion) {

            case 0:
                ayuda(c);
                break;
            case 1:
                Intent i = new Intent(c, InfoActivity.class);
                startActivity(i);
                // cargar la actividad información
                break;

            case 2:
                // Orden de los stickers
                if (orden) {
                    // The preference key follows the page: favourites use "mios", the others use
                    // "new" or "top". The constant family follows orden: insertion order when
                    // true, favourites order when false.
                    if (mfavoritos) {
                        // Toggle rule: any stored value other than ascending, including one from
                        // the other constant family, becomes ascending; ascending becomes
                        // descending. The adapter's filtered list is sorted in place before the
                        // choice is saved.
                        if (DataArchiver.readOrden_stickers_mios(c) != GlobalClass.ORDEN_INSERCION_CRECIENTE) {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_INSERCION_CRECIENTE);
                            DataArchiver.writeOrden_stickers_mios(GlobalClass.ORDEN_INSERCION_CRECIENTE, getContext());
                        } else {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_INSERCION_DECRECIENTE);
                            DataArchiver.writeOrden_stickers_mios(GlobalClass.ORDEN_INSERCION_DECRECIENTE, getContext());
                        }

                    } else {
                        if (DataArchiver.readOrden_stickers_new(c) != GlobalClass.ORDEN_INSERCION_CRECIENTE) {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_INSERCION_CRECIENTE);
                            DataArchiver.writeOrden_stickers_new(GlobalClass.ORDEN_INSERCION_CRECIENTE, getContext());
                        } else {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_INSERCION_DECRECIENTE);
                            DataArchiver.writeOrden_stickers_new(GlobalClass.ORDEN_INSERCION_DECRECIENTE, getContext());
                        }

                    }
                } else {
                    if (mfavoritos) {
                        if (DataArchiver.readOrden_stickers_mios(c) != GlobalClass.ORDEN_FAVORITOS_CRECIENTE) {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_FAVORITOS_CRECIENTE);
                            DataArchiver.writeOrden_stickers_mios(GlobalClass.ORDEN_FAVORITOS_CRECIENTE, getContext());
                        } else {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_FAVORITOS_DECRECIENTE);
                            DataArchiver.writeOrden_stickers_mios(GlobalClass.ORDEN_FAVORITOS_DECRECIENTE, getContext());
                        }

                    } else {
                        if (DataArchiver.readOrden_stickers_top(c) != GlobalClass.ORDEN_FAVORITOS_CRECIENTE) {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_FAVORITOS_CRECIENTE);
                            DataArchiver.writeOrden_stickers_top(GlobalClass.ORDEN_FAVORITOS_CRECIENTE, getContext());
                        } else {
                            GlobalClass.getStickersOrden(stickerPreviewAdapter.getStickerFiltred(), GlobalClass.ORDEN_FAVORITOS_DECRECIENTE);
                            DataArchiver.writeOrden_stickers_top(GlobalClass.ORDEN_FAVORITOS_DECRECIENTE, getContext());
                        }


                    }
                }


                // Only a data refresh is needed here because the column count is unchanged.
                stickerPreviewAdapter.notifyDataSetChanged();

                break;
            // Adds one column, up to GlobalClass.NCOMUNA_MAX, which makes each cell smaller. At
            // the limit only a dialog is shown. The rebuild reuses the last saved position.
            case 3:
                // es menos para reducir los stickers por fila
                if (mfavoritos) {
                    if (DataArchiver.readVistaStickers_mios(c) < GlobalClass.NCOMUNA_MAX) {
                        DataArchiver.writeVistaStickers_mios(DataArchiver.readVistaStickers_mios(c) + 1, getContext());
                        showStickerPackList(true);
                    } else {
                        // Reached when the stored count is already at or above the maximum, so
                        // nothing is written.
                        GlobalClass.dialogoUnico(c, getString(R.string.max_columnas));
                    }
                } else {
                    if (orden) {
                        if (DataArchiver.readVistaStickers_new(c) < GlobalClass.NCOMUNA_MAX) {
                            DataArchiver.writeVistaStickers_new(DataArchiver.readVistaStickers_new(c) + 1, getContext());
                            showStickerPackList(true);
                        } else {
                            GlobalClass.dialogoUnico(c, getString(R.string.max_columnas));
                        }
                    } else {
                        if (DataArchiver.readVistaStickers_top(c) < GlobalClass.NCOMUNA_MAX) {
                            DataArchiver.writeVistaStickers_top(DataArchiver.readVistaStickers_top(c) + 1, getContext());
                            showStickerPackList(true);
                        } else {
                            GlobalClass.dialogoUnico(c, getString(R.string.max_columnas));
                        }
                    }


                }
                break;
            // Before removing a column, the first fully visible item is saved so the rebuild
            // returns to it. Removal stops at GlobalClass.NCOMUNA_MIN; for example, 4 columns
            // become 3, and each cell grows by the 80% width divided by 3 instead of 4.
            case 4:
                // es mas para agrandar los stickers por fila
                lastFirstVisiblePosition = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition();

                if (mfavoritos) {
                    if (DataArchiver.readVistaStickers_mios(c) > GlobalClass.NCOMUNA_MIN) {
                        DataArchiver.writeVistaStickers_mios(DataArchiver.readVistaStickers_mios(c) - 1, getContext());
                        showStickerPackList(true);
                    } else {
                        GlobalClass.dialogoUnico(c, getString(R.string.minimo_columnas));
                    }
                } else {
                    if (orden) {
                        if (DataArchiver.readVistaStickers_new(c) > GlobalClass.NCOMUNA_MIN) {
                            DataArchiver.writeVistaStickers_new(DataArchiver.readVistaStickers_new(c) - 1, getContext());
                            showStickerPackList(true);
                        } else {
                            GlobalClass.dialogoUnico(c, getString(R.string.minimo_columnas));
                        }
                    } else {
                        if (DataArchiver.readVistaStickers_top(c) > GlobalClass.NCOMUNA_MIN) {
                            DataArchiver.writeVistaStickers_top(DataArchiver.readVistaStickers_top(c) - 1, getContext());
                            showStickerPackList(true);
                        } else {
                            GlobalClass.dialogoUnico(c, getString(R.string.minimo_columnas));
                        }
                    }


                }
                break;

        }
    }


}
