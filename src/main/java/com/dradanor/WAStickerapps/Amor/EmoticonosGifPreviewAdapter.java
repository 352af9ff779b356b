package com.dradanor.WAStickerapps.Amor;

import android.app.Activity;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Api.Config;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.Utils.AppDataFavoritos;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of GlobalClass's GIFs, or of the favourite ones; each cell can be made a favourite,
 * shared and voted.
 */
public class EmoticonosGifPreviewAdapter extends RecyclerView.Adapter<StickerPreviewAdapter.ViewHolder> implements Filterable {

    private final LayoutInflater inflater;
    private final int errorResource, cellSize, cellPadding;
    private final Activity activity;
    private final boolean favoritos;
    private List<EmoticonosGif> gifFiltred;

    public EmoticonosGifPreviewAdapter(LayoutInflater inflater, int errorResource, int cellSize, int cellPadding, Activity activity, Boolean favoritos) {
        this.inflater = inflater;
        this.errorResource = errorResource;
        this.cellSize = cellSize;
        this.cellPadding = cellPadding;
        this.activity = activity;
        // The Boolean parameter is unboxed here, so passing null throws a NullPointerException.
        this.favoritos = favoritos;
        gifFiltred = todos();
    }

    private List<EmoticonosGif> todos() {
        return favoritos ? GlobalClass.getEmoticonosGiffavoritos(activity) : new ArrayList<>(GlobalClass.getEmoticonosGif());
    }

    /** The GIFs shown, which the caller may sort in place. */
    public List<EmoticonosGif> getStickerFiltred() {
        return gifFiltred;
    }

    @NonNull
    @Override
    public StickerPreviewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new StickerPreviewAdapter.ViewHolder(inflater.inflate(R.layout.sticker_item, parent, false), errorResource, cellSize, cellPadding);
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPreviewAdapter.ViewHolder holder, int position) {
        EmoticonosGif gif = gifFiltred.get(position);
        holder.bind(Uri.parse(Config.IMAGES_URL + "gifs/" + gif.getImage()), AppDataFavoritos.isGifsFavorito(activity, gif.getId()),
                gif.getVotos(), Config.Entry_voto_gif + "?id=" + gif.getId());
        holder.favorito.setOnClickListener(view -> {
            // The favourite state is read again at click time rather than taken from the value
            // bound, so repeated taps toggle correctly.
            AppDataFavoritos.setGifsFavorito(activity, gif.getId(), !AppDataFavoritos.isGifsFavorito(activity, gif.getId()));
            // The position is read when the click happens, because the holder may have moved since
            // it was bound.
            notifyItemChanged(holder.getAdapterPosition());
        });
        holder.compartir.setOnClickListener(view -> GlobalClass.compartir(activity, gif.getImage(), true, false));
    }

    @Override
    public int getItemCount() {
        return gifFiltred.size();
    }

    @Override
    public Filter getFilter() {
        return StickerPreviewAdapter.filtro(this::todos, EmoticonosGif::getImage, found -> {
            gifFiltred = found;
            notifyDataSetChanged();
        });
    }
}
