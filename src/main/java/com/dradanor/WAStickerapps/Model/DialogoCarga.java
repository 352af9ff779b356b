/*
 * Puts two ways of showing progress behind one cargar/fin pair. The message constructor builds an
 * untitled dialog with a spinner and a text. The LoadingView constructor leaves dialog null and
 * shows or hides that view instead. cargar touches views directly, so it must be called on the UI
 * thread, while fin posts its work there.
 */
package com.dradanor.WAStickerapps.Model;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradanor.WAStickerapps.Utils.LoadingView;

/**
 * Shows that something loads: a dialog with a message, or a list's own LoadingView. fin() may be
 * called from any thread.
 */
public class DialogoCarga {

    private final Activity activity;
    private Dialog dialog;
    private LoadingView loadingView;

    public DialogoCarga(Activity activity, String mensaje) {
        this.activity = activity;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key cannot close the dialog; only fin dismisses it.
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        // Padding values are raw pixels, not density-independent units.
        layout.setPadding(48, 48, 48, 48);
        layout.addView(new ProgressBar(activity));
        TextView texto = new TextView(activity);
        texto.setText(mensaje);
        layout.addView(texto);
        dialog.setContentView(layout);
    }

    public DialogoCarga(Activity activity, LoadingView loadingView) {
        this.activity = activity;
        this.loadingView = loadingView;
    }

    public void cargar() {
        if (dialog != null) {
            dialog.show();
        } else {
            loadingView.setVisibility(View.VISIBLE);
        }
    }

    public void fin() {
        activity.runOnUiThread(() -> {
            if (dialog != null) {
                dialog.dismiss();
            } else {
                loadingView.setVisibility(View.GONE);
            }
        });
    }
}
