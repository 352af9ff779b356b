/*
 * Keeps two process-wide sticker and GIF lists and provides helpers that sort, search, merge and
 * count them, plus dialogs and flows driven by the main activity. Static methods work on the
 * shared lists and can be called from anywhere. An instance, bound to one MainActivity, runs the
 * pack-creation flow: createPack reads the selection flags on the shared stickers, and then either
 * builds a new pack or appends them to an existing one. Every path of that flow clears those
 * flags, resets the selection-mode flag and repaints the tabs through pintar. Sharing and enabling
 * a pack hand work to background threads and then start external activities through intents.
 */
package com.dradanor.WAStickerapps.Config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.dradanor.WAStickerapps.Amor.EmoticonosGif;
import com.dradanor.WAStickerapps.Api.Api;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.Model.DialogoCarga;
import com.dradanor.WAStickerapps.PagerAdapter;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.StickerPack.ImageManipulation;
import com.dradanor.WAStickerapps.StickerPack.StickerPackListAdapter;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;
import com.dradanor.WAStickerapps.Vistas.StickeListFragment;
import com.dradanor.WAStickerapps.Vistas.StickerPackDetailsActivity;
import com.dradanor.mipublicidad.MiPublicidad;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import outlander.showcaseview.ShowcaseViewBuilder;

/**
 * Mixes static state shared by every caller with per-instance UI code that needs the MainActivity
 * passed to the constructor.
 */
public class GlobalClass  {

    /**
     * Sort modes for getStickersOrden and getGifOrden: the two FAVORITOS modes sort by votes and
     * the two INSERCION modes sort by id. Any other value leaves the list unchanged.
     */
    public final  static int ORDEN_FAVORITOS_CRECIENTE=1;
    public final  static int ORDEN_FAVORITOS_DECRECIENTE=0;
    public final  static int ORDEN_INSERCION_CRECIENTE=3;
    public final  static int ORDEN_INSERCION_DECRECIENTE=2;
    public static final  boolean MVOTOS_LISTA=true;
    /**
     * Shared sticker list read and changed by every static helper here. addListStickerExisting
     * keeps it in descending id order, and its entries carry the selection flags the pack flow
     * reads.
     */
    private static  List<Sticker> stickers=new ArrayList<>();
    /**
     * Set only when the existing-pack list dialog is built, and cancelled by
     * OnContainerLayoutClickedListener after a pack is picked.
     */
    private Dialog dialogoLista;
    /**
     * Tab positions used with context.pantalla and viewPager.setCurrentItem. NTAB below is their
     * count.
     */
    public final  static  int PACK=0,NEW=1,TOP=2,GIF=3,MIS_PACK=4,FAVORITOS=5;
    public final  static  int NTAB=6;
    public final  static  int NCOLUMNAS_PACK=4;
    private MainActivity context;
    /**
     * Selection-mode flag shared through setEstadoselect and getEstadoselect. Each pack-flow exit
     * path resets it to false.
     */
    private static boolean estadoselect=false;
    public final  static int NCOMUNA_MAX=5,NCOMUNA_MIN=1,NCOMUNA_INICAIL=3;


    /**
     * Reuses the two-button layout as a one-message dialog: the second button is hidden and the
     * message becomes the first button's label. No click listener is set, so only back or an
     * outside tap closes it. It is shown only while the activity is not finishing, because showing
     * a dialog on a finishing activity's window can throw.
     */
    public  static  void  dialogoUnico(final Activity context, String mensaje){
        final Dialog dialog=new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_dos_botones);
        Button nuevo=dialog.findViewById(R.id.pack_nuevo);
        Button existente=dialog.findViewById(R.id.pack_existente);
        existente.setVisibility(View.GONE);
        nuevo.setText(mensaje);
        if (!context.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * mensaje is a string resource id, not text. When finalizar is true the single button finishes
     * the whole activity; otherwise it only dismisses the dialog.
     */
    public  static  void  dialogoUnico_con_boton(final Activity context, int mensaje, final boolean finalizar){
        final Dialog dialogBuilder = new Dialog(context);
        dialogBuilder.setContentView(R.layout.custom_error_pack);
        dialogBuilder.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv_nombre=  dialogBuilder.findViewById(R.id.tv_mensage);
        tv_nombre.setTextColor(context.getResources().getColor(R.color.white));
        tv_nombre.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv_nombre.setText(mensaje);

        TextView btn_yes=  dialogBuilder.findViewById(R.id.btn_yes);
        btn_yes.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(finalizar)
                    context.finish();
                else
                  dialogBuilder.dismiss();
            }
        });

        dialogBuilder.show();
    }



    public static void setEstadoselect( boolean estadoselect) {
        GlobalClass.estadoselect = estadoselect;
    }

    public static boolean getEstadoselect() {
        return estadoselect;
    }
    public   GlobalClass(MainActivity mainActivity){
        this.context=mainActivity;

    }
    /**
     * Records the download on a worker thread so the network call stays off the calling thread. It
     * then writes every pack to JSON and sends the external app's enable-sticker-pack intent with
     * the pack id, a provider authority and the pack name.
     */
    public static void addStickerPackToWhatsApp(Activity context, String identifier, String stickerPackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
               Api.votodescargas(context,identifier);
            }
        }).start();
            // The JSON is written synchronously before the intent starts, so the stored pack data
            // already includes the latest packs when the request is sent.
            DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), context);
        Intent intent = new Intent();
        intent.setAction("com.whatsapp.intent.action.ENABLE_STICKER_PACK");
        intent.putExtra("sticker_pack_id", identifier);
        intent.putExtra("sticker_pack_authority", "com.fendenix.emoticonos.stickercontentprovider");
        intent.putExtra("sticker_pack_name", stickerPackName);
        try {
            // Request code 200 identifies this result in the activity's onActivityResult. If no
            // app handles the action, an error toast is shown instead.
            context.startActivityForResult(intent, 200);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.error_adding_sticker_pack, Toast.LENGTH_LONG).show();
        }
    }
    /**
     * Builds a new list of shared stickers whose ids are marked favourite in AppDataFavoritos.
     * Order follows the shared list.
     */
    public static List<Sticker> getNumbersfavoritos(Context context){
        List<Sticker> sta=new ArrayList<>();
        for (int i = 0; i < stickers.size() ; i++) {
            if ( AppDataFavoritos.isStickersFavorito(context,stickers.get(i).getId())) {
                sta.add(stickers.get(i));
            }
        }
        return sta;
    }
    /**
     * Counts the same favourites as getNumbersfavoritos without building a list, and skips null
     * entries.
     */
    public static int getNumberfavoritos(Context context){
        int cont=0;
        for (int i = 0; i < stickers.size() ; i++) {
            if(stickers.get(i)!=null)
                 if ( AppDataFavoritos.isStickersFavorito(context,stickers.get(i).getId())) {
                    cont++;
                }
        }
        return cont;
    }
    /**
     * Linear search by id that skips null entries. It returns null when no sticker matches, so
     * callers must check the result.
     */
    public  static  Sticker getStickerId(int id){
        for (int i = 0; i < stickers.size(); i++) {
            if((stickers.get(i))!=null)
                if(stickers.get(i).getId()==id){
                    return stickers.get(i);
                }
        }
        return null;
    }
    /**
     * Sorts the given list in place by swapping each position i with any later, better-placed
     * element, and returns the same list object. Example with ascending votes [5,2,9]: at i=0, 5>2
     * swaps to [2,5,9] and 2>9 does not swap; at i=1, 5>9 does not swap. The result is [2,5,9].
     * Pairs where either entry is null are never compared or swapped.
     */
    public  static List<Sticker> getStickersOrden( List<Sticker> stickers,int tipo){
        Sticker aux;
     switch (tipo){
         case ORDEN_FAVORITOS_CRECIENTE:
             for (int i = 0; i < stickers.size()-1; i++) {
                 for (int j = i+1; j < stickers.size(); j++) {
                     if(stickers.get(i)!=null && stickers.get(j)!=null)
                         if(stickers.get(i).getVotos()> stickers.get(j).getVotos()){
                             aux=stickers.get(i);
                             stickers.set(i,stickers.get(j));
                             stickers.set(j,aux);
                         }
                 }
             }
             break;
         // Same pass with the comparison reversed, so higher vote counts move to the front.
         case ORDEN_FAVORITOS_DECRECIENTE:
             for (int i = 0; i < stickers.size()-1; i++) {
                 for (int j = i+1; j < stickers.size(); j++) {
                     if(stickers.get(i)!=null && stickers.get(j)!=null)
                         if(stickers.get(i).getVotos()< stickers.get(j).getVotos()){
                             aux=stickers.get(i);
                             stickers.set(i,stickers.get(j));
                             stickers.set(j,aux);
                         }
                 }
             }
             break;
         // Sorts by id ascending. Elsewhere this list is kept in descending id order, so this mode
         // reverses that order.
         case ORDEN_INSERCION_CRECIENTE:
             for (int i = 0; i < stickers.size()-1; i++) {
                 for (int j = i+1; j < stickers.size(); j++) {
                     if(stickers.get(i)!=null && stickers.get(j)!=null)
                         if(stickers.get(i).getId()>stickers.get(j).getId()){
                             aux=stickers.get(i);
                             stickers.set(i,stickers.get(j));
                         stickers.set(j,aux);
                         }
                 }
             }
                break;
         case ORDEN_INSERCION_DECRECIENTE:
             for (int i = 0; i < stickers.size()-1; i++) {
                 for (int j = i+1; j < stickers.size(); j++) {
                     if(stickers.get(i)!=null && stickers.get(j)!=null)
                         if(stickers.get(i).getId()<stickers.get(j).getId()){
                             aux=stickers.get(i);
                             stickers.set(i,stickers.get(j));
                             stickers.set(j,aux);
                         }
                 }
             }
             break;
     }
     return  stickers;
    }
    /**
     * GIF twin of getStickersOrden, with the same modes, in-place swaps, null skipping and return
     * of the same list.
     */
    public  static List<EmoticonosGif> getGifOrden( List<EmoticonosGif> emoticonosGifs,int tipo){
        EmoticonosGif aux;
        switch (tipo){
            case ORDEN_FAVORITOS_CRECIENTE:
                for (int i = 0; i < emoticonosGifs.size()-1; i++) {
                    for (int j = i+1; j < emoticonosGifs.size(); j++) {
                        if(emoticonosGifs.get(i)!=null && emoticonosGifs.get(j)!=null)
                            if(emoticonosGifs.get(i).getVotos()> emoticonosGifs.get(j).getVotos()){
                                aux=emoticonosGifs.get(i);
                                emoticonosGifs.set(i,emoticonosGifs.get(j));
                                emoticonosGifs.set(j,aux);
                            }
                    }
                }
                break;
            case ORDEN_FAVORITOS_DECRECIENTE:
                for (int i = 0; i < emoticonosGifs.size()-1; i++) {
                    for (int j = i+1; j < emoticonosGifs.size(); j++) {
                        if(emoticonosGifs.get(i)!=null && emoticonosGifs.get(j)!=null)
                            if(emoticonosGifs.get(i).getVotos()< emoticonosGifs.get(j).getVotos()){
                                aux=emoticonosGifs.get(i);
                                emoticonosGifs.set(i,emoticonosGifs.get(j));
                                emoticonosGifs.set(j,aux);
                            }
                    }
                }
                break;
            case ORDEN_INSERCION_CRECIENTE:
                for (int i = 0; i < emoticonosGifs.size()-1; i++) {
                    for (int j = i+1; j < emoticonosGifs.size(); j++) {
                        if(emoticonosGifs.get(i)!=null && emoticonosGifs.get(j)!=null)
                            if(emoticonosGifs.get(i).getId()>emoticonosGifs.get(j).getId()){
                                aux=emoticonosGifs.get(i);
                                emoticonosGifs.set(i,emoticonosGifs.get(j));
                                emoticonosGifs.set(j,aux);
                            }
                    }
                }
                break;
            case ORDEN_INSERCION_DECRECIENTE:
                for (int i = 0; i < emoticonosGifs.size()-1; i++) {
                    for (int j = i+1; j < emoticonosGifs.size(); j++) {
                        if(emoticonosGifs.get(i)!=null && emoticonosGifs.get(j)!=null)
                            if(emoticonosGifs.get(i).getId()<emoticonosGifs.get(j).getId()){
                                aux=emoticonosGifs.get(i);
                                emoticonosGifs.set(i,emoticonosGifs.get(j));
                                emoticonosGifs.set(j,aux);
                            }
                    }
                }
                break;
        }
        return  emoticonosGifs;
    }

    /**
     * Returns the live shared list, not a copy, so changes by the caller are seen by every other
     * helper.
     */
    public static List<Sticker> getStickers() {
       return stickers;
    }

    /**
     * Index of the first non-null sticker with this id, or -1. Entries with a duplicate id after
     * the first are never returned.
     */
    public static int getpos_id( int id) {
        for (int i = 0; i < stickers.size(); i++) {
            if (stickers.get(i) != null)
            if (stickers.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Counts non-null stickers whose selection flag is set. createPack and the pack-list listener
     * compare this count against the 30-sticker limit.
     */
    public  static  int numeroSeleccionados(){
        int numero=0;
        for (int i = 0; i < stickers.size(); i++) {
            if(stickers.get(i)!=null)
                if(stickers.get(i).isSelected())
                    numero++;
        }
        return  numero;

    }

    // Updates the votes of known stickers and inserts new ones before the first sticker with a lower or equal id
    public  static  void  addListStickerExisting(List<Sticker> st){
        // salir becomes true either on an id match, which updates votes, or as soon as a pair
        // fails the checks. Those checks are: both entries are non-null, both have an image file
        // name, and the incoming sticker is not marked as mine. Either way the incoming sticker is
        // not inserted.
        boolean salir,relleno;
        for (int i = 0; i < st.size(); i++) {
            salir=false;
            for (int j = 0; !salir && j < stickers.size(); j++) {
                if(st.get(i)!=null && stickers.get(j)!=null && st.get(i).getImageFileName()!=null && stickers.get(j).getImageFileName()!=null && !st.get(i).getMio()){
                    if(stickers.get(j).getId()==st.get(i).getId()) {
                        stickers.get(j).setVotos(st.get(i).getVotos());
                        salir = true;
                    }
                }else{
                    salir=true;
                }

            }
            // Only reached when the scan finished without a match or a failed check. When the
            // shared list is empty the scan never runs, so the first incoming element is appended
            // without any of those checks.
            if(!salir){
                if(stickers.size()==0){
                    stickers.add(st.get(i));
                }else {
                    relleno=false;
                    // Inserts before the first entry whose id is less than or equal to the new id,
                    // keeping descending order. Example: ids [9,7,4] with new id 6 puts 6 at index
                    // 2, giving [9,7,6,4]. New id 1 finds no slot and is appended by the branch
                    // below.
                    for (int j = 0; relleno==false && j < stickers.size() ; j++) {
                        if(stickers.get(j).getId()<=st.get(i).getId()) {
                            relleno = true;
                            stickers.add(j, st.get(i));
                        }
                    }
                    if(!relleno){
                        stickers.add( st.get(i));
                    }
                }
            }

        }

    }
    /**
     * Shared GIF list, kept in descending id order by addListEmoticonosGifExisting.
     */
    private static List <EmoticonosGif> emoticonosGif=new ArrayList<>();

    public static List<EmoticonosGif> getEmoticonosGif() {
        return emoticonosGif;
    }

    /**
     * Returns a new list of GIFs whose ids are marked favourite in AppDataFavoritos.
     */
    public static List<EmoticonosGif> getEmoticonosGiffavoritos(Context context) {
        List<EmoticonosGif> emoticonosGifavorito=new ArrayList<>();
        for (int i = 0; i <emoticonosGif.size() ; i++) {
            if (AppDataFavoritos.isGifsFavorito(context,emoticonosGif.get(i).getId())) {
                emoticonosGifavorito.add(emoticonosGif.get(i));
            }
        }
        return emoticonosGifavorito;
    }

    /**
     * Same merge as addListStickerExisting, but an entry passes the checks when it is non-null and
     * its id is not -1. A failed check stops the scan without inserting. Otherwise votes are
     * updated on an id match, or the new GIF is inserted before the first entry with an id less
     * than or equal to its own.
     */
    public static void addListEmoticonosGifExisting(  List<EmoticonosGif> st) {
        boolean salir,relleno;
        for (int i = 0; i < st.size(); i++) {
            salir=false;
            for (int j = 0; !salir && j < emoticonosGif.size(); j++) {
                if(st.get(i)!=null && emoticonosGif.get(j)!=null && st.get(i).getId()!=-1 && emoticonosGif.get(j).getId()!=-1){
                    if(emoticonosGif.get(j).getId()==st.get(i).getId()) {
                        emoticonosGif.get(j).setVotos(st.get(i).getVotos());
                        salir = true;
                    }
                }else{
                    salir=true;
                }

            }
            if(!salir){
                if(emoticonosGif.size()==0){
                    emoticonosGif.add(st.get(i));
                }else {
                    relleno=false;
                    for (int j = 0; relleno==false && j < emoticonosGif.size() ; j++) {
                        if(emoticonosGif.get(j).getId()<=st.get(i).getId()) {
                            relleno = true;
                            emoticonosGif.add(j, st.get(i));
                        }
                    }
                    if(!relleno){
                        emoticonosGif.add( st.get(i));
                    }
                }
            }

        }
    }

    /**
     * Index of the first GIF with this id, or -1. Unlike getpos_id there is no null check, so the
     * list must not hold null entries.
     */
    public static int getpos_id_gif(int id) {
        for (int i = 0; i < emoticonosGif.size(); i++) {

            if (emoticonosGif.get(i).getId() == id) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Shares one image through ACTION_SEND. gif picks the large-GIF download; otherwise numero
     * picks a sticker download by identifier; otherwise identifier is parsed as a Uri and that
     * image is copied locally. All of the work runs on a new thread, and the loading dialog is
     * driven through runOnUiThread.
     */
    public static void compartir(final Activity context, final  String identifier, final boolean gif, final boolean numero){
        // One-element array so the anonymous Runnables can assign and later read the same dialog
        // reference.
        final DialogoCarga[] carga = new DialogoCarga[1];
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both this post and the closing post below go through runOnUiThread from the
                // worker thread. They are queued in order, so the dialog is created before fin is
                // called.
                context.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        carga[0] =new DialogoCarga(context, context.getResources().getString(R.string.cargando));
                        carga[0].cargar();
                    }
                });
                // Empties the fileaux folder before each share. list() is only called after
                // isDirectory succeeds, because it returns null when the path is not a directory.
                File fileaux = new File(context.getFilesDir() + "/fileaux");
                if(fileaux.isDirectory()){
                    String[]files=fileaux.list();
                    for (int i = 0; i < files.length; i++) {
                        new File(fileaux,files[i]).delete();
                    }

                }
                File file;
                if(gif) {
                    file = Api.downloadGifGrande(context, identifier);
                }else{
                    if(numero)
                        file =Api.downloadSticker(context, identifier);
                    else
                        file =ImageManipulation.copiarImageAux(context,Uri.parse(identifier));
                }

                // When the download or copy returns null, no intent is sent but the loading dialog
                // is still closed below.
                if(file!=null){
                    // FileProvider needs an authority declared in the manifest; this one is built
                    // as the package name plus ".provider", and the file must sit under a path
                    // that provider exposes.
                    Uri contentUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName()+".provider", file);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.txt_msg_share_app)+ " http://stickers.example/app");
                    intent.putExtra(Intent.EXTRA_STREAM,contentUri);
                    intent.setType("image/*");
                    context.startActivity(intent);
                }
               context.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       carga[0].fin();
                   }
               });

            }
        }).start();
    }

    /**
     * Shows the create-pack tutorial only when the stored help counter equals 1. Next advances the
     * counter and starts createPack with selection mode on. Skip stores -1, which no longer
     * matches 1, so the tutorial does not appear again.
     */
    public void  help_fab(){

        if(DataArchiver.readHelp(context)==1){
            ShowcaseViewBuilder showcaseViewBuilder = ShowcaseViewBuilder
                    .init(context);
            RelativeLayout control = (RelativeLayout) context
                    .findViewById(R.id.central);
            Rect visibleDisplayRect = new Rect();
            View decorView = context.getWindow().getDecorView();
            decorView.getWindowVisibleDisplayFrame(visibleDisplayRect);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
            View custom_view = inflater.inflate (R.layout.skip_layout2,null);
            RelativeLayout fondo = custom_view.findViewById(R.id.fondo_help);
            // Sizes the tutorial's background view to the current size of the central layout and
            // offsets it by the root view's position, so the overlay covers that area.
            RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) fondo.getLayoutParams();
            layoutParams.height=control.getHeight();
            layoutParams.width=control.getWidth();
            layoutParams.leftMargin=(int) control.getRootView().getX();
            layoutParams.topMargin=(int)control.getRootView().getY();
            fondo.setLayoutParams(layoutParams);
            showcaseViewBuilder
                    .setTargetView(context.fabCreatePack)
                    .setBackgroundOverlayColor(context.getResources().getColor(R.color.redlayout))
                    .setRingColor(context.getResources().getColor(R.color.greenlayout))
                    .setRingWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics()))
                    .setCustomViewMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 70, context.getResources().getDisplayMetrics()))
                    .addCustomView(custom_view);
            showcaseViewBuilder.show();
            showcaseViewBuilder.setClickListenerOnView(R.id.next_btn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showcaseViewBuilder.hide();
                   setEstadoselect(true);
                   createPack();
                    DataArchiver.writeHelp(DataArchiver.readHelp(context)+1,context);
                }
            });
            showcaseViewBuilder.setClickListenerOnView(R.id.skip_btn, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   showcaseViewBuilder.hide();
                   DataArchiver.writeHelp(-1,context);
                }
            });
        }

    }

    /**
     * Entry point of pack creation. With nothing selected it goes straight to the new-pack form.
     * With more than 30 selected it only shows the limit message. Otherwise it offers a choice
     * between a new pack and an existing pack, or opens the new-pack form directly when
     * getMioStickerPack(false) is empty.
     */
    public void createPack() {
        MiPublicidad.verInterstitialAd(context);
        int selec= numeroSeleccionados();
        setEstadoselect(false);
        if(selec==0){
            addNewStickerPack() ;
        }else{
            String label=  "";
            boolean salir = false;
            if(selec>30){
                label+=(context.getResources().getString(R.string.max_stickers));
                salir=true;
            }

            if(salir) {
                dialogoUnico(context,label);
            }else{
                final Dialog dialog=new Dialog(context);
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialogo_dos_botones);
                // Cancelling the choice dialog, by back or an outside tap, ends selection mode: it
                // clears every selection flag, hides the selection bar and button, and repaints.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        for (int i = 0; i < getStickers().size() ; i++) {
                            if(getStickers().get(i).isSelected()){

                                getStickers().get(i).setSeleccionado(false);
                            }
                        }
                        GlobalClass.setEstadoselect(false);
                        context.barra_select.setVisibility(View.GONE);
                        context.fabCreatePack.setVisibility(View.GONE);
                        pintar();
                    }
                });

                final Button  nuevo=dialog.findViewById(R.id.pack_nuevo);
                nuevo.setText(context.getResources().getText(R.string.nuevopaquete));
                nuevo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        addNewStickerPack();
                        context.fabCreatePack.setVisibility(View.GONE);
                        dialog.dismiss();
                    }
                });
                final Button existente=dialog.findViewById(R.id.pack_existente);
                existente.setText(context.getResources().getText(R.string.paqueteexistente));

                existente.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                                                // Assigned here so the pack-list click listener can
                                                // close this dialog after a pack is chosen.
                                                dialogoLista=new Dialog(context);
                        Objects.requireNonNull(dialogoLista.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
                        dialogoLista.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogoLista.setContentView(R.layout.dialogo_lista_pack);
                        RecyclerView listaPacks = dialogoLista.findViewById(R.id.sticker_pack_list);
                        TextView texseleccionados= dialogoLista.findViewById(R.id.textView2);
                        texseleccionados.setText(context.getResources().getString(R.string.selecionados) +numeroSeleccionados());
                        // The adapter lists the same packs that decided whether this choice dialog
                        // appears. Clicks go to the OnContainerLayoutClickedListener field.
                        listaPacks.setAdapter(new StickerPackListAdapter(StickerBook.getMioStickerPack(false), OnContainerLayoutClickedListener));
                        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
                        layoutManager.setOrientation(RecyclerView.VERTICAL);
                        listaPacks.setLayoutManager(layoutManager);
                        dialogoLista.show();
                        dialog.dismiss();
                    }
                });
                if(StickerBook.getMioStickerPack(false).size()==0) {

                    addNewStickerPack() ;
                }else {
                    dialog.show();
                }

            }
        }

    }

    /**
     * Form asking for the pack name and an optional creator. Cancel, whether by the button or by
     * back, clears the selection, resets selection mode and repaints, the same as the choice
     * dialog.
     */
    private void addNewStickerPack() {
        final Dialog dialog=new Dialog(context);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialogo_crear);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                for (int i = 0; i < getStickers().size() ; i++) {
                    if(getStickers().get(i).isSelected()){

                        getStickers().get(i).setSeleccionado(false);
                    }
                }

                GlobalClass.setEstadoselect(false);
                pintar();
                context.fabCreatePack.setVisibility(View.GONE);
                context.barra_select.setVisibility(View.GONE);
            }
        });
        TextView cancelar= dialog.findViewById(R.id.cancelar);
        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                for (int i = 0; i < getStickers().size() ; i++) {
                    if(getStickers().get(i).isSelected()){

                        getStickers().get(i).setSeleccionado(false);
                    }
                }

                GlobalClass.setEstadoselect(false);
                context.barra_select.setVisibility(View.GONE);
                context.fabCreatePack.setVisibility(View.GONE);
                pintar();
                dialog.dismiss();
            }
        });
        TextView aceptar= dialog.findViewById(R.id.aceptar);
        final EditText et_nombre =  dialog.findViewById(R.id.pack_name);
        final EditText et_nombre_creador =  dialog.findViewById(R.id.pack_creator);

        aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name shows the error on the field and leaves the dialog open. The
                // branch below runs only when a name is present.
                if (TextUtils.isEmpty(et_nombre.getText())) {
                    et_nombre.setError(context.getString(R.string.campos));

                }
                if (!TextUtils.isEmpty(et_nombre.getText())) {
                    if(TextUtils.isEmpty(et_nombre_creador.getText())){
                        // The name is passed as both the first and second argument. A blank
                        // creator falls back to the default label string, and the tray icon is the
                        // bundled default drawable addressed by an android.resource Uri.
                        createNewStickerPackAndOpenIt(et_nombre.getText().toString(),et_nombre.getText().toString(),context.getString(R.string.labal_dradanor),Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.tray_icon_default));
                    }else
                        createNewStickerPackAndOpenIt(et_nombre.getText().toString(),et_nombre.getText().toString(),et_nombre_creador.getText().toString(),Uri.parse("android.resource://" + context.getPackageName() + "/" + R.drawable.tray_icon_default));
                    dialog.dismiss();
                }
            }
        });
        dialog.show();

    }


    /**
     * Gives the pack a random UUID as its identifier and moves every selected shared sticker into
     * it, clearing each flag as it goes. It then switches the saved tab to MIS_PACK and repaints,
     * stores the pack with StickerBook.addStickerPackExisting, and opens its details screen marked
     * as newly created. The three extras must match the keys StickerPackDetailsActivity reads.
     */
    private void createNewStickerPackAndOpenIt(String name , String id , String publisher, Uri  uri) {
        String identifier = UUID.randomUUID().toString();
        List<Sticker>  stms=new ArrayList<>();
        for (int i = 0; i < getStickers().size() ; i++) {
            if(getStickers().get(i).isSelected()){
                stms.add( getStickers().get(i));
                getStickers().get(i).setSeleccionado(false);
            }
        }
        GlobalClass.setEstadoselect(false);
        context.barra_select.setVisibility(View.GONE);
        context.fabCreatePack.setVisibility(View.GONE);
        context.pantalla=GlobalClass.MIS_PACK;
        pintar();
        StickerPack newStickerPack = new StickerPack(
                identifier,
                id,
                name,
                publisher,
                uri,
                 "", "","", "" ,
                context,stms);
        StickerBook.addStickerPackExisting(newStickerPack,-1);
       context.fabCreatePack.setVisibility(View.GONE);
       context.toggle.setDrawerIndicatorEnabled(true);
       setEstadoselect(false);
        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", identifier);
        intent.putExtra("isNewlyCreated", true);
      context.startActivity(intent);
    }


    /**
     * Runs when a pack is picked in the existing-pack list. The 30-sticker limit covers the pack's
     * current stickers plus the selection: for example 10 selected plus 20 in the pack gives 30,
     * which is allowed, while 10 plus 25 gives 35 and shows the limit message.
     */
    private  final StickerPackListAdapter.OnContainerLayoutClickedListener OnContainerLayoutClickedListener =new StickerPackListAdapter.OnContainerLayoutClickedListener() {
        @Override
        public void onContainerLayoutClicked(StickerPack stickerPack) {
            if(numeroSeleccionados()+stickerPack.getnumero_stickers()>30){
                dialogoUnico(context,context.getString(R.string.max_stickers));
            }else {
                // dialogoLista is assigned only by the "existing pack" button before this list is
                // shown, and this listener is reachable only from that list, so it is set here.
                dialogoLista.cancel();
                List<Sticker> stms=new ArrayList<>();
                for (int i = 0; i < getStickers().size() ; i++) {
                    if(getStickers().get(i).isSelected()){
                        stms.add( getStickers().get(i));
                        getStickers().get(i).setSeleccionado(false);
                    }
                }
                for (int i = 0; i <stms.size() ; i++) {
                    // Appends to the pack looked up again by identifier in StickerBook, so the
                    // stored pack is the one changed. The JSON write that follows saves this
                    // change.
                    StickerBook.getStickerPackById(stickerPack.identifier).getStickers().add(  stms.get(i));

                }
                DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(),context);
                context.fabCreatePack.setVisibility(View.INVISIBLE);
                openPackDetailScreen(stickerPack);
                context.barra_select.setVisibility(View.INVISIBLE);
                context.toggle.setDrawerIndicatorEnabled(false);
               context.pantalla=GlobalClass.MIS_PACK;
                setEstadoselect(false);
                pintar();
            }
        }
    };
    /**
     * Rebuilds the main screen each time it is called. It wires the navigation drawer, sets the
     * header name, creates a fresh PagerAdapter, links the tabs and pager in both directions, and
     * restores the page saved in context.pantalla. Every call also requests an interstitial ad.
     */
    public  void pintar() {
        MiPublicidad.verInterstitialAd(context);
        NavigationView  navigationView = context.findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(context);
        navigationView.setItemIconTintList(null);
        View headerview =  navigationView.getHeaderView(0);
        TextView nombre= headerview.findViewById(R.id.nombre);
        // A stored user name equal to the default label is treated as no name, so the default
        // label and launcher icon are shown instead.
        if(!DataArchiver.readNombreUsuario(context).equals(context.getString(R.string.labal_dradanor))){
            nombre.setText(DataArchiver.readNombreUsuario(context));
        }else{
            nombre.setText(context.getString(R.string.labal_dradanor));
            ((ImageView)headerview.findViewById(R.id.imageView4)).setImageResource( R.mipmap.ic_launcher);
        }
       context.viewPager = context.findViewById(R.id.pager);
        PagerAdapter pagerAdapter=new PagerAdapter(context.getSupportFragmentManager());
        context.viewPager.setAdapter(pagerAdapter);
        // Each repaint replaces the listeners of the one before.
        context.viewPager.clearOnPageChangeListeners();
        context.tabLayout.clearOnTabSelectedListeners();
        context.viewPager .addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(context.tabLayout));
     context.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                context.viewPager.setCurrentItem(tab.getPosition());
                // Saving the tab position in pantalla is what lets the setCurrentItem call below
                // restore the same tab after the next repaint.
                context.pantalla=tab.getPosition();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        context.viewPager.setCurrentItem(context.pantalla);



    }

    /**
     * Opens the details screen for an existing pack. Without the isNewlyCreated extra, the screen
     * receives only the up-button flag and the pack identifier.
     */
    public  void  openPackDetailScreen(final StickerPack pack) {
        Intent intent = new Intent(context, StickerPackDetailsActivity.class);
        intent.putExtra("show_up_button", true);
        intent.putExtra("sticker_pack", pack.identifier);
        context.startActivity(intent);
    }
    /**
     * Clears every selection, switches to the NEW tab, and on a worker thread looks for a visible
     * StickeListFragment whose arguments have FAVORITOS false and ORDEN true. It then runs that
     * fragment's help on the UI thread.
     */
    public void ayuda(){
        for (int i = 0; i < getStickers().size() ; i++) {
            if(getStickers().get(i).isSelected()){

                getStickers().get(i).setSeleccionado(false);
            }
        }
        // Help always opens on the new stickers list.
        context.viewPager.setCurrentItem(NEW);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Fragment fragment : context.getSupportFragmentManager().getFragments()) {
                    if(fragment!=null)
                        if(fragment.getArguments()!=null)
                             if(fragment.isVisible())
                                 if(!fragment.getArguments().getBoolean("FAVORITOS"))
                                     if(fragment.getArguments().getBoolean("ORDEN")) {
                                         if ((fragment instanceof StickeListFragment)) {
                                             try {
                                                 // The 200 ms pause happens on the worker thread, not
                                                 // the UI thread. The fragment's ayuda call is then
                                                 // posted back through runOnUiThread, because
                                                 // fragment views must be used on the UI thread.
                                                 Thread.sleep(200);
                                             } catch (InterruptedException e) {
                                                 e.printStackTrace();
                                             }
                                             if (context != null)
                                                 context.runOnUiThread(new Runnable() {
                                                     @Override
                                                     public void run() {
                                                         ((StickeListFragment) fragment).ayuda(fragment.getContext());
                                                     }
                                                 });
                                         }
                                     }

                }

            }
        }).start();

    }


}
