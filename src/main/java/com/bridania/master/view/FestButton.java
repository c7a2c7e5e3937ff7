package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The app's button.
 */
public class FestButton extends AppCompatButton {

    public FestButton(Context context) {
        super(context);
    }

    public FestButton(Context context, AttributeSet attrs) {
        // Inflated from XML layouts through this constructor.
        super(context, attrs);
    }
}
