package com.bridania.master.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet without a title whose content, set with setContentView, is drawn as a card: the
 * window itself is transparent, so the layout's own background is the card.
 */
public class FestCardDialog extends BottomSheetDialog {

    public FestCardDialog(Context context) {
        super(context);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
