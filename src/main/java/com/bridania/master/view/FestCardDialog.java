package com.bridania.master.view;

import android.content.Context;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A bottom sheet without a title whose content, set with setContentView, is drawn as a card: the
 * window itself is transparent, so the layout's own background is the card.
 */
public class FestCardDialog extends BottomSheetDialog {

    /**
     * Theme 0: the sheet's theme comes from the context's bottomSheetDialogTheme attribute.
     */
    public FestCardDialog(Context context) {
        super(context);
    }
}
