package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

/**
 * Puts a letter header above the artists of a name-sorted lineup wherever the first letter
 * changes. A leading "the " is left out as in the lineup's order, so "The Midnight Owls" is under
 * "M".
 */
public class ArtistNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    private final LayoutInflater inflater;

    public ArtistNameSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Artist prev, Artist next) {
        if (prev == null) {
            return true;
        }
        if (next == null) {
            return false;
        }
        return !letter(prev).equals(letter(next));
    }

    @Override
    public View makeSeparator(Artist next, View view) {
        if (view == null) {
            view = inflater.inflate(R.layout.list_separator_default, null);
        }
        ((TextView) view.findViewById(R.id.text)).setText(letter(next));
        return view;
    }

    /**
     * The upper-case first letter of the name without a leading "the ", or "" for no name.
     */
    private static String letter(Artist artist) {
        String name = artist.getName() == null ? "" : artist.getName().trim();
        if (name.toLowerCase(Locale.US).startsWith("the ")) {
            name = name.substring(4).trim();
        }
        return name.isEmpty() ? "" : name.substring(0, 1).toUpperCase(Locale.getDefault());
    }
}
