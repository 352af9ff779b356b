/*
 * Binds a list of sticker packs to RecyclerView rows. It can also add one final "more packs" row,
 * which opens a web page when clicked. The layout each row uses depends on three things: whether
 * an add-button listener was given, the mio flag, and a stored view preference read through
 * DataArchiver. The name filter replaces stickerPacksFiltred, and that list drives the item count,
 * the view types and the binding, while stickerPacks keeps the full list for later searches.
 * Sticker previews stay empty until setMaxNumberOfStickersInARow sets a positive count, because
 * the count starts at 0.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.ApiRetrofit.ApiClient;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Utils.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

public class StickerPackListAdapter extends RecyclerView.Adapter<StickerPackListItemViewHolder> implements Filterable {
    /**
     * This is null only when the second constructor is used. That null picks the dialog layout,
     * drops the extra row and turns on the 30-sticker limit marking during binding.
     */
    private final OnAddButtonClickedListener onAddButtonClickedListener;
    private final OnContainerLayoutClickedListener OnContainerLayoutClicked;
    /**
     * Starts at 0, so binding adds no thumbnails until setMaxNumberOfStickersInARow gives it a
     * value.
     */
    private int maxNumberOfStickersInARow;
    /**
     * When true, pack rows hide their download views and getItemCount leaves out the extra row.
     */
    private Boolean mio = false;
    private List<StickerPack> stickerPacks;
    /**
     * Both fields start as the same list object. The filter replaces only this one, so
     * stickerPacks always keeps every pack for the next search.
     */
    private List<StickerPack> stickerPacksFiltred;

    public StickerPackListAdapter(@NonNull List<StickerPack> stickerPacks, OnAddButtonClickedListener onAddButtonClickedListener, OnContainerLayoutClickedListener OnContainerLayoutClicked, Boolean mio) {
        this.stickerPacks = stickerPacks;
        this.stickerPacksFiltred = stickerPacks;
        this.onAddButtonClickedListener = onAddButtonClickedListener;
        this.OnContainerLayoutClicked = OnContainerLayoutClicked;
        this.mio=mio;
    }

    /**
     * Dialog variant: mio keeps its default false and no add listener is set.
     */
    public StickerPackListAdapter(@NonNull List<StickerPack> stickerPacks, OnContainerLayoutClickedListener OnContainerLayoutClicked) {
        this.stickerPacks = stickerPacks;
        this.stickerPacksFiltred = stickerPacks;
        this.onAddButtonClickedListener = null;
        this.OnContainerLayoutClicked = OnContainerLayoutClicked;
    }

    @NonNull
    @Override
    public StickerPackListItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view;
        // Without an add listener every row, including any at the list end, uses the dialog
        // layout.
        if (onAddButtonClickedListener == null) {
            view = layoutInflater.inflate(R.layout.sticker_packs_list_item_dialog, parent, false);
        }
        else if(mio) {
            // The stored preference chooses between the regular and the narrow ("fina") row layout
            // for the user's own packs.
            if (!DataArchiver.readVistaPack_mios(context)){
                view = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
            }
            else {
                view = layoutInflater.inflate(R.layout.sticker_packs_list_item_fina, parent, false);
            }
        }
        else {
            if (!DataArchiver.readVistaPack_otros(context) ) {
                // View type 0 is the extra row; it gets its own layout in the matching width
                // style.
                if (viewType == 0){
                    view = layoutInflater.inflate(R.layout.mas_packs_grueso, parent, false);
                    //-------------PUBLICIDAD----------------------
                }
                else{
                    view = layoutInflater.inflate(R.layout.sticker_packs_list_item, parent, false);
                }
            }
            else {
                if (viewType == 0){
                    view = layoutInflater.inflate(R.layout.mas_packs_fino, parent, false);
                    //-------------PUBLICIDAD----------------------
                }
                else{
                    view = layoutInflater.inflate(R.layout.sticker_packs_list_item_fina, parent, false);
                }
            }
        }
        return new StickerPackListItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A position equal to the list size is one past the last pack. For example, with 4 packs,
        // positions 0 to 3 are packs and 4 is the extra row. That position exists only when
        // getItemCount adds it.
        if(position == stickerPacksFiltred.size()) { //Posición después de los sticker_packs
            return 0; //--Elemento "más packs"
        } else {
            return 1; //--Sticker packs
        }
    }

    @Override
    public void onBindViewHolder(@NonNull StickerPackListItemViewHolder holder, int position) {
        Context context = holder.titleView.getContext();
        if(position == stickerPacksFiltred.size()) { //Elemento "más packs"
            holder.publisherView.setText(R.string.ads);
            holder.titleView.setText(R.string.mas_pack);
            // The click is attached to holder.global rather than the container used by pack rows.
            holder.global.setOnClickListener(view -> {
                Uri sticker_packs = Uri.parse("http://shortlink.example/MoreStickerPacks");
                Intent it = new Intent(Intent.ACTION_VIEW, sticker_packs);
                try {
                    context.startActivity(it);
                }catch (ActivityNotFoundException e){
                    e.printStackTrace();
                }
            });
        } else { //Sticker packs
            if (mio) {
                holder.numero_descargas.setVisibility(View.GONE);
                holder.titledescargas.setVisibility(View.GONE);
            }
            StickerPack stickerPack = stickerPacksFiltred.get(position);
            holder.publisherView.setText("by " + stickerPack.publisher);
            holder.titleView.setText(stickerPack.name);
            // titledescargas shows the download text only when the holder has that view and the
            // pack has a value.
            if (holder.titledescargas != null && stickerPack.descargas != null) {
                holder.titledescargas.setText(stickerPack.descargas);
            }
            holder.container.setOnClickListener(view -> OnContainerLayoutClicked.onContainerLayoutClicked(stickerPack));
            if (holder.imageRowView != null) {
                // A recycled holder still holds the thumbnails of its previous pack; without
                // clearing them, each bind would append more.
                holder.imageRowView.removeAllViews();
            }
            if(holder!=null && stickerPack!=null){
                // A non-empty local tray URI is preferred. Otherwise the icon is loaded from the
                // service base URL plus "upload/category/" and the tray file name.
                if(stickerPack.getTrayImageUri()!=null && !stickerPack.trayImageUri.isEmpty() && holder.bigcateicon!=null){
                    holder.bigcateicon.setImageURI(stickerPack.getTrayImageUri());
                }
                else if(holder.bigcateicon!=null){
                    holder.bigcateicon.setImageURI(Uri.parse(ApiClient.getUrlService()+"upload/category/"+stickerPack.tray_image_file));
                }
            }
            List<Sticker> stickers = stickerPack.getActualStickers();
            // For example, with a maximum of 5 and a pack of 3 stickers, 3 thumbnails are added;
            // with a maximum of 0, none are.
            int numberOfStickersToPutInTheTray = Math.min(maxNumberOfStickersInARow, stickers.size());
            for (int j = 0; j < numberOfStickersToPutInTheTray; j++) {
                WrapContentDraweeView stickerImageView = (WrapContentDraweeView) LayoutInflater.from(context).inflate(R.layout.sticker_pack_list_item_image, holder.imageRowView, false);
                // A local file URI is used when present; otherwise the image comes from the
                // service under "stickers/".
                if (stickers.get(j).getUri() != null){
                    stickerImageView.setImageURI(stickers.get(j).getUri());
                }
                else{
                    stickerImageView.setImageURI(Uri.parse(ApiClient.getUrlService()+"stickers/"+stickers.get(j).getImageFileName()));
                }
                ViewGroup.LayoutParams layoutParams = stickerImageView.getLayoutParams();
                if (holder.imageRowView != null) {
                    // Guards the division by (max - 1) below. Only this spacing uses 5; the field
                    // keeps the caller's value.
                    int maxPorFila = maxNumberOfStickersInARow;
                    if(maxPorFila <= 1){
                        maxPorFila = 5;
                    }
                    // Spreads the row's leftover width over the gaps between slots. For example, a
                    // 1000 px row with 5 slots of 150 px gives (1000 - 750) / 4 = 62. Subtracting
                    // existing margins of 5 + 5 leaves 52 px, which is added to each right margin.
                    // The division is integer and truncates.
                    int extraPadding = (holder.imageRowView.getMeasuredWidth() - (maxPorFila * holder.imageRowView.getContext().getResources().getDimensionPixelSize(R.dimen.sticker_pack_list_item_preview_image_size))) / ((maxPorFila - 1));
                    extraPadding -= (((LinearLayout.LayoutParams) layoutParams).leftMargin + ((LinearLayout.LayoutParams) layoutParams).rightMargin);
                    // The last thumbnail gets no extra margin. A zero or negative result, such as
                    // from an unmeasured row with width 0, leaves the margins unchanged.
                    if (j != numberOfStickersToPutInTheTray - 1 && extraPadding > 0) {
                        ((LinearLayout.LayoutParams) layoutParams).setMargins(((LinearLayout.LayoutParams) layoutParams).leftMargin, ((LinearLayout.LayoutParams) layoutParams).topMargin, ((LinearLayout.LayoutParams) layoutParams).rightMargin + extraPadding, ((LinearLayout.LayoutParams) layoutParams).bottomMargin);
                        stickerImageView.setLayoutParams(layoutParams);
                    }
                }
                holder.imageRowView.addView(stickerImageView);
            }
            if (holder.addButton != null) {
                setAddButtonAppearance(holder.addButton, stickerPack, holder.paquete, context);
            }
            if (this.onAddButtonClickedListener == null) {
                // Dialog rows mark packs that would take the selection past 30 stickers. For
                // example, 25 selected plus a pack of 8 makes 33, which gives a red border and the
                // X.
                if (GlobalClass.numeroSeleccionados() + stickerPack.getnumero_stickers() > 30) {
                    holder.container.setBackground(context.getResources().getDrawable(R.drawable.boder_rojo));
                    if (holder.xroja != null)
                        holder.xroja.setVisibility(View.VISIBLE);
                } else {
                    // A recycled holder may still show the marks of the pack it held before.
                    holder.container.setBackground(null);
                    if (holder.xroja != null)
                        holder.xroja.setVisibility(View.GONE);
                }
                if (holder.numerostikert != null) {
                    // Concatenating with "" passes text; setText with a bare int would look it up
                    // as a string resource ID.
                    holder.numerostikert.setText("" + stickerPack.getnumero_stickers());
                }
            }
        }
    }

    /**
     * A whitelisted pack shows the "added" icon, and its button is made unclickable with no
     * background. Any other pack shows the forward arrow, which hands the pack to the add-button
     * listener.
     */
    private void setAddButtonAppearance(ImageView addButton, StickerPack pack, LinearLayout paquete, Context context) {
        if (pack.getIsWhitelisted()) {
            paquete.setBackground(context.getResources().getDrawable(R.drawable.boder_rojo2));
            addButton.setImageResource(R.mipmap.sticker_3rdparty_added);
            addButton.setClickable(false);
            addButton.setOnClickListener(null);
            setBackground(addButton, null);
        } else {
            paquete.setBackground(context.getResources().getDrawable(R.drawable.boder_rojo));
            addButton.setImageResource(R.drawable.ic_arrow_forward);
            // The lambda captures the pack bound here, so the listener receives the row's pack at
            // click time.
            addButton.setOnClickListener(view -> onAddButtonClickedListener.onAddButtonClicked(pack));
        }
    }

    private void setBackground(ImageView addButton, Drawable drawable) {
        addButton.setBackground(drawable);
    }

    @Override
    public int getItemCount() {
        // Must agree with getItemViewType and onBindViewHolder, which treat position == size as
        // the extra row. The extra row is counted only with an add listener and when mio is false.
        if (onAddButtonClickedListener != null && !mio) {
            return stickerPacksFiltred.size() + 1; // Elemento extra "más packs"
        } else {
            return stickerPacksFiltred.size();
        }
    }

    public void setMaxNumberOfStickersInARow(int maxNumberOfStickersInARow) {
        // Rebinds all rows only when the value actually changes, so setting the same count again
        // costs nothing.
        if (this.maxNumberOfStickersInARow != maxNumberOfStickersInARow) {
            this.maxNumberOfStickersInARow = maxNumberOfStickersInARow;
            notifyDataSetChanged();
        }
    }

    public interface OnAddButtonClickedListener {
        void onAddButtonClicked(StickerPack stickerPack);
    }

    public interface OnContainerLayoutClickedListener {
        void onContainerLayoutClicked(StickerPack stickerPack);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String Key = charSequence.toString();
                // This runs on a worker thread: the shown list is swapped only in publishResults.
                List<StickerPack> resultado;
                // An empty query restores the full list object itself, not a copy.
                if(Key.isEmpty()){
                    resultado = stickerPacks;
                } else {
                    List<StickerPack> listaFiltrada = new ArrayList<>();
                    for (StickerPack pack: stickerPacks){
                        // Case-insensitive substring match on the pack name; for example, "Cat"
                        // matches "Funny cats".
                        if (pack.name.toLowerCase().contains(Key.toLowerCase())){
                            listaFiltrada.add(pack);
                        }
                    }
                    resultado = listaFiltrada;
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = resultado;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The cast matches what performFiltering stores. The shown list is replaced here
                // and then all rows are rebound.
                stickerPacksFiltred = (List<StickerPack>)filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
