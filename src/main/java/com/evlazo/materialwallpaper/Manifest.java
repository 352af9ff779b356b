/*
 * Holds the custom permission name for C2D_MESSAGE as a string constant.
 */
package com.evlazo.materialwallpaper;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.fendenix.emoticonos.permission.C2D_MESSAGE";
    }
}
