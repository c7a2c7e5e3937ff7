/*
 * Shows one stage by placing a StageFragment in the content frame, and handles the fragment's
 * callbacks for ticket links and artist details. The stage id comes from the launching intent
 * under EXTRA_STAGE_ID. Optional event type filter ids and a filter type come from the same intent
 * and are passed to the fragment and on to the artist detail screen.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.lineup.artist.ArtistDetailActivity;
import com.bridania.master.lineup.event.TourEventDetailActivity;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;

public class StageActivity extends ProfileActivity implements StageFragment.Callback {

    public static final String EXTRA_STAGE_ID = "StageId";

    protected long mStageId;
    private long[] eventTypeFilterIds;
    private String eventFilterType;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();

        // The stage id is required. The two filter extras may be absent, in which case
        // getLongArray and getString return null.
        mStageId = BundleChecker.getExtraOrThrow(EXTRA_STAGE_ID, Long.class, extras);
        eventTypeFilterIds = extras.getLongArray("event_type_filter_ids");
        eventFilterType = extras.getString("event_filter_type");

        // If the stage model cannot be loaded or the fragment fails to build, the error is only
        // printed and the activity shows no fragment.
        try {
            StageFragment stageFragment = StageFragment.newInstance((Stage) ModelCore.getCore().requestModel(Model.ModelType.STAGE, mStageId), eventTypeFilterIds, eventFilterType);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, stageFragment);
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClickTickets(String url) {
        Intent iTix = new Intent(this, WebActivity.class);
        // The URL goes under the webview_url extra rather than through WebActivity.createIntent.
        iTix.putExtra("webview_url", url);
        startActivity(iTix);
    }

    @Override
    public void displayArtistDetails(long artistId, long eventId) {
        // In FEST_TOUR mode the tour event screen opens without the filters. Other modes pass the
        // filters on to the artist detail screen.
        if (PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_TOUR) {
            startActivity(TourEventDetailActivity.createEventIntent(this, artistId, eventId));
        } else {
            startActivity(ArtistDetailActivity.createEventIntent(this, artistId, eventId, eventTypeFilterIds, eventFilterType));
        }
    }
}
