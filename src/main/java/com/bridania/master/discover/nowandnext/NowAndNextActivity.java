/*
 * Builds the adapter and loads every now-and-next event into it before the list is attached. The
 * list shows the empty view when there are no events. It passes its resume and pause on to the
 * adapter.
 */
package com.bridania.master.discover.nowandnext;

import android.os.Bundle;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

/**
 * The full now and next list the footer opens: every event on now or starting within the hour.
 */
public class NowAndNextActivity extends BaseActivity {

    private NowAndNextListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the base layout; this layout must hold both android.R.id.list and
        // android.R.id.empty.
        setContentView(R.layout.now_and_next_activity);
        setTitle(R.string.now_and_next_title);
        mAdapter = new NowAndNextListAdapter();
        mAdapter.loadAllNowAndNextEvents();
        ListView list = findViewById(android.R.id.list);
        list.setEmptyView(findViewById(android.R.id.empty));
        list.setAdapter(mAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mAdapter.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdapter.onPause();
    }
}
