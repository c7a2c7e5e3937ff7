/*
 * Builds the letter headers for the parking list. A separator is needed before the first item, and
 * wherever an item's name starts with a different letter from the one before, ignoring case. The
 * header view shows that first letter in upper case and reuses a recycled view when one is given.
 */
package com.bridania.master.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Parking;

public class ParkingSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Parking> {
    private final LayoutInflater inflater;

    public ParkingSeparatorFactory(final Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(final Parking previous, final Parking current) {
        final boolean isDifferent;

        if (null == previous) {
            isDifferent = true;
        } else {
            // Every name must be non-empty, since charAt(0) throws on "". For example, "airport"
            // followed by "Alpha Park" gives 'a' and 'a', so no separator; a following "Bay Lot"
            // gives 'b', so a separator is added.
            final char previousFirstChar = Character.toLowerCase(previous.getName().charAt(0));
            final char currentFirstChar = Character.toLowerCase(current.getName().charAt(0));
            isDifferent = previousFirstChar != currentFirstChar;
        }

        return isDifferent;
    }

    @Override
    public View makeSeparator(final Parking current, final View recycledView) {
        final View view;
        if (null == recycledView) {
            // The view is inflated without a parent, and the list places it when it is returned.
            view = inflater.inflate(R.layout.list_separator_small, null);
        } else {
            view = recycledView;
        }

        final char firstChar = current.getName().charAt(0);
        final char upperFirstChar = Character.toUpperCase(firstChar);
        ((TextView) view.findViewById(R.id.text)).setText(String.valueOf(upperFirstChar));

        return view;
    }
}
