package com.dradanor.mipublicidad;

import android.app.Activity;
import android.widget.FrameLayout;

/**
 * Stand-in for the ad library (not served, not rebuilt): it shows no ads. Init, the banner and the
 * interstitial do nothing, so the app's code around them runs as it would with no ad to show.
 */
public class MiPublicidad {

    public static void Init(Activity activity) {
    }

    public static void baner(FrameLayout container, Activity activity) {
    }

    public static void verInterstitialAd(Activity activity) {
    }
}
