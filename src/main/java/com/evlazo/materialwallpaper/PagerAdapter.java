package com.evlazo.materialwallpaper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.evlazo.materialwallpaper.fragments.FragmentCategory;
import com.evlazo.materialwallpaper.fragments.FragmentFavorite;
import com.evlazo.materialwallpaper.fragments.FragmentRecent;

/**
 * Tab order is fixed: 0 recent, 1 category, 2 favorite. The tab count passed in should stay at
 * most 3, because getItem returns null for any other position.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm, int NumOfTabs) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                FragmentRecent tab1 = new FragmentRecent();
                return tab1;
            case 1:
                FragmentCategory tab2 = new FragmentCategory();
                return tab2;
            case 2:
                FragmentFavorite tab3 = new FragmentFavorite();
                return tab3;
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
