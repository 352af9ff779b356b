/*
 * Hides the soft keyboard when a list is touched. It gets the InputMethodManager from the
 * fragment's context and uses the list's window token to name the window. onInterceptTouchEvent
 * always returns false, so the list keeps every touch for its own scrolling and clicks, and
 * onTouchEvent here is never handed one.
 */
package com.dradanor.WAStickerapps.Model;

import android.content.Context;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Touching a fragment's list closes the soft keyboard of its search; the touch goes on to the list.
 */
public class MyOnItemTouchListener implements RecyclerView.OnItemTouchListener {

    private final Fragment fragment;

    public MyOnItemTouchListener(Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onInterceptTouchEvent(@NonNull RecyclerView list, @NonNull MotionEvent event) {
        // Acts only on the first touch-down, not on moves. getContext is null while the fragment
        // is detached, and the keyboard is then left alone.
        if (event.getAction() == MotionEvent.ACTION_DOWN && fragment.getContext() != null) {
            InputMethodManager keyboard = (InputMethodManager) fragment.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(list.getWindowToken(), 0);
        }
        return false;
    }

    @Override
    public void onTouchEvent(@NonNull RecyclerView list, @NonNull MotionEvent event) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallow) {
    }
}
