/*
 * Lists sticker packs from StickerBook in a RecyclerView, under a toolbar menu that can be hidden,
 * with search, view-style switching and buttons to add a pack to the external sticker app. The mio
 * argument picks which StickerBook set is listed, and isLoadDefaultPackList keeps only packs whose
 * isDefaultPack matches it. onViewCreated builds the list and menu and starts cargar. onResume
 * refreshes the list, places the menu once it has a height, restores the scroll row and starts a
 * whitelist check. onPause saves all packs as JSON, cancels that check and remembers the row.
 * Activity and permission results turn returned URIs into new packs that open in the details
 * screen.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dradanor.WAStickerapps.ClassAbstract.AddStickerPackFragment;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Interface.SerchingInterface;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.Model.DialogoCarga;
import com.dradanor.WAStickerapps.Model.MyOnItemTouchListener;
import com.dradanor.WAStickerapps.Model.MyOnItemTouchListener_menu;
import com.dradanor.WAStickerapps.Model.MyOnScrollListener;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListAdapter;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListItemViewHolder;
import com.dradanor.WAStickerapps.Utils.LoadingView;
import com.dradanor.WAStickerapps.WhitelistCheck;
import com.dradanor.mipublicidad.MiPublicidad;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class StickerPackListFragment extends AddStickerPackFragment implements
        SearchView.OnQueryTextListener, SerchingInterface {
    private static final String TAG = "StickerPackList";
    /**
     * Values passed as name, descargas and creator to createNewStickerPackAndOpenIt from
     * onActivityResult and onRequestPermissionsResult; because they are static, every instance of
     * this fragment shares them.
     */
    private static String newdescargas, newCreator, newName;
    /**
     * First completely visible row, saved in onPause, scrolled to in onResume and then reset to 0,
     * so a resume without a pause starts at the top.
     */
    private int currentVisiblePosition;
    /**
     * When true the list keeps only packs whose isDefaultPack is true, otherwise only those where
     * it is false; true also turns the options menu off.
     */
    private boolean isLoadDefaultPackList;
    private LinearLayoutManager packLayoutManager;
    /**
     * The packs shown by this fragment. It is rebuilt in {@link #showStickerPackList()}, so packs added
     * meanwhile appear when the fragment resumes.
     */
    private ArrayList<StickerPack> stickerPackList = new ArrayList<>();
    public StickerPackListAdapter allStickerPacksListAdapter;
    private WhiteListCheckAsyncTask whiteListCheckAsyncTask;
    public RecyclerView packRecyclerView;
    private LinearLayout emptyLayout;
    private RelativeLayout listLayout;
    public LoadingView mLoadingView;
    public FloatingActionButton ayuda_no_pack;
    /**
     * Selects the pack source in showStickerPackList (getMioStickerPack(true) when true,
     * getOtroStickerPack otherwise). It is also passed to the adapter, and menu reads it to pick
     * which view setting to change. onCreate sets it from the MIO argument.
     */
    public boolean mio = true;
    private RelativeLayout menu_new;
    private ImageButton boton_esconder_menu;
    private DialogoCarga carga;
    private boolean moverse = false;
    /**
     * Holds a URI returned under request code 1000 while READ_EXTERNAL_STORAGE is not yet granted;
     * the pack is created from it once permission request 2 is granted.
     */
    private Uri uri;
    /**
     * Factory that stores the mio choice under the key MIO, which onCreate reads back. The Bundle
     * argument 2 is only an initial capacity. The default-pack flag is not stored here;
     * onViewCreated reads it under its own key and falls back to false.
     */
    public static final StickerPackListFragment newInstance(boolean mio)
    {
        StickerPackListFragment fragment = new StickerPackListFragment();
        Bundle bundle = new Bundle(2);
        bundle.putBoolean("MIO", mio);
        fragment.setArguments(bundle);
        return fragment;
    }

    public StickerPackListFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is dereferenced without a check, so the fragment must be given an
        // arguments Bundle, as newInstance does, before onCreate runs.
        mio = getArguments().getBoolean("MIO");
    }

    /**
     * Shows the DialogoCarga over the loading view, then waits on a background thread for
     * MainActivity.pack to become true. Until then it refreshes the list on the UI thread about
     * once a second. getView() must already exist, which is why onViewCreated calls this last.
     */
    public void cargar() {
        carga = new DialogoCarga(getActivity(), getView().findViewById(R.id.loading_view));
        carga.cargar();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The flag is tested before each sleep. If MainActivity.pack is already true, the
                // loop exits at once without any refresh; otherwise each pass sleeps 1000 ms and
                // then posts showStickerPackList.
                while (true) {
                    if (MainActivity.pack) {
                        break;
                    }
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // The fragment may have been detached while sleeping; without an activity
                    // there is no UI thread to post to, so that pass is skipped.
                    if(getActivity()!=null){
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showStickerPackList();
                            }
                        });
                    }
                }

                // Reached only after MainActivity.pack turns true. It runs on this background
                // thread, not the UI thread.
                carga.fin();
            }
        }).start();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ownstickermakerlist, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        // Must run before showStickerPackList below, which reads the packs from StickerBook.
        StickerBook.init(getActivity());

        packRecyclerView = getView().findViewById(R.id.sticker_pack_list);
        mLoadingView = getView().findViewById(R.id.loading_view);

        packRecyclerView.addOnItemTouchListener(new MyOnItemTouchListener(this));

        emptyLayout = getView().findViewById(R.id.emptyLayout);
        listLayout = getView().findViewById(R.id.listLayout);
        ayuda_no_pack = getView().findViewById(R.id.ayuda_no_pack);
        ayuda_no_pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GlobalClass gc = new GlobalClass((MainActivity) getContext());
                gc.ayuda();
            }
        });

        // newInstance does not store this key, so unless the arguments hold it the list shows
        // non-default packs.
        if (getArguments()!=null) {
            isLoadDefaultPackList = getArguments().getBoolean(getString(R.string.txt_isLoadDefaultPackList), false);
        }
        if (isLoadDefaultPackList) {
            setHasOptionsMenu(false);
        }
        // menu_new must be found before showStickerPackList, which sets its visibility. pinta_menu
        // comes after so it can read the filled stickerPackList; it also assigns
        // boton_esconder_menu, which onResume uses.
        menu_new = getView().findViewById(R.id.menu_new);

        showStickerPackList();
        //métodos de carga que mostrarán los iconos del toolbar
        pinta_menu(view);

        cargar();
    }


    @Override
    public void onResume() {
        super.onResume();
        Log.v(StickerPackListFragment.class.getSimpleName(), "onResume");
        // Refreshes first, so the whitelist task started at the end of onResume checks the current
        // list.
        showStickerPackList();
        // menu_new has no height until it is laid out, so this thread polls every 100 ms before
        // placing it, while the page is resumed. The positioning itself is posted back to the UI
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (menu_new.getHeight() == 0) {
                    if (!isResumed()) return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if(getActivity()!=null){
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            int posicion=0;
                            if(getActivity()!=null){
                                posicion = DataArchiver.readPosicionMenu(requireActivity());
                            }
                            // A zero duration moves the menu to the stored y position immediately.
                            // A stored 0 means the menu sits at the top, fully shown.
                            menu_new.animate().y(posicion).setDuration(0).start();
                            // With the menu shown, the list is padded by the menu's full height so
                            // the first row starts below it, then scrolled back by that height.
                            // For example, a 180 px menu gives 180 px of top padding and a scroll
                            // of -180.
                            if (posicion == 0) {
                                Log.e("--->", "1- " + menu_new.getHeight());
                                packRecyclerView.setPadding(0, menu_new.getHeight(), 0, 0);
                                packRecyclerView.smoothScrollBy(0, -menu_new.getHeight());
                                boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_arriba);
                            } else {
                                // With the menu moved away, the list is scrolled by the menu
                                // height only when it is not already at row 0. The padding shrinks
                                // to the toggle button's height plus 15 px, and the arrow icon
                                // flips.
                                int alto = -menu_new.getHeight();
                                if (((LinearLayoutManager) packRecyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0) {
                                    packRecyclerView.smoothScrollBy(0, -alto);
                                }
                                packRecyclerView.setPadding(0, (boton_esconder_menu.getHeight()+15), 0, 0);
                                boton_esconder_menu.setImageResource(R.drawable.ic_flecha_hacia_abajo);
                            }
                            DisplayMetrics displayMetrics = new DisplayMetrics();

                            if(getActivity()!=null){
                                getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                            }
                        }
                    });
                }

            }
        }).start();

        // The task gets stickerPackList, just rebuilt above. It is kept in a field so onPause can
        // cancel it.
        whiteListCheckAsyncTask = new WhiteListCheckAsyncTask(this);
        whiteListCheckAsyncTask.execute(stickerPackList);
        // Restores the row saved in onPause. Resetting it to 0 afterwards means the next resume
        // scrolls to the top unless another pause saved a new row.
        packRecyclerView.getLayoutManager().scrollToPosition(currentVisiblePosition);
        currentVisiblePosition = 0;
    }

    @Override
    public void onPause() {
        super.onPause();
        moverse = false;
        // Writes every pack in StickerBook, not only the filtered ones shown here, so changes are
        // saved each time the page leaves the foreground.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), getContext());
        if (whiteListCheckAsyncTask != null && !whiteListCheckAsyncTask.isCancelled()) {
            whiteListCheckAsyncTask.cancel(true);
        }
        // Read after the save so the row index reflects the list as it was when paused. It can be
        // -1 (RecyclerView.NO_POSITION) when no row is completely visible.
        currentVisiblePosition =
                ((LinearLayoutManager) packRecyclerView.getLayoutManager())
                        .findFirstCompletelyVisibleItemPosition();
    }

    @Override
    public void onDestroy() {

        // Saves all packs again before the fragment is destroyed, using getActivity() as the
        // context.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), getActivity());

        super.onDestroy();
    }

    @Override
    public void showStickerPackList() {
        // The list is cleared and refilled in place each time, so packs added to StickerBook since
        // the last call appear here.
        stickerPackList.clear();

        if(mio){
            for(StickerPack sp : StickerBook.getMioStickerPack(true)){
                if(isLoadDefaultPackList == sp.isDefaultPack()){
                    stickerPackList.add(sp);
                }
            }
        }else{
            for(StickerPack sp : StickerBook.getOtroStickerPack()){
                if(isLoadDefaultPackList == sp.isDefaultPack()){
                    stickerPackList.add(sp);
                }
            }
        }

        // An empty list swaps the list area for the empty layout and help button and hides
        // menu_new; a non-empty list does the reverse.
        if (stickerPackList.size() == 0) {
            if (listLayout != null) {
                listLayout.setVisibility(View.GONE);
            }
            emptyLayout.setVisibility(View.VISIBLE);
            ayuda_no_pack.setVisibility(View.VISIBLE);
            menu_new.setVisibility(View.GONE);
        } else {
            if (listLayout != null) {
                listLayout.setVisibility(View.VISIBLE);
            }
            emptyLayout.setVisibility(View.GONE);
            ayuda_no_pack.setVisibility(View.GONE);
            menu_new.setVisibility(View.VISIBLE);
        }

        // The adapter and layout manager are built only on the first call, and the global layout
        // listener is registered only once. Later calls just call notifyDataSetChanged.
        if (allStickerPacksListAdapter == null) {
            allStickerPacksListAdapter = new StickerPackListAdapter(
                    stickerPackList,
                    onAddButtonClickedListener,
                    OnContainerLayoutClickedListener, mio);
            packRecyclerView.setAdapter(allStickerPacksListAdapter);

            packLayoutManager = new LinearLayoutManager(getActivity());
            packLayoutManager.setOrientation(RecyclerView.VERTICAL);
            packRecyclerView.setLayoutManager(packLayoutManager);
            // Runs after each layout pass, so the number of preview images per row follows the
            // measured width of the rows.
            packRecyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    recalculateColumnCount();
                }
            });
        } else {
            allStickerPacksListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * When user chose which pack to open in detail screen, The control will pass to next activity. i.e
     * {@link StickerPackDetailsActivity}
     *
     * @param stickerPack : The sticker pack which is selected by user.
     */
    public void openPackDetailScreen(@NonNull StickerPack stickerPack) {
        // The pack is passed by identifier only; StickerPackDetailsActivity receives it with
        // show_up_button set to true. MiPublicidad.verInterstitialAd is called right after the
        // activity is started.
        Intent detailsIntent = new Intent(getActivity(), StickerPackDetailsActivity.class);
        detailsIntent.putExtra("show_up_button", true);
        detailsIntent.putExtra("sticker_pack", stickerPack.identifier);
        startActivity(detailsIntent);
        MiPublicidad.verInterstitialAd(getActivity());
    }

    /**
     * Does nothing while the fragment is not added, or while the first visible row has no bound
     * view holder or image row, for example before any row is laid out.
     */
    private void recalculateColumnCount() {
        if (isAdded()) {
            final int previewSize = getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size);
            int firstVisibleItemPosition = packLayoutManager.findFirstVisibleItemPosition();
            StickerPackListItemViewHolder viewHolder = (StickerPackListItemViewHolder) packRecyclerView.findViewHolderForAdapterPosition(firstVisibleItemPosition);
            if (viewHolder != null && viewHolder.imageRowView != null) {
                final int max;
                // Width divided by preview size, clamped to between 1 and 5. For example, a 700 px
                // row with 100 px previews gives 7, capped to 5; a 250 px row gives 2; a 50 px row
                // gives 0, raised to 1.
                max = Math.min(5, Math.max(viewHolder.imageRowView.getMeasuredWidth() / previewSize, 1));
                allStickerPacksListAdapter.setMaxNumberOfStickersInARow(max);
            }
        }
    }

    private final StickerPackListAdapter.OnContainerLayoutClickedListener OnContainerLayoutClickedListener =
            new StickerPackListAdapter.OnContainerLayoutClickedListener() {
                @Override
                public void onContainerLayoutClicked(StickerPack stickerPack) {
                    openPackDetailScreen(stickerPack);
                }
            };

    private StickerPackListAdapter.OnAddButtonClickedListener onAddButtonClickedListener =
            new StickerPackListAdapter.OnAddButtonClickedListener() {
                @Override
                public void onAddButtonClicked(final StickerPack stickerPack) {
                    // Packs with fewer than 3 stickers are not sent; a dialog titled with
                    // labal_warning and a single Ok button is shown instead.
                    if (stickerPack.getStickers().size() >= 3) {
                        Intent intent = new Intent();
                        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
                        intent.putExtra("sticker_pack_id", stickerPack.identifier);
                        intent.putExtra("sticker_pack_authority", "com.fendenix.emoticonos.stickercontentprovider");
                        intent.putExtra("sticker_pack_name", stickerPack.name);
                        try {
                            // Request code 200 routes the result to the first branch of
                            // onActivityResult. If no activity handles the action, an error toast
                            // is shown instead of crashing.
                            startActivityForResult(intent, 200);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getContext(), R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                                .setNegativeButton("Ok", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                    }
                                })
                                .create();
                        alertDialog.setTitle(getString(R.string.labal_warning));
                        alertDialog.show();
                    }
                }
            };

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // For request 200, any result except a cancel that carries data shows a short toast. A
        // cancelled result with data logs its validation_error extra when one is present.
        if (requestCode == 200) {
            if (resultCode != Activity.RESULT_CANCELED || intent == null) {
                Toast.makeText(getContext(), "Show Ads", Toast.LENGTH_SHORT).show();
            } else {
                String validationError = intent.getStringExtra("validation_error");
                if (validationError != null) {
                    Log.e(TAG, "Validation failed:" + validationError);
                }
            }
        } else if (intent != null && requestCode == 2319) {

            // Read access to the returned URI is persisted before the pack is created from it, so
            // the pack can still read the URI after this result has been handled.
            Uri treeUri = intent.getData();

            // Persist access permissions.
            getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, treeUri);
        } else if (requestCode == 1114) {
            makeIntroNotRunAgain();
        } else if (requestCode == 3000) {
            if (intent != null) {
                // Several picked items arrive as ClipData; each gets its own new pack, all sharing
                // the same name, descargas and creator, and each opens a details screen. A single
                // pick arrives as getData().
                if (intent.getClipData() != null) {
                    ClipData mClipData = intent.getClipData();
                    for (int i = 0; i < mClipData.getItemCount(); i++) {

                        ClipData.Item item = mClipData.getItemAt(i);
                        Uri uri = item.getUri();
                        getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, uri);
                    }

                } else {
                    Uri treeUri = intent.getData();
                    getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, treeUri);
                }
            }
        }else if(requestCode == 1000){
            if(resultCode ==  Activity.RESULT_OK){
                if(intent != null) {
                    Uri treeUri = intent.getData();

                    // Without storage permission the URI is only stored in the uri field;
                    // onRequestPermissionsResult case 2 creates the pack once permission is
                    // granted.
                    if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){
                        uri = treeUri;
                    }else{
                        createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, treeUri);
                    }
                }
            }
        }
    }


    @Override
    public boolean onQueryTextChange(String newText) {
        // Filters the adapter on every keystroke. Returning false lets the SearchView apply its
        // default handling too.
        allStickerPacksListAdapter.getFilter().filter(newText);
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return false;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Case 2 finishes a pending pack creation from the stored uri field once permission is
        // granted. Case 1 shows a notice dialog only when permission was denied; its button does
        // nothing beyond closing the dialog.
        switch (requestCode) {
            case 2: {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                createNewStickerPackAndOpenIt(newName, newdescargas, newCreator, uri);
                }
                break;
            }
            case 1: {
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).setPositiveButton("Let's Go", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            })
                            .create();
                    alertDialog.setTitle("Notice!");
                    alertDialog.setMessage(getString(R.string.alert));
                    alertDialog.show();
                }
                break;
            }
        }
    }

    private void createNewStickerPackAndOpenIt(String name, String descargas, String creator, Uri uri) {
        // A random UUID gives the new pack an identifier unique among packs. The same identifier
        // is passed to the details screen to find the pack again.
        String identifier = UUID.randomUUID().toString();
        // create empty sticker pack
        StickerPack newStickerPack = new StickerPack(
                identifier,
                name,
                descargas,
                creator,
                uri,
                "",
                "",
                "",
                "",

                getActivity(), false, true);
        // The pack is registered in StickerBook before the details activity starts, so that screen
        // can look it up by identifier. The isNewlyCreated extra tells it the pack is new.
        StickerBook.addStickerPackExisting(newStickerPack, -1);
        // open the new pack in the details screen.
        Intent stickerPackDetailsIntent = new Intent(getActivity(), StickerPackDetailsActivity.class);
        stickerPackDetailsIntent.putExtra("show_up_button", true);
        stickerPackDetailsIntent.putExtra("sticker_pack", identifier);
        stickerPackDetailsIntent.putExtra("isNewlyCreated", true);
        startActivity(stickerPackDetailsIntent);
    }

    /**
     * Holds the fragment only through a WeakReference, so a running task does not keep a destroyed
     * fragment in memory. The onPostExecute step below then does nothing if the fragment has been
     * collected.
     */
    static class WhiteListCheckAsyncTask extends AsyncTask<List<StickerPack>, Void, List<StickerPack>> {
        private final WeakReference<StickerPackListFragment> stickerPackListFragmentWeakReference;

        WhiteListCheckAsyncTask(StickerPackListFragment stickerPackListFragment) {
            this.stickerPackListFragmentWeakReference = new WeakReference<>(stickerPackListFragment);
        }

        @SafeVarargs
        @Override
        protected final List<StickerPack> doInBackground(List<StickerPack>... lists) {
            // Works on a copy of the list, so clearing and refilling stickerPackList on the UI
            // thread does not disturb this loop. The StickerPack objects themselves are shared, so
            // the whitelist flags set here show up in the adapter's list.
            List<StickerPack> stickerPackList = new ArrayList<>(lists[0]);
            if (stickerPackListFragmentWeakReference != null) {
                final StickerPackListFragment stickerPackListFragment = stickerPackListFragmentWeakReference.get();
                if (stickerPackListFragment == null) {
                    return stickerPackList;
                }
                for (StickerPack stickerPack : stickerPackList) {
                    // Each pack's whitelist state is set from WhitelistCheck using the fragment's
                    // activity and the pack identifier; this runs on the background thread.
                    stickerPack.setIsWhitelisted(WhitelistCheck.isWhitelisted(stickerPackListFragment.getActivity(), stickerPack.identifier));
                }
            }
            return stickerPackList;
        }

        @Override
        protected void onPostExecute(List<StickerPack> stickerPackList) {
            // Only redraws the list; the flags were already set on the shared pack objects in
            // doInBackground.
            StickerPackListFragment stickerPackListFragment = stickerPackListFragmentWeakReference.get();
            if (stickerPackListFragment != null) {
                stickerPackListFragment.allStickerPacksListAdapter.notifyDataSetChanged();
            }
        }
    }

    private void makeIntroNotRunAgain() {
        SharedPreferences appPreferences;
        SharedPreferences.Editor edit;
        appPreferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // Writes isAlreadyShown only when it is still false. commit() saves synchronously, so the
        // flag is stored when this returns.
        if (!appPreferences.getBoolean("isAlreadyShown", false)) {
            edit = appPreferences.edit();
            edit.putBoolean("isAlreadyShown", true);
            edit.commit();
        }
    }

    @Override
    public void SerchingQueryText(String text) {
        try {

            // Any exception from filtering is swallowed, including a null adapter before
            // showStickerPackList has run.
            allStickerPacksListAdapter.getFilter().filter(text);
        } catch (Exception e) {
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            try {

                if (allStickerPacksListAdapter != null) {
                    // Clearing the filter when this page becomes visible shows the full list again
                    // after a search made on another page.
                    allStickerPacksListAdapter.getFilter().filter("");
                }
            } catch (Exception e) {
            }
        }
    }

    /*
     * attached to menu toolbar
     */
    private void pinta_menu(View view)
    {
        final HorizontalScrollView my_menu = getView().findViewById(R.id.my_menu);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        if(getActivity()!=null){
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        boton_esconder_menu = getView().findViewById(R.id.boton_esconder_menu);
        // The touch listener receives the menu, list and toolbar views plus the activity's
        // tabLayout height. The activity must be a MainActivity whose tabLayout is set, or this
        // cast and call fail.
        boton_esconder_menu.setOnTouchListener(new MyOnItemTouchListener_menu(menu_new, boton_esconder_menu, packRecyclerView, getView().findViewById(R.id.my_menu), ((MainActivity) getActivity()).tabLayout.getHeight()));

        final ImageView prev = view.findViewById(R.id.previous);
        final ImageView next = view.findViewById(R.id.next);
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                prev.setVisibility(View.VISIBLE);

                // arrowScroll both moves the bar and reports whether it could. When it cannot move
                // right, the next arrow hides; the prev arrow is shown because the bar is no
                // longer at its left end.
                if (!my_menu.arrowScroll(View.FOCUS_RIGHT))
                    next.setVisibility(View.INVISIBLE);
            }
        });
        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                next.setVisibility(View.VISIBLE);


                if (!my_menu.arrowScroll(View.FOCUS_LEFT))
                    prev.setVisibility(View.INVISIBLE);

            }
        });

        // Probes both directions; when neither can scroll, the content fits on screen and both
        // arrows hide. The probes can move the bar as a side effect.
        if (!my_menu.arrowScroll(View.FOCUS_RIGHT) && !my_menu.arrowScroll(View.FOCUS_LEFT)) {

            prev.setVisibility(View.INVISIBLE);
            next.setVisibility(View.INVISIBLE);
        }

        final SearchView searchView = view.findViewById(R.id.ic_menu_search);

        // Hides the whole toolbar menu when the list was empty at setup time. This is not updated
        // by later calls to showStickerPackList.
        if (stickerPackList.size() == 0) {
            my_menu.setVisibility(View.GONE);
        } else {
            my_menu.setVisibility(View.VISIBLE);
        }
        // The scroll listener gets the fragment, menu_new and the SearchView, so scrolling the
        // list can move the menu.
        packRecyclerView.addOnScrollListener(new MyOnScrollListener(this, menu_new, searchView));


        FloatingActionButton ic_info_white = view.findViewById(R.id.ic_info_white);
        ic_info_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu(0,getActivity());
            }
        });

        FloatingActionButton ic_vista_fina = view.findViewById(R.id.cambio_vista_fina);
        ic_vista_fina.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu(1,getActivity());
            }
        });

        FloatingActionButton ic_vista_gruesa = view.findViewById(R.id.cambio_vista_gruesa);
        ic_vista_gruesa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                menu(2,getActivity());
            }
        });

        final FloatingActionButton serchingButton = view.findViewById(R.id.buscar);
        searchView.setQueryHint(getString(R.string.search));
        // Integer.MAX_VALUE lets the expanded SearchView take the whole width of its parent.
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(this);
        EditText searchEditText = searchView.findViewById(R.id.search_src_text);
        searchEditText.setTextColor(getResources().getColor(R.color.white));
        searchEditText.setHintTextColor(getResources().getColor(R.color.setHintTextColor));
        ImageView closeButton = searchView.findViewById(R.id.search_close_btn);
        closeButton.setColorFilter(Color.WHITE);
        serchingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening search swaps the toolbar for the SearchView. The close listener swaps
                // them back; returning false keeps the SearchView's own close handling.
                searchView.setIconified(false);
                searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                    @Override
                    public boolean onClose() {
                        searchView.setVisibility(View.GONE);
                        my_menu.setVisibility(View.VISIBLE);
                        return false;
                    }
                });
                searchView.setVisibility(View.VISIBLE);

                my_menu.setVisibility(View.GONE);
            }
        });


        // View.setOnScrollChangeListener exists only from API 23 (M), so on older devices the
        // arrows change only through their clicks and the initial probe.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            my_menu.setOnScrollChangeListener(new View.OnScrollChangeListener() {
                @Override
                public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                    // diff is how far the last menu item extends past the visible right edge.
                    // For example, a child right edge of 1200 with a width of 800 and scrollX of
                    // 400 gives 0, so the next arrow hides.
                    int diff = my_menu.getChildAt(my_menu.getChildCount() - 1).getRight()
                            - (my_menu.getWidth() + my_menu.getScrollX());

                    if (diff <= 0)
                        next.setVisibility(View.INVISIBLE);
                    else
                        next.setVisibility(View.VISIBLE);
                    if (my_menu.getScrollX() == 0) {
                        prev.setVisibility(View.INVISIBLE);
                    } else {
                        prev.setVisibility(View.VISIBLE);
                    }
                }
            });

        }

    }


    /*
     * menu actions
     */
    public void menu(int opcion, final Activity activity){


            // MiPublicidad.verInterstitialAd is called for every opcion, including values outside
            // 0 to 2, which do nothing else.
            MiPublicidad.verInterstitialAd(activity);

            switch (opcion) {
                case 0:
                    startActivity(new Intent(activity, InfoActivity.class));
                    break;
                case 1:
                    // Option 1 sets the stored view flag for the current list (mios or otros) to
                    // true, and option 2 sets it to false. Nothing is written or redrawn when the
                    // flag already has that value.
                    if (mio) {
                        if (!DataArchiver.readVistaPack_mios(activity)) {
                            DataArchiver.writeVistaPack_mios(!DataArchiver.readVistaPack_mios(activity), getContext());
                            // Setting the same adapter again discards the existing row views, so
                            // every row is rebuilt with the newly stored view setting.
                            packRecyclerView.setAdapter(allStickerPacksListAdapter);

                            allStickerPacksListAdapter.notifyDataSetChanged();
                        }
                    }else{
                        if (!DataArchiver.readVistaPack_otros(activity)) {
                            DataArchiver.writeVistaPack_otros(!DataArchiver.readVistaPack_otros(activity), getContext());
                            packRecyclerView.setAdapter(allStickerPacksListAdapter);

                            allStickerPacksListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                case 2:
                    if (mio) {
                        if (DataArchiver.readVistaPack_mios(activity)) {
                            DataArchiver.writeVistaPack_mios(!DataArchiver.readVistaPack_mios(activity), getContext());
                            packRecyclerView.setAdapter(allStickerPacksListAdapter);


                            allStickerPacksListAdapter.notifyDataSetChanged();

                        }
                    }else{
                            if (DataArchiver.readVistaPack_otros(activity)) {
                                DataArchiver.writeVistaPack_otros(!DataArchiver.readVistaPack_otros(activity), getContext());
                                packRecyclerView.setAdapter(allStickerPacksListAdapter);

                                allStickerPacksListAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
            }

    }

}
