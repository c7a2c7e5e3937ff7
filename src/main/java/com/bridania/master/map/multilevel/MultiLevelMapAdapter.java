/*
 * Shows maps as rows, each with its display name, and marks exactly one row as selected with a
 * visible icon and bold text. The selected id is fixed when the adapter is built, so moving the
 * mark needs a new adapter. Taps only report the tapped map's id to the listener.
 */
package com.bridania.master.map.multilevel;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Map;
import com.bridania.master.util.ContextHelper;

import java.util.List;

public class MultiLevelMapAdapter extends RecyclerView.Adapter<MultiLevelMapAdapter.MapItemHolder> {
    /**
     * Id of the map to mark. A value of 0 means nothing was chosen, and the first row is marked
     * instead.
     */
    private long mSelectedMapId;
    private List<Map> mMapList;
    private OnClickMapListener mOnClickMapListener;

    public interface OnClickMapListener {
        void onMapClicked(long mapId);
    }

    public static class MapItemHolder extends RecyclerView.ViewHolder {
        public TextView name;
        public ImageView selectedIc;

        public MapItemHolder(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.name);
            selectedIc = itemView.findViewById(R.id.multi_level_map_ic);
        }
    }

    public MultiLevelMapAdapter(long selectedMapId, List<Map> mapList, OnClickMapListener listener) {
        mSelectedMapId = selectedMapId;
        mMapList = mapList;
        mOnClickMapListener = listener;
    }

    @NonNull
    @Override
    public MapItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.multilevel_item, parent, false);

        return new MapItemHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MapItemHolder holder, int position) {
        Map map = mMapList.get(position);

        holder.name.setText(map.getDisplayName());
        holder.name.setTextColor(ContextHelper.getApplicationContext().getResources().getColor(R.color.main_fest_color));

        // Example: with a selected id of 7, only the row whose map id is 7 gets the icon and bold
        // text; with 0, only position 0 does. Every other row is reset explicitly, because a
        // recycled holder may still carry the bold style.
        if (mSelectedMapId != 0 && mSelectedMapId == map.getId()) {
            holder.selectedIc.setVisibility(View.VISIBLE);
            holder.name.setTypeface(null, Typeface.BOLD);
        } else if (mSelectedMapId == 0 && position == 0) {
            holder.selectedIc.setVisibility(View.VISIBLE);
            holder.name.setTypeface(null, Typeface.BOLD);
        } else {
            holder.selectedIc.setVisibility(View.GONE);
            holder.name.setTypeface(null, Typeface.NORMAL);
        }

        // The lambda captures this row's map, so a holder that is bound again reports its new map.
        holder.itemView.setOnClickListener(v -> mOnClickMapListener.onMapClicked(map.getId()));

    }

    @Override
    public int getItemCount() {
        return mMapList.size();
    }
}
