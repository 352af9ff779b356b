/*
 * Application subclass that sets up process-wide services before any activity runs: it starts the
 * ConnectivityService singleton and initializes Fresco in onCreate, and releases that service in
 * onTerminate. It also hands out one Google Analytics Tracker, built lazily from the
 * analytics_app_tracker XML config on the first getTracker call and reused after that.
 */
package com.evlazo.materialwallpaper.analytics;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.evlazo.materialwallpaper.R;

import lib.dcalandria.jara.utils.ConnectivityService;

public class Analytics extends Application {
    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        ConnectivityService.getInstance(this).start();
        // The sticker screens' image views need Fresco before they are inflated.
        Fresco.initialize(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        ConnectivityService.getInstance(this).release();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    /**
     * Synchronized so that two threads calling this at the same moment cannot each build a
     * tracker; all callers share the first instance.
     */
    synchronized public Tracker getTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            // With dry run off, hits are really sent to Google Analytics rather than dropped
            // locally.
            analytics.setDryRun(false);
            mTracker = analytics.newTracker(R.xml.analytics_app_tracker);
        }
        return mTracker;
    }
}
