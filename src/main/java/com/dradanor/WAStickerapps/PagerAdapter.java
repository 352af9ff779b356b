/*
 * Supplies the tab pages of a view pager, turning each page position into a freshly created list
 * fragment chosen by the GlobalClass tab constants. The page count is read once at construction.
 */
package com.dradanor.WAStickerapps;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dradanor.WAStickerapps.Config.GlobalClass;
import com.dradanor.WAStickerapps.Vistas.EmoticonosGitListFragment;
import com.dradanor.WAStickerapps.Vistas.ListFavoritos;
import com.dradanor.WAStickerapps.Vistas.StickeListFragment;
import com.dradanor.WAStickerapps.Vistas.StickerPackListFragment;

/**
 * Tab order is fixed, as GlobalClass numbers the tabs: 0 packs, 1 new stickers, 2 top stickers,
 * 3 GIFs, 4 the user's packs, 5 favourites. The lists rely on setUserVisibleHint, which this
 * constructor's behaviour keeps calling.
 */
public class PagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Copied from GlobalClass.NTAB in the constructor, so a later change to NTAB does not reach an
     * adapter that already exists.
     */
    int mNumOfTabs;

    public PagerAdapter(FragmentManager fm) {
        super(fm);
        this.mNumOfTabs = GlobalClass.NTAB;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case GlobalClass.PACK:
                return StickerPackListFragment.newInstance(false);
            case GlobalClass.NEW:
                // Same fragment class as the top tab; only the second flag differs, true here and
                // false below.
                return StickeListFragment.newInstance(false, true);
            case GlobalClass.TOP:
                return StickeListFragment.newInstance(false, false);
            case GlobalClass.GIF:
                return EmoticonosGitListFragment.newInstance(false);
            case GlobalClass.MIS_PACK:
                return StickerPackListFragment.newInstance(true);
            // Any position not matched above, including an out-of-range one, gets a favourites
            // list.
            default:
                return new ListFavoritos();
        }
    }

    @Override
    public int getCount() {
        // The pager asks getItem only for positions below this value.
        return mNumOfTabs;
    }
}
