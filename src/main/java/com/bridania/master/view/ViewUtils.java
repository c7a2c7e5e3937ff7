package com.bridania.master.view;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.widget.Spinner;

import com.bridania.master.R;

/**
 * Small helpers for views.
 */
public class ViewUtils {

    /**
     * Tints an action bar spinner's background, its drop-down arrow, in the navigation bar's text
     * colour; a spinner without background, or none, is left as it is.
     */
    public static void setSpinnerColor(Spinner spinner, Resources resources) {
        if (spinner != null && spinner.getBackground() != null) {
            // SRC_ATOP tints only where the background draws, keeping its shape.
            spinner.getBackground().setColorFilter(resources.getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);
        }
    }
}
