/*
 * Finds the pack through StickerBook by the extra's identifier and fills in the title, publisher
 * and a four-column StickerPreviewAdapter grid. onPause writes every StickerBook pack through
 * DataArchiver, the store StickerContentProvider reads, so changes made here reach that provider
 * once the screen is left. The add button passes the pack to GlobalClass, and the share button
 * zips and sends it on a background thread.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.ClassAbstract.AddStickerPackFragment;
import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Config.StickerBook;
import com.dradanor.WAStickerapps.ExternalPacksManager;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;

/**
 * One pack, found by the identifier in the extra "sticker_pack": its stickers (a tap on one of an
 * own pack deletes it, saved when the screen is left), adding it to WhatsApp and sharing it as a
 * file.
 */
public class StickerPackDetailsActivity extends AppCompatActivity {

    private static final int COLUMNAS = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_pack_details);
        // The lines below dereference this result at once, so the intent must carry an identifier
        // that StickerBook knows.
        StickerPack stickerPack = StickerBook.getStickerPackById(getIntent().getStringExtra("sticker_pack"));
        ((TextView) findViewById(R.id.pack_name)).setText(stickerPack.name);
        ((TextView) findViewById(R.id.pack_publisher)).setText(stickerPack.publisher);
        RecyclerView list = findViewById(R.id.sticker_list);
        list.setLayoutManager(new GridLayoutManager(this, COLUMNAS));
        // Cells are the screen width in pixels divided by four, so a 1080-pixel screen gives
        // 270-pixel cells.
        list.setAdapter(new StickerPreviewAdapter(getLayoutInflater(), R.drawable.sticker_error,
                getResources().getDisplayMetrics().widthPixels / COLUMNAS,
                getResources().getDimensionPixelSize(R.dimen.sticker_pack_details_image_padding2), this, stickerPack));
        findViewById(R.id.add_to_whatsapp).setOnClickListener(view ->
                GlobalClass.addStickerPackToWhatsApp(this, stickerPack.identifier, stickerPack.name));
        // The zip and send run on a new thread, off the UI thread.
        findViewById(R.id.share_pack).setOnClickListener(view -> new Thread(() ->
                ExternalPacksManager.sendStickerPackZipThroughWhatsApp(this, stickerPack)).start());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Saving in onPause means it also runs when the screen is only covered, for example by
        // another activity opening on top.
        DataArchiver.writeStickerBookJSON(StickerBook.getAllStickerPacks(), this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a cancelled result for request code 200 that carries no intent shows the not-added
        // dialog. A cancel that carries data, or any other request code, is ignored.
        if (requestCode == 200 && resultCode == Activity.RESULT_CANCELED && data == null) {
            new AddStickerPackFragment.StickerPackNotAddedMessageFragment().show(getSupportFragmentManager(), "sticker_pack_not_added");
        }
    }
}
