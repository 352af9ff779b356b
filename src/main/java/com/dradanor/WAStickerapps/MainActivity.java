/*
 * Hosts the main screen: a drawer, a tab strip, a selection bar with create-pack buttons, a banner
 * ad and a rating prompt. refreshListView starts two independent loads: a Retrofit request for
 * sticker packs and stickers, and a background thread for GIFs. Each load sets its static flag
 * (pack, sticker, gif) to true when it ends, whether or not it succeeded. Sticker selection state
 * lives in GlobalClass; the handlers clear it and then ask a fresh GlobalClass to repaint through
 * pintar. Drawer items map to pages through the same GlobalClass constants that order the tabs.
 */
package com.dradanor.WAStickerapps;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiInterface;
import com.dradanor.WAStickerapps.ApiRetrofit.dto.DataTodos;
import com.dradanor.WAStickerapps.ApiRetrofit.dto.GenericResponse;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.Vistas.InfoActivity;
import com.dradanor.mipublicidad.MiPublicidad;
import com.ratingdialog.simple.RatingDialog;

import java.util.ArrayList;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, DrawerLayout.DrawerListener {

    /**
     * Completion flags for the three loads, reset to false at the start of each refreshListView.
     * Because they are static, every instance shares them, and they are set from the network
     * callback and from the GIF thread.
     */
    public static boolean sticker,gif,pack;

    public TabLayout tabLayout;
    public FloatingActionButton fabCreatePack;
    private DrawerLayout drawerLayout;
    private MainActivity context;
    private ImageView menu;
    private Button boton_create_pack;
    public ImageView deseccionar_todo;
    public RelativeLayout barra_select;
    public TextView texto_seleccionado;
    private static String newName,newCreator;
    public ViewPager viewPager;
    public int pantalla;
    public ActionBarDrawerToggle toggle;
    private RatingDialog mRatingDialog;

    /**
     * primera_carga is true for the call from onCreate. On later calls, the current sticker
     * selection is cleared once the response arrives.
     */
    public void refreshListView( final boolean primera_carga) {

        sticker = false;
        gif = false;
        pack = false;

        ApiInterface mApiService = ApiClient.getClient().create(ApiInterface.class);
        // The device language code, for example "es" or "en", is sent as the region argument of
        // the request.
        String user_region = Locale.getDefault().getLanguage();

        Call<GenericResponse<DataTodos>> call = mApiService.getStickerAll(user_region, 1);

        // enqueue runs the request asynchronously, so refreshListView returns before the callbacks
        // set any flag to true.
        call.enqueue(new Callback<GenericResponse<DataTodos>>() {
            @Override
            public void onResponse(Call<GenericResponse<DataTodos>> call, Response<GenericResponse<DataTodos>> response) {
                Log.v(MainActivity.class.getSimpleName(), "Retrofit onResponse");
                try {

                    // body() is null on a non-2xx response. The resulting exception reaches the
                    // catch, which ends both loads.
                    GenericResponse<DataTodos> genericResponse = response.body();
                    // The received pack list replaces StickerBook's packs and is then written back
                    // from StickerBook rather than from the response.
                    StickerBook.setAllStickerPacks(genericResponse.getData());

                    DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(),context);

                    // pack becomes true after the packs are saved but before the sticker work, so
                    // pack can be true while sticker is still false.
                    pack = true;

                    if (!primera_carga) {
                        // Clears only the entries that are selected; the sticker list is saved
                        // below whether or not anything changed.
                        for (int i = 0; i < GlobalClass.getStickers().size(); i++) {
                            if (GlobalClass.getStickers().get(i).isSelected()) {
                                GlobalClass.getStickers().get(i).setSeleccionado(false);
                            }
                        }
                    }

                    DataArchiver.writeStickersJSON(GlobalClass.getStickers(),context);

                    sticker = true;


                }catch (Exception e) {
                    Log.v(MainActivity.class.getSimpleName(), "Retrofit onResponse Exception. " + e.getMessage());
                    e.printStackTrace();

                    // Both loads are marked done on this path, as on a failure.
                    pack = true;
                    sticker = true;

                }
            }

            @Override
            public void onFailure(Call<GenericResponse<DataTodos>> call, Throwable t) {
                Log.v(MainActivity.class.getSimpleName(), "Retrofit onFailure");

                // A network failure ends both loads the same way as a success, so the flags alone
                // don't show whether any data arrived.
                pack = true;
                sticker = true;
            }
        });




        // GIF loading runs on a plain thread, so its file reads and the Api.fetchEmoticonosGif
        // call stay off the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {

                ArrayList<EmoticonosGif> existingEmoticonosGif = DataArchiver.readGifJSON(context);
                // Cached GIFs read from disk, if there are any, are added to GlobalClass before
                // the fetch runs.
                if(existingEmoticonosGif != null ) {

                    GlobalClass.addListEmoticonosGifExisting(existingEmoticonosGif);
                }

                Api.fetchEmoticonosGif(context);

                // gif is set to true before the list is written back, so a reader of the flag may
                // see true while the file write is still in progress.
                gif = true;

                DataArchiver.writeGifJSON(GlobalClass.getEmoticonosGif(),context);
            }
        }).start();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;


        //TODO DIALOGO Mostrar Valoracion
        mRatingDialog = new RatingDialog(this);

        // The prompt stays disabled unless the launch counter that SplashActivity increments has
        // reached 3. For example, a count of 3 enables it and resets the count to 0, so three more
        // launches are needed before the prompt is enabled again.
        mRatingDialog.setEnable(false);
        if(DataArchiver.readNentradas(context) >= 3) {
            mRatingDialog.setEnable(true);
            DataArchiver.writeNentradas(0,context);
        }

        mRatingDialog.setRatingDialogListener(new RatingDialog.RatingDialogInterFace() {
            @Override
            public void onSubmit(float ratingValue) {

                // Writing -1 marks that the user has rated. SplashActivity stops incrementing the
                // counter once it is -1, so the >= 3 check above no longer passes.
                DataArchiver.writeNentradas(-1,context);

                // Ratings of 4 or more open the store page: the market: scheme is tried first, and
                // the web URL is used when no app handles it. A rating of 0 shows the dialog again
                // with a hint, and any rating in between shows a single message dialog.
                if (ratingValue >= 4) {
                    mRatingDialog.closeDialog();
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent myApp = new Intent(Intent.ACTION_VIEW, uri);
                    myApp.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |     Intent.FLAG_ACTIVITY_NEW_DOCUMENT |     Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                    try {
                        startActivity(myApp);
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                    }
                }else if (ratingValue == 0){
                    mRatingDialog.showDialog();
                    GlobalClass.dialogoUnico(context,getString(R.string.seleccion_cero));
                }else {
                    GlobalClass.dialogoUnico(context,getString(R.string.dialogo_valoracion));
                }

            }

            @Override
            public void onDismiss() {

            }

            @Override
            public void onRatingChanged(float ratingValue) {

            }

        });

        mRatingDialog.showDialog();


        //TODO COMENTAR PARA SACAR SIEMRPE TODO SELECCIONADO POR DEFECTO
        for (int i = 0; i < GlobalClass.getStickers().size(); i++){
            // Each creation starts with no sticker selected; the null check skips empty slots in
            // the shared list.
            if (GlobalClass.getStickers().get(i) != null && GlobalClass.getStickers().get(i).isSelected()) {
                GlobalClass.getStickers().get(i).setSeleccionado(false);
            }
        }

        // Defaults to 0 when the extra is absent; SplashActivity always passes 0.
        pantalla = getIntent().getIntExtra("PANTALLA_PRINCIPAL",0);

        setContentView(R.layout.activity_main2);


        texto_seleccionado = findViewById(R.id.texto_seleccionado);
        boton_create_pack = findViewById(R.id.boton_create_pack);
        deseccionar_todo = findViewById(R.id.deseccionar_todo);
        // Clearing the selection hides the selection bar and the create-pack button, turns off
        // GlobalClass's selection mode, and then repaints. barra_select is assigned further down,
        // but it is only read on a click, which comes after onCreate has finished.
        deseccionar_todo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                barra_select.setVisibility(View.GONE);
                for (int i = 0; i < GlobalClass.getStickers().size(); i++){
                    if (GlobalClass.getStickers().get(i).isSelected()) {
                        GlobalClass.getStickers().get(i).setSeleccionado(false);
                    }
                }

                GlobalClass.setEstadoselect(false);
                fabCreatePack.setVisibility(View.GONE);

                GlobalClass myGlobal = new GlobalClass(context);
                myGlobal.pintar();
            }
        });
        // This button and fabCreatePack both build a pack from the current selection through a new
        // GlobalClass bound to this activity.
        boton_create_pack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GlobalClass myGlobal = new GlobalClass(context);
                myGlobal.createPack();
            }
        });
        barra_select = findViewById(R.id.barra_select);
        menu = findViewById(R.id.menu);
        menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (!drawer.isDrawerOpen(Gravity.START)) {
                    drawer.openDrawer(Gravity.START);
                }
                // The create-pack button is hidden whenever the menu icon is tapped, even if the
                // drawer was already open.
                fabCreatePack.setVisibility(View.GONE);
            }
        });

        fabCreatePack = findViewById(R.id.fabCreatePack);
        fabCreatePack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                GlobalClass myGlobal = new GlobalClass(context);
                myGlobal.createPack();
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawerLayout = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to drawerLayout. Calling syncState after
        // registering sets the icon to match the drawer's current state.
        toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.open, R.string.close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        FrameLayout adContainerView = findViewById(R.id.ad_view_container);
        MiPublicidad.baner(adContainerView, context);

        tabLayout = findViewById(R.id.tab_layout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);


        // Tabs are added in index order from 0 to NTAB - 1, and each index is matched against a
        // GlobalClass constant, so a tab's position equals that constant's value. An index that
        // matches no case adds no tab.
        for (int i = 0; i < GlobalClass.NTAB; i++) {
            switch (i) {
                case GlobalClass.PACK:
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.menu_5)));
                    break;

                case GlobalClass.NEW:
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.menu_2)));
                    break;

                case GlobalClass.TOP:
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.menu_1)));
                    break;

                case GlobalClass.GIF:
                    tabLayout.addTab(tabLayout.newTab().setText("GIF"));
                    break;

                case GlobalClass.MIS_PACK:
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.menu_4)));
                    break;

                case GlobalClass.FAVORITOS:
                    tabLayout.addTab(tabLayout.newTab().setText(getString(R.string.menu_9)));
                    break;
            }
        }
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // Starts the data loads and then paints at once, so the first paint uses whatever
        // GlobalClass held before the responses arrive.
        refreshListView(true);

        GlobalClass myGlobal = new GlobalClass(context);
        myGlobal.pintar();
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerClosed(@NonNull View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // Page items move the ViewPager to the page given by the same constant that sets the tab
        // position. menu_7 finishes the activity, and menu_8 opens InfoActivity.
        switch (item.getItemId()){
            case R.id.menu_3:
                viewPager.setCurrentItem(GlobalClass.NEW);
                break;

            case R.id.menu_4:
                viewPager.setCurrentItem(GlobalClass.MIS_PACK);
                break;

            case R.id.menu_5:
                viewPager.setCurrentItem(GlobalClass.PACK);
                break;

            case R.id.menu_6:
                viewPager.setCurrentItem(GlobalClass.TOP);
                break;

            case R.id.menu_10:
                viewPager.setCurrentItem(GlobalClass.GIF);
                break;

            case R.id.menu_9:
                viewPager.setCurrentItem(GlobalClass.FAVORITOS);
                break;

            case R.id.menu_7:
                finish();
                break;

            case R.id.menu_8:
                Intent intent = new Intent(context, InfoActivity.class);
                startActivity(intent);
                break;

            // An unknown item id throws, so any new drawer entry needs its own case here.
            default:throw new IllegalArgumentException("menu_stickers option not implemented!!");

        }

        // Runs for every handled item, including menu_7 after finish has been requested.
        drawerLayout.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onBackPressed() {

        // Back closes an open drawer first; only a press made while the drawer is closed reaches
        // the default handling, which finishes the activity.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }else {
            super.onBackPressed();
        }

    }

}
