package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch. A tap flips it before its click listener runs.
 */
public class FestToggle extends SwitchCompat {

    public FestToggle(Context context) {
        super(context);
    }

    public FestToggle(Context context, AttributeSet attrs) {
        // Inflated from XML layouts through this constructor, keeping SwitchCompat's default
        // style.
        super(context, attrs);
    }
}
