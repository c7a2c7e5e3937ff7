/*
 * A TextWatcher base that re-reads the whole text of its view and passes it to validate, from both
 * onTextChanged and afterTextChanged, so validate runs twice for each edit. Subclasses supply only
 * validate.
 */
package com.bridania.master.permissions;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

public abstract class AgeGateValidator implements TextWatcher {

    private final TextView textView;

    public AgeGateValidator(TextView textView) {
        this.textView = textView;
    }

    @Override
    public final void afterTextChanged(Editable s) {
        // Uses the view's current full text rather than the Editable argument, so validate always
        // sees the entire field.
        String value = textView.getText().toString();
        validate(textView, value);
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        String value = textView.getText().toString();
        validate(textView, value);
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public abstract void validate(TextView text, String value);
}
