/*
 * Lists the stages from a StageDataSet, each row showing the stage's name and list image, and
 * opens the stage screen when a row is tapped. The stage id is stored as the row's tag, so the
 * click handler reads it from the tapped view. When the adapter is built with an
 * EventTypeFilteringManager, the current filter ids and filter type are added as intent extras
 * under the keys StageActivity reads.
 */
package com.bridania.master.lineup.stage;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.lineup.lineup.EventTypeFilteringManager;
import com.bridania.master.model.Stage;
import com.bridania.master.util.ImageLoader;

public class StageAdapter extends LifeCycleAdapter {

    /**
     * Null when the two-argument constructor is used, which leaves the filter extras off the
     * launched intent.
     */
    private EventTypeFilteringManager filteringManager;
    private StageDataSet dataSet;
    protected Context mContext;

    public StageAdapter(Context context, StageDataSet stageDataSet) {
        mContext = context;
        dataSet = stageDataSet;
    }

    public StageAdapter(Context context, StageDataSet stageDataSet, EventTypeFilteringManager filteringManager) {
        mContext = context;
        dataSet = stageDataSet;
        this.filteringManager = filteringManager;
    }

    /**
     * Replaces the data set only; getCount and getItem read the new set on their next call.
     */
    public void setData(StageDataSet loaderResult) {
        dataSet = loaderResult;
    }

    @Override
    public int getCount() {
        // A null data set or a null stage list counts as empty rather than failing.
        if (!hasStageData()) return 0;
        return dataSet.stageList.size();
    }

    @Override
    public Stage getItem(final int position) {
        if (!hasStageData()) return null;
        return dataSet.stageList.get(position);
    }

    @Override
    public long getItemId(final int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        Stage stage = getItem(position);
        // Reuses a recycled row when one is given and inflates a new one only when needed.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.times_and_stages_list_item, null);
        }

        TextView name = convertView.findViewById(R.id.times_and_stages_stage_name);
        name.setText(stage.getName());

        ImageView bitmapImage = convertView.findViewById(R.id.stage_list_item_image);

        // icon_venue is shown as a placeholder while the image loads.
        ImageLoader.loadImageWithPlaceholder(bitmapImage.getContext(), stage.getListImageUrl(), bitmapImage, R.drawable.icon_venue);

        // The id is stored as a boxed Long, matching the cast in the click handler.
        convertView.setTag(stage.getId());

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // The activity class comes from LaunchManager rather than being fixed to
                // StageActivity, though the id key is StageActivity's.
                Intent intent = new Intent(mContext, LaunchManager.getStageActivity(view.getContext()));
                intent.putExtra(StageActivity.EXTRA_STAGE_ID, (Long) view.getTag());
                if (filteringManager != null) {
                    intent.putExtra("event_type_filter_ids", filteringManager.getEventTypeIds());
                    intent.putExtra("event_filter_type", filteringManager.getEventFilterType());
                }
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private boolean hasStageData() {
        return (dataSet != null && dataSet.stageList != null);
    }
}
