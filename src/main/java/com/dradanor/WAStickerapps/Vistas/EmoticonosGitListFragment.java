/*
 * Shows the GIF emoticons, either all of them or only the favourites depending on the FAVORITOS
 * argument, as a grid whose column count and sort order are read from DataArchiver and changed by
 * the floating buttons of a collapsible menu. onViewCreated wires the menu through pinta_menu,
 * builds the grid through showStickerPackList and then starts cargar, which keeps refreshing the
 * grid from a background thread until MainActivity.gif is set. onResume places the menu at its
 * saved offset once it has been laid out, and rebuilds the grid. Search text from the SearchView
 * or from SerchingQueryText goes to the adapter's filter. The fragment must be created through
 * newInstance, and several steps cast the host activity to MainActivity.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.app.Activity;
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

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dradanor.WAStickerapps.Amor.EmoticonosGifPreviewAdapter;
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
import com.dradanor.WAStickerapps.Utils.LoadingView;
import com.dradanor.mipublicidad.MiPublicidad;

public class EmoticonosGitListFragment extends AddStickerPackFragment implements SearchView.OnQueryTextListener, SerchingInterface {
    /**
     * Built or rebuilt by showStickerPackList and stays null until its first call with a live
     * view, which is why setUserVisibleHint checks it before filtering.
     */
    public EmoticonosGifPreviewAdapter emoticonosGifPreviewAdapter;
    public RecyclerView recyclerView;
    public LoadingView mLoadingView;
    private LinearLayout emptyLayout;
    private RelativeLayout listLayout;
    private boolean moverse=false;
    private RelativeLayout menu_new;
    private View divider;
    private ImageButton boton_esconder_menu;
    /**
     * Chooses favourites-only versus all GIFs, and which of the two saved column counts is read
     * and written; set once in onCreate from the FAVORITOS argument.
     */
    private Boolean mfavoritos;



    public EmoticonosGitListFragment() {
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // getBoolean gives false when the key is absent, but getArguments itself is null unless
        // arguments were set, as newInstance does.
        mfavoritos = arguments.getBoolean("FAVORITOS");
    }
    /**
     * Shows the loading view, then polls every 2 s from a background thread until
     * MainActivity's gif flag is set.
     */
    public void cargar() {
        // Needs getView, so cargar can only run once the view exists, as it does at the end of
        // onViewCreated.
        DialogoCarga carga = new DialogoCarga(getActivity(),getView().findViewById(R.id.loading_view_gif));
        carga.cargar();
        // Polls until the GIFs are loaded, refreshing the list meanwhile
        new Thread(new Runnable() {
            public void run() {
                while (true)
                {
                    if(MainActivity.gif)
                    {
                        break;
                    }
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The fragment may be detached while the thread sleeps, so the refresh is
                    // skipped when there is no activity; the loop still runs until the flag is
                    // set.
                    if (getActivity()!=null)
                        getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // false keeps the current adapter and only notifies it, unless no
                            // adapter has been built yet.
                            showStickerPackList(false);
                        }
                    });
                }
                // Called on the worker thread once the flag is seen, ending the loading view
                // started above.
                carga.fin();

            }
        }).start();
    }
    /**
     * Stores the flag in the arguments so it is still there when the system recreates the fragment
     * through the empty constructor.
     */
    public final static EmoticonosGitListFragment newInstance(boolean favorito) {
        EmoticonosGitListFragment fragment = new EmoticonosGitListFragment();
        Bundle args = new Bundle(2);
        args.putBoolean("FAVORITOS", favorito);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.vista_gifs, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: recyclerView and menu_new must be found before pinta_menu, which hands
        // them to the touch and scroll listeners, and before showStickerPackList, which sets their
        // visibility and layout manager.
        setHasOptionsMenu(true);
        recyclerView = view.findViewById(R.id.sticker_list);
        mLoadingView = view.findViewById(R.id.loading_view_gif);
        recyclerView.addOnItemTouchListener(new MyOnItemTouchListener(this));
        divider = view.findViewById(R.id.divider);
        emptyLayout=getView().findViewById(R.id.emptyLayout);
        listLayout=getView().findViewById(R.id.listLayout);
        menu_new=view.findViewById(R.id.menu_new);
        pinta_menu(view);
        showStickerPackList(false);
        cargar();
    }
    @Override
    public void onResume() {
        super.onResume();
        // Waits in 100 ms steps until menu_new has been laid out, because its height drives the
        // padding and scroll below. A hidden menu never gets one: the wait ends when the page is
        // no longer resumed.
        new Thread(new Runnable() {
            public void run() {
                while (menu_new.getHeight() == 0) {
                    if (!isResumed()) return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (getActivity()!=null)
                    getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Saved y offset of the menu; the two branches below differ in how much
                        // top padding the list gets and which arrow the toggle button shows.
                        int posicion = DataArchiver.readPosicionMenu(menu_new.getContext());
                        // Duration 0 puts the menu at the saved offset at once instead of
                        // animating it.
                        menu_new.animate().y(posicion).setDuration(0).start();
                        if (posicion != 0) {

                            // desplazar is the negated height, so -desplazar scrolls forward by one menu
                            // height; e.g. height 180 gives smoothScrollBy(0, 180), done only when the
                            // list is past its first item.
                            int desplazar = -menu_new.getHeight();

                            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                            if (linearLayoutManager.findFirstVisibleItemPosition() > 0)
                                recyclerView.smoothScrollBy(0, -desplazar);
                            // Here the list keeps only the toggle button's height plus 15 px as
                            // top padding, e.g. a 48 px button gives 63 px.
                            recyclerView.setPadding(0, boton_esconder_menu.getHeight() + 15, 0, 0);
                            boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_abajo);
                        } else {
                            Log.e("--->", "1- " + menu_new.getHeight());
                            // The list is padded by the full menu height and scrolled back by it,
                            // e.g. height 180 gives padding 180 and smoothScrollBy(0, -180).
                            recyclerView.setPadding(0, menu_new.getHeight(), 0, 0);
                            recyclerView.smoothScrollBy(0, -menu_new.getHeight());
                            boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_arriba);
                        }
                        DisplayMetrics dm = new DisplayMetrics();
                        if (getActivity()!=null)
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    }
                });
            }
        }).start();
        // Runs at once on the UI thread, before the worker above finishes, and rebuilds the
        // adapter so the current saved column count and sort order apply.
        showStickerPackList(true);

    }


    @Override
    public void onPause() {
        super.onPause();
        moverse=false;
    }

    /**
     * Shows the list or the empty layout by the size of the source list, favourites or all GIFs,
     * then either rebuilds grid and adapter when redrawl is true or no adapter exists, or just
     * notifies the current one. Returns early without a view, since background refreshes can
     * arrive after it is gone.
     */
    private void showStickerPackList(boolean redrawl) {
        if (getView()==null) return;
        if(mfavoritos)
        {
            if(GlobalClass.getEmoticonosGiffavoritos(getContext()).size()==0)
            {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                menu_new.setVisibility(View.GONE);
            }
            else
            {
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                menu_new.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            if(GlobalClass.getEmoticonosGif().size()==0)
            {
                listLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
                menu_new.setVisibility(View.GONE);
            }
            else
            {
                listLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                menu_new.setVisibility(View.VISIBLE);
            }
        }
        if (emoticonosGifPreviewAdapter == null||redrawl) {
            int columnas;
            if(mfavoritos)
                columnas=DataArchiver.readVistaGif_favoritos(getContext());
            else
                columnas=DataArchiver.readVistaGif(getContext());
            final GridLayoutManager layoutManager = new GridLayoutManager(getContext(), columnas);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addOnScrollListener(dividerScrollListener);
            // Cell width is 80% of the screen width split over the columns with integer division,
            // e.g. 1080 px and 4 columns give (int) 864.0 / 4 = 216 px.
            int cellSize = (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.8f) / columnas;
            emoticonosGifPreviewAdapter = new EmoticonosGifPreviewAdapter(
                    getLayoutInflater(),
                    R.drawable.sticker_error,
                    cellSize,
                    getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding2), getActivity(),  mfavoritos);
            // Applies the saved sort order to the adapter's filtered list before the adapter is
            // attached, so the first layout already shows that order.
            GlobalClass.getGifOrden(emoticonosGifPreviewAdapter.getStickerFiltred(),DataArchiver.readOrden_gif(getContext()));
            recyclerView.setAdapter(emoticonosGifPreviewAdapter);

        } else {
            emoticonosGifPreviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void showStickerPackList() {
        Log.v(StickeListFragment.class.getSimpleName(), "not implemented");
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // false leaves the submit to the SearchView's default action; filtering already happens as
        // the text changes.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters on every change of the text, including clearing it, which gives back the whole
        // list.
        emoticonosGifPreviewAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public void SerchingQueryText(String valor) {
        try {
            // Same filter as typing, for queries that arrive through SerchingInterface; any
            // exception, such as from an adapter not built yet, is swallowed.
            emoticonosGifPreviewAdapter.getFilter().filter(valor);
        } catch (Exception e) {

        }
    }



    /**
     * Added to each grid that showStickerPackList builds; it keeps the divider in step with the
     * scroll position and, while any item is selected, hides the host's create-pack button during
     * scrolling and shows it again when scrolling stops.
     */
    private final RecyclerView.OnScrollListener dividerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateDivider(recyclerView);
            if(GlobalClass.numeroSeleccionados()>0) {
                // Scrolling down hides the button; scrolling up hides it only when it is showing.
                if (dy > 0 || (dy < 0 && ((MainActivity) getActivity()).fabCreatePack.isShown())) {
                    ((MainActivity) getActivity()).fabCreatePack.hide();
                }
            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            updateDivider(recyclerView);
            if(GlobalClass.numeroSeleccionados()>0) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    ((MainActivity) getActivity()).fabCreatePack.show();
                }
            }
        }

        private void updateDivider(RecyclerView recyclerView) {
            // An offset above 0 means content lies above the viewport, e.g. offset 0 at the top
            // keeps the divider invisible.
            boolean canScrollVertically = recyclerView.computeVerticalScrollOffset() > 0;
            if (divider != null) {
                divider.setVisibility(canScrollVertically ? View.VISIBLE : View.INVISIBLE);
            }
        }
    };

    /**
     * Wires the collapsible menu: the toggle button, the arrows that page the horizontal button
     * bar, the sort, column and info buttons, and the search field. Needs recyclerView and
     * menu_new already set and a MainActivity host, whose tab layout height is passed to the
     * toggle's touch listener.
     */
    public void pinta_menu(View v) {

        final HorizontalScrollView my_menu = v.findViewById(R.id.my_menu);
        DisplayMetrics dm = new DisplayMetrics();
        if (getActivity()!=null)
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);


        boton_esconder_menu = getView().findViewById(R.id.boton_esconder_menu);
        boton_esconder_menu.setOnTouchListener(new MyOnItemTouchListener_menu(menu_new, boton_esconder_menu, recyclerView,getView().findViewById(R.id.my_menu),((MainActivity) getActivity()).tabLayout.getHeight()));




        final ImageView prev = v.findViewById(R.id.previous);
        final ImageView next = v.findViewById(R.id.next);

        next.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                prev.setVisibility(View.VISIBLE);
                // arrowScroll returns false when focus cannot move further right, so the arrow
                // hides at the end of the bar.
                if (!my_menu.arrowScroll(View.FOCUS_RIGHT)) {
                    next.setVisibility(View.INVISIBLE);

                }
            }
        });

        prev.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                next.setVisibility(View.VISIBLE);
                // Same as the next arrow, mirrored: false means the bar cannot move further left.
                if (!my_menu.arrowScroll(View.FOCUS_LEFT)) {
                    prev.setVisibility(View.INVISIBLE);

                }
            }
        });

        // Probes both directions once; when neither can move, the bar is treated as fitting and
        // both arrows are hidden.
        if (!my_menu.arrowScroll(View.FOCUS_RIGHT) && !my_menu.arrowScroll(View.FOCUS_LEFT)) {
            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        }

        // this code is to show next or previous arrows based on the element location in ScrollView
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            my_menu.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // Space still hidden on the right is the last child's right edge minus the
                    // visible right edge, e.g. right 900, width 600 and scroll 300 give 0, so the
                    // next arrow hides.
                    if ((my_menu.getChildAt(my_menu.getChildCount() - 1).getRight() - (my_menu.getWidth() + my_menu.getScrollX()) <= 0)) {
                        next.setVisibility(View.INVISIBLE);
                    } else {
                        next.setVisibility(View.VISIBLE);
                    }

                    // At scroll 0 nothing is hidden on the left, so there is no previous arrow.
                    if (my_menu.getScrollX() == 0) {
                        prev.setVisibility(View.INVISIBLE);
                    } else {
                        prev.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        SearchView menu_search = v.findViewById(R.id.ic_menu_search);

        // Added once per view, unlike dividerScrollListener, and given the menu and the search
        // view.
        recyclerView.addOnScrollListener(new MyOnScrollListener(this, menu_new, menu_search));
        // Checks the all-GIF list even in favourites mode; the showStickerPackList call that
        // follows in onViewCreated sets the visibility again from the proper list.
        if(GlobalClass.getEmoticonosGif().size()==0)
            menu_new.setVisibility(View.GONE);
        else
            menu_new.setVisibility(View.VISIBLE);

        FloatingActionButton fab = getView().findViewById(R.id.ic_info_white);
        // Each button passes a case number to menu: ic_info_white 1, ic_information 0, ic_orden 2,
        // ic_menos 3 which adds a column, ic_mas 4 which removes one.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(1,getActivity());
            }
        });
        FloatingActionButton info = getView().findViewById(R.id.ic_information);
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(0,getActivity());
            }
        });
        FloatingActionButton orden = getView().findViewById(R.id.ic_orden);
        orden.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(2,getActivity());
            }
        });
        FloatingActionButton menos = getView().findViewById(R.id.ic_menos);
        menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(3,getActivity());
            }
        });
        FloatingActionButton mas = getView().findViewById(R.id.ic_mas);
        mas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                menu(4,getActivity());
            }
        });
        final FloatingActionButton buscar=v.findViewById(R.id.buscar);
        final SearchView searchView=v.findViewById(R.id.ic_menu_search);
        searchView.setQueryHint(getString(R.string.search));
        // Integer.MAX_VALUE lets the expanded search view take the whole width of the bar.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.setHintTextColor));
        ImageView searchClose= searchView.findViewById(R.id.search_close_btn);
        searchClose.setColorFilter(Color.WHITE);
        buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Opening search expands the field and swaps it in for the menu; the close
                // listener set here swaps them back.
                searchView.setIconified(false);
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                                         @Override
                                         public boolean onClose() {
                                             searchView.setVisibility(View.GONE);
                                             menu_new.setVisibility(View.VISIBLE);
                                             // false lets the SearchView run its own close
                                             // handling as well.
                                             return false;
                                         }
                                     });
                searchView.setVisibility(View.VISIBLE);
                menu_new.setVisibility(View.GONE);
            }
        });

    }
    /**
     * Runs one menu action by id after showing an interstitial ad; an id other than 0 to 4 only
     * shows the ad.
     */
    public void menu(int id, Activity activity)
    {
        MiPublicidad.verInterstitialAd(activity);
        switch (id) {
            case 0:
                Intent i=new Intent(activity, InfoActivity.class);
                startActivity(i);
                break;
            case 1:
                // Toggle: only the descending favourites order turns ascending; any other saved
                // order, including an insertion order, becomes descending by favourites. The order
                // is applied to the list and then saved.
                if(DataArchiver.readOrden_gif(activity) == GlobalClass.ORDEN_FAVORITOS_DECRECIENTE)
                {
                    GlobalClass.getGifOrden(emoticonosGifPreviewAdapter.getStickerFiltred(),GlobalClass.ORDEN_FAVORITOS_CRECIENTE);
                    DataArchiver.writeOrden_gif(GlobalClass.ORDEN_FAVORITOS_CRECIENTE,getContext());
                }
                else
                {  GlobalClass.getGifOrden(emoticonosGifPreviewAdapter.getStickerFiltred(),GlobalClass.ORDEN_FAVORITOS_DECRECIENTE);
                    DataArchiver.writeOrden_gif(GlobalClass.ORDEN_FAVORITOS_DECRECIENTE,getContext());
                }
                // The sort changes the data behind the adapter, so it must be told to redraw.
                emoticonosGifPreviewAdapter.notifyDataSetChanged();
                break;
            case 2:
                // Same toggle for insertion order: only its descending value turns ascending, any
                // other saved order becomes descending by insertion.
                if(DataArchiver.readOrden_gif(activity) == GlobalClass.ORDEN_INSERCION_DECRECIENTE)
                {
                    GlobalClass.getGifOrden(emoticonosGifPreviewAdapter.getStickerFiltred(),GlobalClass.ORDEN_INSERCION_CRECIENTE);
                    DataArchiver.writeOrden_gif(GlobalClass.ORDEN_INSERCION_CRECIENTE,getContext());
                }
                else
                {  GlobalClass.getGifOrden(emoticonosGifPreviewAdapter.getStickerFiltred(),GlobalClass.ORDEN_INSERCION_DECRECIENTE);
                    DataArchiver.writeOrden_gif(GlobalClass.ORDEN_INSERCION_DECRECIENTE,getContext());
                }
                emoticonosGifPreviewAdapter.notifyDataSetChanged();
                break;
            case 3:
                int v;
                if(mfavoritos)
                    v=DataArchiver.readVistaGif_favoritos(activity);
                else
                    v=DataArchiver.readVistaGif(activity);
                // The saved count only grows while it is below NCOMUNA_MAX, so it never passes it;
                // at the limit a dialog is shown instead.
                if (v<GlobalClass.NCOMUNA_MAX) {
                    if(mfavoritos)
                        DataArchiver.writeVistaGif_favoritos(v+1,getContext());
                    else
                        DataArchiver.writeVistaGif(v+1,getContext());
                    // true rebuilds the grid, so the new column count and cell size take effect.
                    showStickerPackList(true);
                }
                else
                    GlobalClass.dialogoUnico(activity,getString(R.string.max_columnas));
                break;
            case 4:
                int va;
                if(mfavoritos)
                    va=DataArchiver.readVistaGif_favoritos(activity);
                else
                    va=DataArchiver.readVistaGif(activity);
                // Mirror of the case above: the count only shrinks while above NCOMUNA_MIN,
                // otherwise a dialog explains the limit.
                if (va>GlobalClass.NCOMUNA_MIN) {
                    if(mfavoritos)
                        DataArchiver.writeVistaGif_favoritos(va-1,getContext());
                    else
                        DataArchiver.writeVistaGif(va-1,getContext());
                    showStickerPackList(true);
                }
                else
                    GlobalClass.dialogoUnico(activity,getString(R.string.minimo_columnas));
                break;
        }

    }
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Clears the filter whenever the page becomes visible, so it shows the whole list again
        // after a search.
        if (isVisibleToUser) {
            try {

                if (emoticonosGifPreviewAdapter!=null)
                    emoticonosGifPreviewAdapter.getFilter().filter("");
            } catch (Exception e) {

            }
        }
    }

}
