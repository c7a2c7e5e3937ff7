/*
 * Decides where group headers fall in a list of artists and builds those header views, grouping by
 * each artist's event type name. needsSeparator is asked about each adjacent pair, with null
 * standing for the spot before the first or after the last item. makeSeparator then fills a header
 * for the item that follows.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public class ArtistTypeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    private final LayoutInflater inflater;

    public ArtistTypeSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Artist prev, Artist next) {
        // Separator at top of list
        if (prev == null) {
            return true;
        }
        // no separator at bottom of list
        if (next == null) {
            return false;
        }
        // Both artists must carry an event type here, or this dereference throws.
        String nextEventTypeName = next.eventType.getName();
        String prevEventTypeName = prev.eventType.getName();
        // no separator if has no event type
        if (nextEventTypeName == null) {
            return false;
        }
        if (prevEventTypeName == null) {
            return false;
        }
        String nextLowerName = nextEventTypeName.toLowerCase(Locale.US);
        String prevLowerName = prevEventTypeName.toLowerCase(Locale.US);
        // Names are lowercased before comparing, so "Main Stage" followed by "main stage" stays
        // one group, while "Main Stage" then "Tent" returns true.
        return nextLowerName.toLowerCase().compareTo(prevLowerName.toLowerCase()) != 0;
    }

    @Override
    public View makeSeparator(Artist next, View view) {
        if (view == null) {
            // A recycled header view is reused as is; inflation happens only when none is passed.
            view = inflater.inflate(R.layout.list_separator_default, null);
        }
        String artistTypeName = next.eventType.getName();
        TextView separatorText = view.findViewById(R.id.text);
        separatorText.setText(String.valueOf(artistTypeName));
        return view;
    }
}
