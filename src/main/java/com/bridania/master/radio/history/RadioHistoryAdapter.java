/*
 * Binds a list of radio history song items to list rows, showing the song, the uppercased artist
 * and the album in each row. getView reuses a recycled row when it is given one and fills it
 * through a ViewHolder. It stores the song as the row's tag and installs a click listener that
 * reads that tag, so a recycled row acts on the song it currently shows. Rows are reported as
 * disabled, and a click only starts a search when the active app preference allows it.
 */
package com.bridania.master.radio.history;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.util.Utils;

import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class RadioHistoryAdapter extends BaseAdapter {
	
	@SuppressWarnings("unused")
	private static final String LOG_TAG = "RadioHistoryAdapter";
	@SuppressWarnings("unused")
	private static final Lock LOCK = new ReentrantLock();
	
	private final Context context;
	/**
	 * Kept by reference, not copied, so callers that change this list must call
	 * notifyDataSetChanged for counts and rows to refresh.
	 */
	private final List<AudioPlayer.RadioHistorySongItem> songs;
	
	public RadioHistoryAdapter(Context context, List<AudioPlayer.RadioHistorySongItem> songs) {
		this.context = context;
		this.songs = songs;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return songs.size();
	}

	@Override
	public Object getItem(int position) {
		return songs.get(position);
	}

	@Override
	public long getItemId(int i) {
		// The position is used as the id, so an item's id changes whenever items before it are
		// added or removed.
		return i;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Every row, and below it the list as a whole, is reported disabled, which keeps the
		// list's own item selection off; taps are handled by the listener set in getView instead.
		return false;
	}
	
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.radio_history_list_item, null);
		}
		ViewHolder viewHolder = new ViewHolder(view);
		
		AudioPlayer.RadioHistorySongItem song = songs.get(position);
		
		viewHolder.songView.setText(song.song);
		viewHolder.artistView.setText(song.artist.toUpperCase());
		viewHolder.albumView.setText(song.album);
		
		new StringBuilder("Song item: ").append(song.song).append(" ").append(song.artist).append(" ")
				.append(song.album);
		
		// The tag carries the current song so the listener, created once per bind, always reads
		// the item this row shows now rather than one captured earlier.
		view.setTag(song);

		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The preference is checked at click time, not at bind time, so toggling it takes
				// effect without rebinding rows.
				if (PreferencesFactory.getActiveAppPreferences().isRadioHistoryPlaySearchEnabled()) {
					AudioPlayer.RadioHistorySongItem song = (AudioPlayer.RadioHistorySongItem)view.getTag();
					Utils.searchOnPlay(context, song.artist, song.song);
				}
			}
		});
		
		return view;
	}
	
	static final class ViewHolder {
		public final View itemView;
	    public final TextView songView;
		public final TextView artistView;
	    public final TextView albumView;
		
		public ViewHolder(View view) {
			itemView = view;
			songView = view.findViewById(R.id.radio_history_list_item_song);
			artistView = view.findViewById(R.id.radio_history_list_item_artist);
			albumView = view.findViewById(R.id.radio_history_list_item_album);
		}
	}
	
}
