package com.bridania.master.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.lineup.event.EventsDataSet;
import com.bridania.master.model.EventCellData;
import com.bridania.master.model.Stage;
import com.bridania.master.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lays one day out as a grid: a row per stage (in stage order) holding the events at that stage,
 * placed and sized by their start and end times, one hour being R.dimen.grid_hour_width wide from
 * the day's start. All modes are laid out alike; the mode only decided which events were given.
 */
public class GridAdapter {

    public interface OnItemClickListener {
        void onEventClick(long eventId);

        void onStageClick(long stageId);
    }

    private static final long HOUR = 60 * 60;

    private final Context mContext;
    private final EventsDataSet mDataSet;
    private final long mDayStart;
    private final long mDayEnd;
    private final OnItemClickListener mListener;
    private final int mHourWidth;
    private final int mRowHeight;
    private final int mHours;
    private List<Stage> mStages = new ArrayList<>();

    public GridAdapter(Context context, EventsDataSet dataSet, long dayStart, long dayEnd, int mode, OnItemClickListener listener) {
        mContext = context;
        mDataSet = dataSet;
        mDayStart = dayStart;
        mDayEnd = dayEnd;
        mListener = listener;
        mHourWidth = context.getResources().getDimensionPixelSize(R.dimen.grid_hour_width);
        mRowHeight = context.getResources().getDimensionPixelSize(R.dimen.grid_row_height);
        mHours = (int) Math.max(1, (dayEnd - dayStart + HOUR - 1) / HOUR);
    }

    /**
     * Reads the stages of the events, in stage order; the setters lay out from them.
     */
    public void onResume() {
        List<Long> stageIds = new ArrayList<>();
        for (EventCellData cell : mDataSet.eventCellData) {
            if (!stageIds.contains(cell.getStageId())) {
                stageIds.add(cell.getStageId());
            }
        }
        mStages = Stage.getStagesFromStageIds(stageIds);
        Collections.sort(mStages, (a, b) -> Long.compare(a.getOrder(), b.getOrder()));
    }

    /**
     * One name per stage row; a tap opens the stage.
     */
    public void setStages(RelativeLayout stagesLayout) {
        for (int row = 0; row < mStages.size(); row++) {
            final Stage stage = mStages.get(row);
            TextView name = (TextView) LayoutInflater.from(mContext).inflate(R.layout.grid_stage_item, stagesLayout, false);
            name.setText(stage.getName());
            name.setOnClickListener(v -> mListener.onStageClick(stage.getId()));
            stagesLayout.addView(name, cellParams(0, ViewGroup.LayoutParams.MATCH_PARENT, row));
        }
    }

    /**
     * One cell per event, in its stage's row from its start to its end; a tap opens the event.
     */
    public void setEvents(RelativeLayout grid) {
        for (final EventCellData cell : mDataSet.eventCellData) {
            int row = rowOf(cell.getStageId());
            if (row < 0) {
                continue;
            }
            TextView item = (TextView) LayoutInflater.from(mContext).inflate(R.layout.grid_event_item, grid, false);
            item.setText(cell.getEventTitle());
            item.setOnClickListener(v -> mListener.onEventClick(cell.getEventId()));
            int left = toX(cell.getStartTime());
            grid.addView(item, cellParams(left, Math.max(1, toX(cell.getEndTime()) - left), row));
        }
    }

    /**
     * Labels the hour cells of the time row from the day's start ("2 PM"); cells past the day's
     * end are hidden.
     */
    public void setTimes(List<TextView> times) {
        SimpleDateFormat format = new SimpleDateFormat("h a", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < times.size(); i++) {
            TextView label = times.get(i);
            View cell = (View) label.getParent();
            if (i < mHours) {
                label.setText(format.format(new Date((mDayStart + i * HOUR) * 1000)));
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mHourWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.leftMargin = i * mHourWidth;
                cell.setLayoutParams(params);
                cell.setVisibility(View.VISIBLE);
            } else {
                cell.setVisibility(View.GONE);
            }
        }
    }

    /**
     * A line at each hour and between stage rows, behind the events; the grid spans the whole day.
     */
    public void setDividers(RelativeLayout grid) {
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.grid_divider);
        int width = mHours * mHourWidth;
        int height = Math.max(1, mStages.size()) * mRowHeight;
        grid.setMinimumWidth(width);
        grid.setMinimumHeight(height);
        for (int hour = 1; hour < mHours; hour++) {
            grid.addView(divider(), 0, lineParams(hour * mHourWidth, 0, size, height));
        }
        for (int row = 1; row < mStages.size(); row++) {
            grid.addView(divider(), 0, lineParams(0, row * mRowHeight, width, size));
        }
    }

    /**
     * While the day is on, a line at the current time across the grid and a mark under the time
     * row.
     */
    public void setCurrentLine(RelativeLayout grid, LinearLayout timeRow) {
        long now = TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (now < mDayStart || now >= mDayEnd) {
            return;
        }
        int size = mContext.getResources().getDimensionPixelSize(R.dimen.grid_current_line);
        View line = new View(mContext);
        line.setBackgroundResource(R.color.grid_current_line);
        grid.addView(line, lineParams(toX(now), 0, size, Math.max(1, mStages.size()) * mRowHeight));

        View mark = new View(mContext);
        mark.setBackgroundResource(R.color.grid_current_line);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, 2 * size);
        params.leftMargin = toX(now);
        timeRow.addView(mark, params);
    }

    /**
     * Scrolls to the current time while the day is on, else to the day's first event (once the
     * grid is laid out).
     */
    public void scrollToCurrent(final HorizontalScrollView scrollView) {
        long target = TimeUtils.getCurrentUserTimeAsFestivalTime();
        if (target < mDayStart || target >= mDayEnd) {
            target = mDayEnd;
            for (EventCellData cell : mDataSet.eventCellData) {
                target = Math.min(target, cell.getStartTime());
            }
        }
        final int x = Math.max(0, toX(target) - mHourWidth / 2);
        scrollView.post(() -> scrollView.scrollTo(x, 0));
    }

    private int rowOf(long stageId) {
        for (int row = 0; row < mStages.size(); row++) {
            if (mStages.get(row).getId() == stageId) {
                return row;
            }
        }
        return -1;
    }

    /**
     * Pixels from the day's start, kept inside the day.
     */
    private int toX(long time) {
        long clamped = Math.max(mDayStart, Math.min(mDayStart + mHours * HOUR, time));
        return (int) ((clamped - mDayStart) * mHourWidth / HOUR);
    }

    private RelativeLayout.LayoutParams cellParams(int left, int width, int row) {
        return lineParams(left, row * mRowHeight, width, mRowHeight);
    }

    private static RelativeLayout.LayoutParams lineParams(int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.leftMargin = left;
        params.topMargin = top;
        return params;
    }

    private View divider() {
        View divider = new View(mContext);
        divider.setBackgroundResource(R.color.grid_divider);
        return divider;
    }
}
