package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics SDK's tracker (a remote service, not rebuilt): it sends nothing.
 */
public class Tracker {
}
