/*
 * Keeps only the SearchView, not the fragment or menu it is given, and clears that view's focus as
 * soon as a finger starts to drag the list it is attached to.
 */
package com.dradanor.WAStickerapps.Model;

import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling a list takes the focus from its search, which closes the keyboard.
 */
public class MyOnScrollListener extends RecyclerView.OnScrollListener {

    private final SearchView search;

    public MyOnScrollListener(Fragment fragment, RelativeLayout menu, SearchView search) {
        this.search = search;
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView list, int state) {
        // Only the start of a drag reacts. The settling and idle states that follow leave the
        // focus alone, so this runs once per drag.
        if (state == RecyclerView.SCROLL_STATE_DRAGGING) search.clearFocus();
    }
}
