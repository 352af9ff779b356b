package com.evlazo.materialwallpaper;

/**
 * All values are compile-time constants, so code that reads them must be recompiled after a
 * change.
 */
public class Config {

    // THIS SECTION IS YOUR SERVER URL API                              //
    public static final String SERVER_URL = "http://wallpapers.example/";

    // THIS IS THE NUMBER OF COLUMNS DISPLAY IN GRID VIEW               //
    public static final int NUM_OF_COLUMNS = 3;

    // THIS WILL ADD SOME SPACE BETWEEN CARD VIEW ITEM                  //
    public static final int GRID_PADDING = 2;

}
