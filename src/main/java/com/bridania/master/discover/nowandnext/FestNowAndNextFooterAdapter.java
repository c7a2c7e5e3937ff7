/*
 * Shows the now-and-next events as pages of a ViewPager, one inflated card per event held in the
 * data loader's mEventList. Each card says whether its event is starting or ending and how long
 * until then, names its stage in upper case, and carries the event id as its tag along with the
 * shared click listener. refreshDataIfNeeded swaps in a freshly loaded list only when the loader
 * reports stale data, and getItemPosition then makes the pager rebuild every page.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Event;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.Utils;

import java.util.Locale;

public class FestNowAndNextFooterAdapter extends PagerAdapter {
    /**
     * Shared with the loader: the adapter reads the loader's mEventList directly and replaces it
     * on reload.
     */
    protected FestNowAndNextFooterDataLoader mDataLoader;
    private View.OnClickListener clickListener;

    public FestNowAndNextFooterAdapter(FestNowAndNextFooterDataLoader loader, View.OnClickListener onClickListener) {
        mDataLoader = loader;
        clickListener = onClickListener;
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.discover_event_item, container, false);

        TextView startingText = view.findViewById(R.id.discover_starting_text);
        TextView startingTime = view.findViewById(R.id.discover_starting_time);
        TextView eventTitle = view.findViewById(R.id.discover_event_title);
        TextView eventStage = view.findViewById(R.id.discover_event_stage);

        String timeText;
        Event event = getEvent(position);

        // An event that started before the current festival time is running, so the countdown
        // targets its end; e.g. start 900, now 1000, end 2000 shows the time until 2000 under the
        // ending label.
        if (event.getStart() < FestNowAndNextFooterDataLoader.getCurrentFestivalTime() /*during*/) {
            timeText = Utils.getPreciseTimeUntil(event.getEnd());
            startingText.setText(context.getResources().getString(R.string.discover_ending));
        } else {
            timeText = Utils.getPreciseTimeUntil(event.getStart());
            // When the time until the start comes back null, the card falls back to counting
            // toward the end under the ending label.
            if (timeText == null) {
                timeText = Utils.getPreciseTimeUntil(event.getEnd());
                startingText.setText(context.getResources().getString(R.string.discover_ending));
            } else {
                startingText.setText(context.getResources().getString(R.string.discover_starting));
            }
        }

        // A failure reading the title or stage name is printed and skipped, so the time text and
        // click wiring below still run.
        try {
            eventTitle.setText(event.getTitle());
            eventStage.setText(ModelQueries.getStageNameById(DatabaseFactory.getAppDatabase(), event.getStageId()).toUpperCase(Locale.getDefault()) + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        startingTime.setText(timeText);

        // The tag is the event id as a String, so the shared click listener can tell which card
        // was tapped.
        view.setTag(event.getId() + "");
        view.setOnClickListener(clickListener);
        container.addView(view);
        return view;
    }

    /**
     * Reloads only when the list is empty, or some event in it has ended or starts past the window.
     */
    public void refreshDataIfNeeded() {
        if (!mDataLoader.isDataCurrent()) {
            // The list is replaced before notifying, so the pager's count and rebuilt pages read
            // the new data.
            mDataLoader.mEventList = mDataLoader.loadData();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        int count = -1;
        if (mDataLoader != null) {
            count = mDataLoader.mEventList.size();
        }
        return count;
    }

    /**
     * Every page is rebuilt after a reload, so none keeps showing an event the reload dropped.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    protected Event getEvent(int position) {
        Event event = null;
        // Positions past the end of the list give null.
        if (position < mDataLoader.mEventList.size()) {
            event = mDataLoader.mEventList.get(position);
        }
        return event;
    }

    protected boolean isEmpty() {
        return getCount() == 0;
    }
}
