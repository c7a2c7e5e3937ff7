/*
 * Feeds a list view from the parkings list held in a ParkingListFragment.ParkingListData. The
 * count, the items and the ids all come from that list, and each row shows a name and a location.
 */
package com.bridania.master.parking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Parking;

/**
 * The rows of the parking list: each parking's name and where it is. A row's id is the parking's
 * id.
 */
class ParkingListAdapter extends LifeCycleAdapter {

    private ParkingListFragment.ParkingListData data;

    ParkingListAdapter(ParkingListFragment.ParkingListData data) {
        this.data = data;
    }

    /**
     * Only replaces the list; nothing in this class tells the view to redraw.
     */
    void setData(ParkingListFragment.ParkingListData data) {
        this.data = data;
    }

    @Override
    public int getCount() {
        // The data and its parkings list must be non-null from construction on, or this throws.
        return data.parkings.size();
    }

    @Override
    public Parking getItem(int position) {
        return data.parkings.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Using the parking's own id keeps a row's id tied to its parking when positions shift.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is, and only its two texts are rewritten. Inflating with
        // attachToRoot false leaves it to the list view to add the row.
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.parking_list_item, parent, false);
        Parking parking = getItem(position);
        ((TextView) view.findViewById(R.id.parking_list_name)).setText(parking.getName());
        ((TextView) view.findViewById(R.id.parking_list_location)).setText(parking.getLocation());
        return view;
    }
}
