package com.onesignal;

import android.content.Context;

/**
 * Stand-in for the push notification SDK (a remote service, not rebuilt): it sends and receives
 * nothing.
 */
public class OneSignal {

    public static void initWithContext(Context context) {
    }

    public static void setAppId(String appId) {
    }
}
