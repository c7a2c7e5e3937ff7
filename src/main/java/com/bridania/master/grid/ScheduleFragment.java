package com.bridania.master.grid;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.util.TimeUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule page: a grid per festival day (a tab each), in the mode picked at the top: the full
 * schedule, the user's schedule, or now and next (only the day that is on, if any).
 */
public class ScheduleFragment extends BaseFragment {

    /** The modes of the mode spinner, in the order of R.array.grid_modes. */
    static final int[] MODES = {GridViewFragment.MODE_DEFAULT, GridViewFragment.MODE_MY_SCHEDULE, GridViewFragment.MODE_NOW_NEXT};

    private ViewPager mPager;
    private TabLayout mTabs;
    private View mEmpty;
    private int mMode;

    public static ScheduleFragment newInstance() {
        return new ScheduleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_schedule_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = view.findViewById(R.id.grid_day_pager);
        mTabs = view.findViewById(R.id.grid_day_tabs);
        mEmpty = view.findViewById(R.id.grid_no_days);
        mTabs.setupWithViewPager(mPager);
        showDays(MODES[0]);

        Spinner modes = view.findViewById(R.id.grid_mode_spinner);
        modes.setAdapter(ArrayAdapter.createFromResource(view.getContext(), R.array.grid_modes, android.R.layout.simple_spinner_dropdown_item));
        modes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View item, int position, long id) {
                if (MODES[position] != mMode) {
                    showDays(MODES[position]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    private void showDays(final int mode) {
        mMode = mode;
        final List<ScheduleDay> days = new ArrayList<>();
        long now = TimeUtils.getCurrentUserTimeAsFestivalTime();
        for (ScheduleDay day : ScheduleDay.getDaysWithEventsWithEndTimes()) {
            if (mode != GridViewFragment.MODE_NOW_NEXT || (day.getStart() <= now && now < day.getEnd())) {
                days.add(day);
            }
        }
        mEmpty.setVisibility(days.isEmpty() ? View.VISIBLE : View.GONE);
        // A state adapter removes the grids of the previous mode rather than keeping them.
        mPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager(), FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return GridViewFragment.newInstance(mode, days.get(position));
            }

            @Override
            public int getCount() {
                return days.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return days.get(position).getTitle();
            }
        });
    }
}
