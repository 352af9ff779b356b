package com.evlazo.materialwallpaper.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

/**
 * The ViewPager of AdsSlider; switchToPage scrolls to a page.
 */
public class AdsViewPager extends ViewPager {

    public AdsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void switchToPage(int page) {
        setCurrentItem(page, true);
    }
}
