/*
 * Hosts the favourites page: two buttons swap a child fragment between the favourite stickers and
 * the favourite GIFs and mark which one is selected. The sticker list is added when the view is
 * first created.
 */
package com.dradanor.WAStickerapps.Vistas;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dradanor.WAStickerapps.R;

public class ListFavoritos extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.favoritos, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The initial fragment is added through this fragment's own fragment manager, so it goes
        // with this fragment's view. A recreated view gets back the list it had, and no other.
        if (savedInstanceState == null) {
            FragmentTransaction f = getChildFragmentManager().beginTransaction();
            // Same arguments as the stickers button uses, so the first view matches what that
            // button shows.
            StickeListFragment fragmentStickers = StickeListFragment.newInstance(true, false);
            f.add(R.id.fragment, fragmentStickers);
            f.commit();
        }

        final Button gifs_buttos= view.findViewById(R.id.gifs);
        final Button stickers_buttos=view.findViewById(R.id.stickers);
        gifs_buttos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              // Swapping the two backgrounds marks the selected button; replace removes the
              // current child, so only one list is shown at a time.
              gifs_buttos.setBackground(getResources().getDrawable(R.drawable.boder_boton_favorito_selecionado));
                stickers_buttos.setBackground(getResources().getDrawable(R.drawable.boder_boton_favorito));
                FragmentTransaction f = getChildFragmentManager().beginTransaction();
                // true builds the GIF list in favourites mode.
                EmoticonosGitListFragment emoticonosGifListFragment = EmoticonosGitListFragment.newInstance(true);
                f.replace(R.id.fragment, emoticonosGifListFragment);
                f.commit();

            }
        });
        stickers_buttos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gifs_buttos.setBackground(getResources().getDrawable(R.drawable.boder_boton_favorito));
                stickers_buttos.setBackground(getResources().getDrawable(R.drawable.boder_boton_favorito_selecionado));
                FragmentTransaction f = getChildFragmentManager().beginTransaction();
                StickeListFragment fragmentStickers = StickeListFragment.newInstance(true, false);
                f.replace(R.id.fragment, fragmentStickers);
                f.commit();

            }
        });

    }
}
