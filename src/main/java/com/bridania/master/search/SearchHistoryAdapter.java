package com.bridania.master.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

import java.util.ArrayList;

/**
 * A list of search texts (recent or trending); a tapped row hands its text to the listener.
 */
public class SearchHistoryAdapter extends RecyclerView.Adapter<SearchHistoryAdapter.SearchTextHolder> {

    public interface OnSearchTextClickListener {
        void onClick(String searchText);
    }

    private final ArrayList<String> mSearchTexts;
    private final OnSearchTextClickListener mListener;

    public SearchHistoryAdapter(ArrayList<String> searchTexts, OnSearchTextClickListener listener) {
        mSearchTexts = searchTexts;
        mListener = listener;
    }

    @NonNull
    @Override
    public SearchTextHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SearchTextHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SearchTextHolder holder, int position) {
        final String searchText = mSearchTexts.get(position);
        holder.text.setText(searchText);
        holder.text.setOnClickListener(view -> mListener.onClick(searchText));
    }

    @Override
    public int getItemCount() {
        return mSearchTexts.size();
    }

    static class SearchTextHolder extends RecyclerView.ViewHolder {
        final TextView text;

        SearchTextHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.search_history_text);
        }
    }
}
