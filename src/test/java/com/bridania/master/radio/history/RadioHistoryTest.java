/*
 * Builds rows with RadioHistoryAdapter and checks the song, upper-cased artist and album they
 * show. It also checks that tapping a row opens a Google Play music search only once the
 * RadioHistoryPlaySearchEnabled setting is true. The same row is reused for the second song, to
 * check that the click acts on the song bound last.
 */
package com.bridania.master.radio.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestSupport;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RadioHistoryTest {
    private Application app;

    @Before
    public void setUp() {
        app = AppTestSupport.reset();
    }

    private static AudioPlayer.RadioHistorySongItem song(String song, String artist, String album) {
        AudioPlayer.RadioHistorySongItem item = new AudioPlayer.RadioHistorySongItem();
        item.song = song;
        item.artist = artist;
        item.album = album;
        return item;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void songsShowWithTheArtistUpperCasedAndATapSearchesPlayOnlyWhenTheSettingAllows() {
        List<AudioPlayer.RadioHistorySongItem> songs = Arrays.asList(
                song("Night Drive", "The Midnight Owls", "Owl Hours"), song("Lantern", "Aurora Vale", "Quiet Songs"));
        RadioHistoryAdapter adapter = new RadioHistoryAdapter(app, songs);
        ListView list = new ListView(app);
        list.setAdapter(adapter);

        // With a null convertView, the adapter inflates a new row.
        View row = adapter.getView(0, null, list);
        assertEquals(Arrays.asList("Night Drive", "THE MIDNIGHT OWLS", "Owl Hours"), Arrays.asList(
                text(row, R.id.radio_history_list_item_song), text(row, R.id.radio_history_list_item_artist),
                text(row, R.id.radio_history_list_item_album)));
        row.performClick();
        // While the setting is unset, a tap starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferencesFactory.getActiveAppPreferences().putSetting("RadioHistoryPlaySearchEnabled", "true");
        // A recycled row searches the song bound to it now.
        row = adapter.getView(1, row, list);
        row.performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The query is the artist then the song, joined by a space encoded as %20.
        assertEquals("https://play.google.com/store/search?c=music&q=Aurora%20Vale%20Lantern", search.getDataString());
    }
}
