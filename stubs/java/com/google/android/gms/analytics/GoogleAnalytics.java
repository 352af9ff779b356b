package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the discontinued analytics SDK (a remote service, not rebuilt): the trackers it
 * makes send nothing.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void setDryRun(boolean dryRun) {
    }

    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
