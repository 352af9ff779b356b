package com.dradanor.WAStickerapps.Model;

import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.dradanor.WAStickerapps.Config.DataArchiver;
import com.dradanor.WAStickerapps.R;

/**
 * A tap on the arrow button slides a list's floating menu up, leaving only the button in sight,
 * or back down; the list's top padding follows, and the menu's y is saved so every list opens
 * with the menu where the user left it.
 */
public class MyOnItemTouchListener_menu implements View.OnTouchListener {

    private final RelativeLayout menu;
    private final ImageButton boton;
    private final RecyclerView list;

    public MyOnItemTouchListener_menu(RelativeLayout menu, ImageButton boton, RecyclerView list, HorizontalScrollView myMenu, int tabLayoutHeight) {
        this.menu = menu;
        this.boton = boton;
        this.list = list;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() != MotionEvent.ACTION_UP) return true;
        int y = 0;
        if (menu.getY() == 0) {
            y = boton.getHeight() + 15 - menu.getHeight();
            list.setPadding(0, boton.getHeight() + 15, 0, 0);
            boton.setImageResource(R.drawable.ic_flecha_hacia_abajo);
        } else {
            list.setPadding(0, menu.getHeight(), 0, 0);
            boton.setImageResource(R.drawable.ic_flecha_hacia_arriba);
        }
        menu.animate().y(y).setDuration(200).start();
        DataArchiver.writePosicionMenu(y, view.getContext());
        view.performClick();
        return true;
    }
}
