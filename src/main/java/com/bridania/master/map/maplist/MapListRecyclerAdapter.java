/*
 * Binds a list of maps to rows showing each map's name and a rounded image, and reports row taps
 * through OnClickMapListener. The adapter keeps the caller's list by reference and reads its size
 * on each getItemCount call.
 */
package com.bridania.master.map.maplist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Map;
import com.bridania.master.util.ImageLoader;

import java.util.List;

public class MapListRecyclerAdapter extends RecyclerView.Adapter<MapListRecyclerAdapter.ViewHolder> {

    private Context mContext;
    private List<Map> mMaps;
    private OnClickMapListener mOnClickMapListener;

    public MapListRecyclerAdapter(Context mContext, List<Map> maps, OnClickMapListener onClickMapListener) {
        this.mContext = mContext;
        this.mMaps = maps;
        this.mOnClickMapListener = onClickMapListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.map_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.title.setText(mMaps.get(position).getDisplayName());

        // Image loading uses the context stored in the constructor, not the parent view's.
        ImageLoader.loadRoundedFitImageWithPlaceholder(mContext, mMaps.get(position).getImageUrl(), holder.mapImage, R.drawable.map_list_placeholder, 25);

        // The listener is replaced on every bind, so a recycled row reports the map it was bound
        // to last, using the position captured at that bind.
        holder.itemView.setOnClickListener(v -> mOnClickMapListener.onClickMap(mMaps.get(position)));
    }

    @Override
    public int getItemCount() {
        return mMaps.size();
    }


    /**
     * Looks up the two child views once per inflated row, so binding does no repeated
     * findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mapImage;
        private TextView title;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.map_title_text);
            mapImage = itemView.findViewById(R.id.map_image);
        }

    }

    /**
     * Package-private, so only code in this package, such as MapListFragment, can implement it.
     */
    interface OnClickMapListener {
        void onClickMap(Map map);
    }

}
