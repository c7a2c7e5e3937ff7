/*
 * Starts the lineup screen, optionally pre-filtered to one event type given as a numeric string in
 * the "default_extra" intent extra, and hosts LineupFragment with those arguments. The id is kept
 * only when it parses and is found among the event types the database query returns; otherwise the
 * fragment gets an empty Bundle.
 */
package com.bridania.master.lineup.lineup;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.util.BundleChecker;

public class LineupActivity extends BaseActivity {

    private static final String TAG = "LineupActivity";
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Bundle args = new Bundle();
        
        String defaultExtra = BundleChecker.getExtra("default_extra", null, getIntent().getExtras());
        // args is freshly created, so both reads return null at this point.
        long[] filteringIds = args.getLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS);
        String filterType = args.getString(EventTypeFilteringManager.EVENT_FILTER_TYPE);

        if(!TextUtils.isEmpty(defaultExtra)) {
            try {
                // A non-numeric extra throws NumberFormatException here and is caught below,
                // leaving args empty.
                Long typeId = Long.valueOf(defaultExtra);

                // Skip it if there isn't a matching EventType
                if (ModelQueries.getAllEventTypes(DatabaseFactory.getAppDatabase()).contains(typeId)) {
                    args.putLongArray(EventTypeFilteringManager.EVENT_TYPE_FILTER_IDS, new long[] {typeId});
                    // filterType is still null here, which the EventTypeFilteringManager
                    // constructor treats as include.
                    args.putString(EventTypeFilteringManager.EVENT_FILTER_TYPE, filterType);
                }
                else {
                    String.format("A default value existed but a matching eventType was not found:%s", defaultExtra);
                }
            } catch (Exception e) {
                String.format("A default value existed but it was not what was expected:%s", defaultExtra);
            }
        }
        
        // On recreation with saved state the fragment manager restores the fragment already added.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            // args, possibly empty, is handed over as the fragment's arguments.
            ft.add(R.id.content_frame, Fragment.instantiate(this, LineupFragment.class.getName(), args));
            ft.commit();
        }
    }
}
