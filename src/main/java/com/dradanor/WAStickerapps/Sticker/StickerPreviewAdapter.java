package com.dradanor.WAStickerapps.Sticker;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Api.Config;
import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.GlobalFun;
import com.dradanor.WAStickerapps.MainActivity;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;
import com.evlazo.materialwallpaper.json.JsonUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/**
 * A grid of stickers: all of GlobalClass's (newest first when orden, else by votes), the
 * favourites, or one pack's. A tap selects a sticker for a new pack, or in an own pack deletes it;
 * each cell can be made a favourite, shared and voted.
 */
public class StickerPreviewAdapter extends RecyclerView.Adapter<StickerPreviewAdapter.ViewHolder> implements Filterable {

    /** One grid cell, also used by the GIF grid. */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final SimpleDraweeView imagen;
        public final View seleccionado;
        public final TextView ayuda;
        public final ImageView favorito;
        public final View compartir;
        public final View votar;
        public final TextView votos;

        public ViewHolder(View view, int errorResource, int cellSize, int cellPadding) {
            super(view);
            imagen = view.findViewById(R.id.imagen);
            seleccionado = view.findViewById(R.id.seleccionado);
            ayuda = view.findViewById(R.id.ayuda);
            favorito = view.findViewById(R.id.favorito);
            compartir = view.findViewById(R.id.compartir);
            votar = view.findViewById(R.id.votar);
            votos = view.findViewById(R.id.votos);
            // Cells are square, cellSize pixels on each side, replacing the inflated layout's own
            // params.
            view.setLayoutParams(new RecyclerView.LayoutParams(cellSize, cellSize));
            view.setPadding(cellPadding, cellPadding, cellPadding, cellPadding);
            // Shown when the URI fails to load, for example a server file that does not exist.
            imagen.getHierarchy().setFailureImage(errorResource);
        }

        /** Shows the favourite state and the votes, and sends a vote to the server's url. */
        public void bind(Uri image, boolean esFavorito, int votosActuales, String urlVoto) {
            // The image may be a local file URI or a server URL, and the Fresco view loads either.
            imagen.setImageURI(image);
            favorito.setImageResource(esFavorito ? R.drawable.ic_favorito : R.drawable.ic_favorito_off);
            votos.setText(String.valueOf(votosActuales));
            // Each tap starts a new thread that requests urlVoto and discards the reply. The vote
            // count shown is not changed here.
            votar.setOnClickListener(view -> new Thread(() -> JsonUtils.getJSONString(urlVoto)).start());
        }
    }

    private final LayoutInflater inflater;
    private final int errorResource, cellSize, cellPadding;
    private final Activity activity;
    private final boolean favoritos, orden;
    private final StickerPack pack;
    private List<Sticker> stickerFiltred;

    /**
     * favoritos is a boxed Boolean that unboxes into the private constructor, so passing null
     * throws NullPointerException.
     */
    public StickerPreviewAdapter(LayoutInflater inflater, int errorResource, int cellSize, int cellPadding, Activity activity, Boolean favoritos, boolean orden) {
        this(inflater, errorResource, cellSize, cellPadding, activity, favoritos, orden, null);
    }

    /** The stickers of one pack, in the pack's own order. */
    public StickerPreviewAdapter(LayoutInflater inflater, int errorResource, int cellSize, int cellPadding, Activity activity, StickerPack pack) {
        this(inflater, errorResource, cellSize, cellPadding, activity, false, false, pack);
    }

    private StickerPreviewAdapter(LayoutInflater inflater, int errorResource, int cellSize, int cellPadding, Activity activity, boolean favoritos, boolean orden, StickerPack pack) {
        this.inflater = inflater;
        this.errorResource = errorResource;
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.activity = activity;
        this.favoritos = favoritos;
        this.orden = orden;
        this.pack = pack;
        stickerFiltred = todos();
    }

    /** Every sticker this grid shows, in its saved order; the pack's own list for a pack. */
    private List<Sticker> todos() {
        // A pack ignores favoritos and orden and shows getStickers() as it is.
        if (pack != null) return pack.getStickers();
        // The global list is copied into a new ArrayList before it is passed on for ordering. The
        // favourites list is passed as GlobalClass returns it.
        List<Sticker> stickers = favoritos ? GlobalClass.getNumbersfavoritos(activity) : new ArrayList<>(GlobalClass.getStickers());
        // Favourites use the mios order setting. Otherwise orden true picks the new setting and
        // false picks top.
        int tipo = favoritos ? DataArchiver.readOrden_stickers_mios(activity)
                : orden ? DataArchiver.readOrden_stickers_new(activity) : DataArchiver.readOrden_stickers_top(activity);
        return GlobalClass.getStickersOrden(stickers, tipo);
    }

    /** The stickers shown, which the caller may sort in place. */
    public List<Sticker> getStickerFiltred() {
        return stickerFiltred;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.sticker_item, parent, false), errorResource, cellSize, cellPadding);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // position indexes stickerFiltred, so after filtering the same position can hold a
        // different sticker.
        Sticker sticker = stickerFiltred.get(position);
        // Own stickers load from their uri, server ones from <service url>stickers/<image file
        // name>. The vote URL appends the id, so id 42 gives <Entry_voto>?id=42.
        holder.bind(sticker.getUri() != null ? sticker.getUri() : Uri.parse(ApiClient.getUrlService() + "stickers/" + sticker.getImageFileName()),
                AppDataFavoritos.isStickersFavorito(activity, sticker.getId()), sticker.getVotos(), Config.Entry_voto + "?id=" + sticker.getId());
        // The check mark follows the Sticker's own flag, so a recycled cell is reset on each bind.
        holder.seleccionado.setVisibility(sticker.isSelected() ? View.VISIBLE : View.GONE);
        // The hint shows only in the first cell of the newest-first grid, never for favourites,
        // and only while help is 0. seleccionar sets it to 1 after the first selection.
        holder.ayuda.setVisibility(position == 0 && orden && !favoritos && DataArchiver.readHelp(activity) == 0 ? View.VISIBLE : View.GONE);
        // Listeners are set again on every bind, so a recycled cell acts on the sticker it now
        // shows.
        holder.itemView.setOnClickListener(view -> {
            // In the general grids a tap toggles selection. In a pack only an own pack reacts, by
            // deleting the sticker, and a tap in a server pack does nothing.
            if (pack == null) {
                seleccionar(sticker);
            } else if (pack.getMia()) {
                // The position is read at tap time, not bind time, so it reflects earlier
                // removals. It is NO_POSITION (-1) while a layout is pending.
                GlobalFun.eliminar_sticker(activity, sticker, holder.getAdapterPosition(), null, pack, activity, this, inflater);
            }
        });
        holder.favorito.setOnClickListener(view -> {
            // Toggles from the saved state, so repeated taps alternate. notifyItemChanged then
            // rebinds the cell to show the new icon.
            AppDataFavoritos.setStickersFavorito(activity, sticker.getId(), !AppDataFavoritos.isStickersFavorito(activity, sticker.getId()));
            notifyItemChanged(holder.getAdapterPosition());
        });
        holder.compartir.setOnClickListener(view -> {
            // Own stickers are shared by their local URI string, server stickers by their id with
            // the last flag set.
            if (sticker.getUri() != null) {
                GlobalClass.compartir(activity, sticker.getUri().toString(), false, false);
            } else {
                GlobalClass.compartir(activity, String.valueOf(sticker.getId()), false, true);
            }
        });
    }

    /** Selects or deselects the sticker for a new pack; the main screen's selection bar follows the count. */
    private void seleccionar(Sticker sticker) {
        // The flag is stored on the Sticker object, so any other list holding the same object sees
        // the change.
        sticker.setSeleccionado(!sticker.isSelected());
        // The count is read after the toggle, so the first selection gives 1 and shows the bar.
        int seleccionados = GlobalClass.numeroSeleccionados();
        GlobalClass.setEstadoselect(seleccionados > 0);
        // Rebinds every cell so that all check marks match the flags.
        notifyDataSetChanged();
        // The bar and the create button exist only on MainActivity. Elsewhere only the flags and
        // GlobalClass's state change.
        if (activity instanceof MainActivity) {
            MainActivity main = (MainActivity) activity;
            main.barra_select.setVisibility(seleccionados > 0 ? View.VISIBLE : View.GONE);
            // The count follows the label text directly, for example the label and then 3.
            main.texto_seleccionado.setText(activity.getString(R.string.selecionados) + seleccionados);
            if (seleccionados > 0) main.fabCreatePack.show(); else main.fabCreatePack.hide();
            // Help is set to 1 before the FAB help is shown, so it shows once, and the position-0
            // hint disappears on the next bind.
            if (seleccionados > 0 && DataArchiver.readHelp(activity) == 0) {
                DataArchiver.writeHelp(1, activity);
                new GlobalClass(main).help_fab();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the filtered list, not every sticker.
        return stickerFiltred.size();
    }

    @Override
    public Filter getFilter() {
        return filtro(this::todos, Sticker::getImageFileName, found -> {
            stickerFiltred = found;
            notifyDataSetChanged();
        });
    }

    /** Keeps the items whose name holds the search text, any case; the empty text keeps them all. */
    public static <T> Filter filtro(Supplier<List<T>> todos, Function<T, String> nombre, Consumer<List<T>> publicar) {
        // Android runs performFiltering on a worker thread and publishResults on the UI thread, so
        // only publicar touches the adapter.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence query) {
                List<T> found = new ArrayList<>();
                for (T item : todos.get()) {
                    String name = nombre.apply(item);
                    // Both sides are lowercased in the default locale for every item, so "Cat"
                    // matches "my_cat.webp". The query must not be null.
                    if (name != null && name.toLowerCase().contains(query.toString().toLowerCase())) found.add(item);
                }
                FilterResults results = new FilterResults();
                results.values = found;
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence query, FilterResults results) {
                // The cast holds because performFiltering always stores an ArrayList of T in
                // values.
                publicar.accept((List<T>) results.values);
            }
        };
    }
}
