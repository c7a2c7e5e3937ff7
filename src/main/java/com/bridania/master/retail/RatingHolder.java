package com.bridania.master.retail;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of five stars, the first N of them filled, for a rating of N.
 */
public class RatingHolder extends LinearLayout {

    private static final int MAX_STARS = 5;

    public RatingHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < MAX_STARS; i++) {
            TextView star = new TextView(context);
            star.setTextColor(Color.parseColor("#F5A623"));
            addView(star);
        }
        setRating(0);
    }

    public void setRating(int rating) {
        for (int i = 0; i < MAX_STARS; i++) {
            ((TextView) getChildAt(i)).setText(i < rating ? "\u2605" : "\u2606");
        }
    }
}
