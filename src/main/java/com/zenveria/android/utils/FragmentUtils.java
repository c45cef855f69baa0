/*
 * Static helpers that look up support-library fragments by id or tag and show or hide the soft
 * keyboard for a view. The tag lookups all go through findByTag, and showSoftKeyboard simply
 * delegates to showKeyboard.
 */
package com.zenveria.android.utils;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public final class FragmentUtils {

    private FragmentUtils() {
    }

    public static Fragment findByTag(FragmentManager fm, String tag) {
        return fm.findFragmentByTag(tag);
    }

    public static Fragment findFragmentById(FragmentActivity activity, int id) {
        return activity.getSupportFragmentManager().findFragmentById(id);
    }

    public static Fragment findFragmentByTag(FragmentActivity activity, String tag) {
        return findByTag(activity.getSupportFragmentManager(), tag);
    }

    public static void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard for the window the view belongs to, not only for that view.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_IMPLICIT is a request the system may decline; the view normally needs focus for the
        // keyboard to appear.
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void showSoftKeyboard(EditText input) {
        showKeyboard(input);
    }
}
