/*
 * Gathers helpers used across the app: starting activities, toasts, error-level logs, snackbars,
 * opening the store or a share chooser, an info dialog, recursive file deletion, and a
 * confirm-then-delete dialog for one sticker. Most helpers are instance methods that hold no
 * state. The dialog, deletion and constant members are static and can be called without an
 * instance. tipoStickerSeleccionado is the only mutable shared state.
 */
package com.dradanor.WAStickerapps.Config;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.dradanor.WAStickerapps.R;
import com.dradanor.WAStickerapps.Sticker.Sticker;
import com.dradanor.WAStickerapps.Sticker.StickerPreviewAdapter;
import com.dradanor.WAStickerapps.StickerPack.StickerPack;
import com.dradanor.WAStickerapps.WhitelistCheck;

import java.io.File;

public class GlobalFun {

    /**
     * Static and mutable, so every caller in the process sees and changes the same value, which
     * starts at 1. Nothing in this class reads it.
     */
    public static int tipoStickerSeleccionado = 1;
    public void openActivity(Context cx, Class<?> activity) {
        Intent intent = new Intent(cx, activity);
        cx.startActivity(intent);
    }
    /**
     * The string travels under the fixed extra name "Key", so the target activity must read
     * exactly that name.
     */
    public void openActivity(Context cx, Class<?> activity, String var) {
        Intent intent = new Intent(cx, activity);
        intent.putExtra("Key", var);
        cx.startActivity(intent);
    }
    public void showToast(Context cx, String msg) {
        Toast.makeText(cx, msg, Toast.LENGTH_SHORT).show();
    }
    public void showToast(Context cx, int msg) {
        Toast.makeText(cx, msg, Toast.LENGTH_SHORT).show();
    }
    /**
     * Always logs at error level, whatever the message, so every call shows under an
     * error-filtered logcat.
     */
    public void showLog(String key, String msg) {
        Log.e(key, msg);
    }
    public void showSnackBar(View view, String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_LONG)
                .show();
    }
    public void RateUsApp(Context cx, String appPackageName) {
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store screen out of the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it as its own task. The fallback intent below carries none of these
        // flags.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            cx.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // Reached only when no app handles the market: scheme; the https-less web URL then
            // opens in whatever app handles http links.
            cx.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
    public void shareApp(Context cx) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        // The shared text is the resource string followed by a space and the fixed link. The
        // chooser lets the user pick the target app every time.
        sendIntent.putExtra(Intent.EXTRA_TEXT, cx.getString(R.string.txt_msg_share_app)+" http://link.example/love-stickers");
        cx.startActivity(Intent.createChooser(sendIntent, "Share App"));
    }
    public static void internetFailedDialog(Context cx) {
        // Any exception while building or showing the dialog is swallowed, so callers never learn
        // whether it appeared.
        try {
            AlertDialog alertDialog = new AlertDialog.Builder(cx).create();
            alertDialog.setTitle("Info");
            alertDialog.setMessage(cx.getString(R.string.internet));
            alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK",
                    new DialogInterface.OnClickListener(){
                        public void onClick(DialogInterface dialog, int which) {
                            alertDialog.dismiss();
                        }
                    });
            alertDialog.show();
        } catch (Exception e) {
            // the dialog could not be shown; ignore
        }
    }
    /**
     * Depth first: children are removed before their directory, because a directory must be empty
     * before it can be deleted.
     */
    public static void deleteRecursive(File file) {
        if (file.isDirectory())
            for (File child : file.listFiles())
                deleteRecursive(child);
        file.delete();
    }

    /**
     * Asks for confirmation, then deletes one sticker from the pack. When activity is null,
     * inflater is used instead and must be non-null. If dialog_iv_pack is non-null, it is closed on
     * confirm. pos goes unchanged to deleteSticker.
     */
    public static void eliminar_sticker(final Context thisContext, final Sticker thisSticker, int pos, Dialog dialog_iv_pack, StickerPack stickerPack, Activity activity, StickerPreviewAdapter mAdapter, LayoutInflater inflater) {
        final AlertDialog alertDialog;
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(thisContext);
        View convertView;
        // Both branches inflate the same layout with a null root, because AlertDialog attaches the
        // view itself through setView.
        if (activity != null)
            convertView = activity.getLayoutInflater().inflate(R.layout.custom_dialog_deleteimage, null);
        else
            convertView = inflater.inflate(R.layout.custom_dialog_deleteimage, null);
        alertDialogBuilder.setView(convertView);
        final TextView btn_no = convertView.findViewById(R.id.btn_no);
        final TextView btn_yes = convertView.findViewById(R.id.btn_yes);
        final TextView tv_title = convertView.findViewById(R.id.tv_title);
        final TextView tv_mensage = convertView.findViewById(R.id.tv_mensage);
        final ImageView iv_dialog = convertView.findViewById(R.id.iv_dialog);
        iv_dialog.setImageURI(thisSticker.getUri());
        tv_title.setText(R.string.labal_warning);
        tv_mensage.setText(R.string.delete_sticker_dialog_title);
        alertDialog = alertDialogBuilder.create();
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame. NO_TITLE is requested before show, because window features can't be
        // requested once content is installed.
        alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Packs that are not whitelisted skip this guard and can drop to any size. For a
                // blocked pack, the explanatory dialog appears only when activity is non-null;
                // otherwise the tap just closes the confirmation.
                if ((stickerPack.getActualStickers().size()) <= 3) {
                    // a whitelisted pack with 3 or fewer stickers can't lose any more
                    if (WhitelistCheck.isWhitelisted(thisContext, stickerPack.getIdentifier())) {
                        alertDialog.dismiss();
                        if (activity != null)
                            GlobalClass.dialogoUnico_con_boton(activity, R.string.less_stickers, false);
                        return;
                    }
                }
                try {
                    // Both dialogs close before deleteSticker runs. Any exception from the
                    // deletion or the refresh is swallowed, so the user sees no error and the list
                    // may stay unrefreshed.
                    alertDialog.dismiss();
                    if (dialog_iv_pack != null)
                        dialog_iv_pack.dismiss();
                    stickerPack.deleteSticker(pos, thisSticker);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                }
            }
        });
        alertDialog.show();
    }
    public static final String AndroidPlayStore_Link = "https://play.google.com/store/apps/details?id=com.example.lovestickers";
    public static final String IosAppStore_Link = "https://itunes.apple.com/us/app/the-best-love-images/idAPP_STORE_ID?l=es&ls=1";
    /**
     * As compile-time constants these values are inlined into each class that uses them, so
     * changing one needs those classes recompiled.
     */
    public static final int STICKER_PREVIEW_DISPLAY_LIMIT = 5;
    public static final String KeyDetailStickersList = "DetailStickersList";
}
