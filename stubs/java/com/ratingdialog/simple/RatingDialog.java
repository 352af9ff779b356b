package com.ratingdialog.simple;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.RatingBar;

/**
 * Small working replacement for the rating-dialog library, which no registry serves: the members
 * the app calls only. A dialog with a five-star rating bar and a submit button; showDialog shows
 * it only while it is enabled, and the listener hears each rating change, the submit and the
 * dismiss.
 */
public class RatingDialog {

    public interface RatingDialogInterFace {
        void onSubmit(float ratingValue);

        void onDismiss();

        void onRatingChanged(float ratingValue);
    }

    private final Activity activity;
    private boolean enabled;
    private RatingDialogInterFace listener;
    private AlertDialog dialog;

    public RatingDialog(Activity activity) {
        this.activity = activity;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRatingDialogListener(RatingDialogInterFace listener) {
        this.listener = listener;
    }

    public void showDialog() {
        if (!enabled || activity.isFinishing()) return;
        RatingBar ratingBar = new RatingBar(activity);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> listener.onRatingChanged(rating));
        dialog = new AlertDialog.Builder(activity)
                .setView(ratingBar)
                .setPositiveButton("Submit", (d, which) -> listener.onSubmit(ratingBar.getRating()))
                .setOnDismissListener(d -> listener.onDismiss())
                .show();
    }

    public void closeDialog() {
        if (dialog != null) dialog.dismiss();
    }
}
