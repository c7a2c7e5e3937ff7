package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view.
 */
public class FestTextView extends AppCompatTextView {

    public FestTextView(Context context) {
        super(context);
    }

    public FestTextView(Context context, AttributeSet attrs) {
        // Inflated from XML layouts through this constructor.
        super(context, attrs);
    }
}
