/*
 * Looks up each view of a pack row once, when the holder is created, so adapters bind through
 * these fields rather than searching the row on every bind.
 */
package com.dradanor.WAStickerapps.StickerPack;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.R;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * The views of a pack row; a row layout leaves out the ones it does not show.
 */
public class StickerPackListItemViewHolder extends RecyclerView.ViewHolder {

    public final TextView titleView;
    public final TextView publisherView;
    public final View global;
    public final View numero_descargas;
    public final TextView titledescargas;
    public final View container;
    public final LinearLayout imageRowView;
    public final SimpleDraweeView bigcateicon;
    public final ImageView addButton;
    public final LinearLayout paquete;
    public final View xroja;
    public final TextView numerostikert;

    /**
     * findViewById returns null for an id the inflated layout lacks, so any of these fields may be
     * null and callers must check before using one the row layout leaves out.
     */
    public StickerPackListItemViewHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(R.id.titleView);
        publisherView = itemView.findViewById(R.id.publisherView);
        global = itemView.findViewById(R.id.global);
        numero_descargas = itemView.findViewById(R.id.numero_descargas);
        titledescargas = itemView.findViewById(R.id.titledescargas);
        container = itemView.findViewById(R.id.container);
        imageRowView = itemView.findViewById(R.id.imageRowView);
        bigcateicon = itemView.findViewById(R.id.bigcateicon);
        addButton = itemView.findViewById(R.id.addButton);
        paquete = itemView.findViewById(R.id.paquete);
        xroja = itemView.findViewById(R.id.xroja);
        numerostikert = itemView.findViewById(R.id.numerostikert);
    }
}
