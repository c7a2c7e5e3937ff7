/*
 * Hosts the now-and-next footer: an auto-paging pager fed by FestNowAndNextFooterAdapter, plus an
 * info text for when no events show. The adapter is created once the view exists. On each resume
 * the adapter's data is refreshed if stale, and then the pager and info text are shown or hidden
 * based on the event count, pre-festival status and the festival end time. Paging stops on pause
 * and restarts on resume only when the pager is shown.
 */
package com.bridania.master.discover.nowandnext;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.NowAndNextUtils;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.bridania.master.view.FestTextView;

public class FestNowAndNextFooterFragment extends Fragment {
    private static final String TAG = FestNowAndNextFooterFragment.class.getSimpleName();

    protected FestNowAndNextFooterAdapter mAdapter;
    private AutoScrollViewPager viewPager;
    private FestTextView infoTextView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_and_next_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built here because the pager below needs it; subclasses can supply another adapter
        // through getAdapter.
        mAdapter = getAdapter();
        infoTextView = view.findViewById(R.id.now_and_next_finished_text);
        viewPager = view.findViewById(R.id.now_and_next_view_pager);
        viewPager.setPagingInterval(getResources().getInteger(R.integer.AP_NOW_AND_NEXT_SPEED));
        viewPager.setAdapter(mAdapter);
    }

    protected FestNowAndNextFooterAdapter getAdapter() {
        return new FestNowAndNextFooterAdapter(new FestNowAndNextFooterDataLoader(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any tapped card opens the full now-and-next screen; the card's tag is not read
                // here.
                Intent activity = new Intent(v.getContext(), NowAndNextActivity.class);
                startActivity(activity);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The refresh runs first so that the visibility checks below see the current event count.
        mAdapter.refreshDataIfNeeded();
        setupNowAndNext();
        setupNowAndNextInfoTextView();
    }

    @Override
    public void onPause() {
        super.onPause();
        viewPager.stopPaging();
    }

    protected void setupNowAndNext() {
        new StringBuilder("There are ").append(mAdapter.getCount()).append(" events taking place or coming up");
        // The pager is hidden and stopped when there are no events or the festival has not begun;
        // otherwise paging restarts here after onPause stopped it.
        if (mAdapter.isEmpty() || NowAndNextUtils.isCurrentTimePreFestival()) {
            viewPager.setVisibility(View.GONE);
            viewPager.stopPaging();
        } else {
            viewPager.setVisibility(View.VISIBLE);
            viewPager.startPaging();
        }
    }

    protected void setupNowAndNextInfoTextView() {
        long currentUnixTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        // An IllegalStateException while reading the database hides the info text.
        try {
            Database database = DatabaseFactory.getAppDatabase();
            long endUnixTime = ModelQueries.getFestEnd(database);

            // There are three outcomes: during the festival with no events, the no-shows text; at
            // or after the festival end, the finished text; otherwise, including before the
            // festival, the text is hidden. E.g. with end 5000 and no events, now 3000 gives
            // no-shows and now 5000 gives finished.
            if (mAdapter.isEmpty() && !NowAndNextUtils.isCurrentTimePreFestival()
                    && currentUnixTime < endUnixTime) {
                setNothingHappeningText();
                infoTextView.setVisibility(View.VISIBLE);
            } else if (currentUnixTime >= endUnixTime && !NowAndNextUtils.isCurrentTimePreFestival()) {
                setFinishedText();
                infoTextView.setVisibility(View.VISIBLE);
            } else {
                infoTextView.setVisibility(View.GONE);
            }
        } catch (IllegalStateException e) {
            infoTextView.setVisibility(View.GONE);
        }
    }

    protected void setFinishedText() {
        String finishedText = getString(R.string.now_playing_fest_over);

        if (finishedText == null && finishedText.isEmpty()) {
            return;
        }

        infoTextView.setText(finishedText);
    }

    protected void setNothingHappeningText() {
        String nothingHappeningText = getString(R.string.now_playing_no_shows);

        if (nothingHappeningText == null && nothingHappeningText.isEmpty()) {
            return;
        }

        infoTextView.setText(nothingHappeningText);
    }
}
