package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a list adapter whose items are T and puts a separator row before an item wherever one of
 * the factories asks for it, e.g. a letter header where the first letter changes. It follows the
 * wrapped adapter's changes. Separator rows are not enabled, hold no item and have the id -1.
 */
public class SeparatorAdapter<T> extends BaseAdapter {

    public interface SeparatorFactory<T> {
        /**
         * @param previous the item above, or null for the first item
         */
        boolean needsSeparator(T previous, T current);

        /**
         * The separator shown above current; recycledView is null or an earlier separator of this
         * factory.
         */
        View makeSeparator(T current, View recycledView);
    }

    private final ListAdapter adapter;
    private final List<SeparatorFactory<T>> factories;
    /** Per row, the wrapped adapter's position of its item, or of the item below a separator. */
    private final List<Integer> positions = new ArrayList<>();
    /** Per row, the index of the factory of a separator, or -1 for an item row. */
    private final List<Integer> separators = new ArrayList<>();

    public SeparatorAdapter(ListAdapter adapter, List<SeparatorFactory<T>> factories) {
        this.adapter = adapter;
        this.factories = factories;
        buildRows();
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The rows are rebuilt before notifying, so the list reads counts from the new
                // map.
                buildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                buildRows();
                notifyDataSetInvalidated();
            }
        });
    }

    @SuppressWarnings("unchecked")
    private T item(int position) {
        return (T) adapter.getItem(position);
    }

    /**
     * Rebuilds the whole row map. Several factories may add a separator above the same item; these
     * come in factory order, all before the item. Example: items A1, A2, B1 with one letter
     * factory give rows [sep A, A1, A2, sep B, B1], positions [0,0,1,2,2] and separators
     * [0,-1,-1,0,-1].
     */
    private void buildRows() {
        positions.clear();
        separators.clear();
        // Starts as null so the first item can get a separator too.
        T previous = null;
        for (int position = 0; position < adapter.getCount(); position++) {
            T current = item(position);
            for (int factory = 0; factory < factories.size(); factory++) {
                if (factories.get(factory).needsSeparator(previous, current)) {
                    positions.add(position);
                    separators.add(factory);
                }
            }
            positions.add(position);
            separators.add(-1);
            previous = current;
        }
    }

    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int row) {
        return separators.get(row) < 0 ? adapter.getItem(positions.get(row)) : null;
    }

    @Override
    public long getItemId(int row) {
        return separators.get(row) < 0 ? adapter.getItemId(positions.get(row)) : -1;
    }

    @Override
    public int getViewTypeCount() {
        // Separator types follow the wrapped adapter's types: factory i uses type wrappedCount +
        // i. A view recycled into makeSeparator therefore always comes from the same factory.
        return adapter.getViewTypeCount() + factories.size();
    }

    @Override
    public int getItemViewType(int row) {
        int factory = separators.get(row);
        return factory < 0 ? adapter.getItemViewType(positions.get(row)) : adapter.getViewTypeCount() + factory;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False because separator rows are never enabled.
        return false;
    }

    @Override
    public boolean isEnabled(int row) {
        return separators.get(row) < 0 && adapter.isEnabled(positions.get(row));
    }

    @Override
    public View getView(int row, View convertView, ViewGroup parent) {
        int factory = separators.get(row);
        if (factory < 0) {
            return adapter.getView(positions.get(row), convertView, parent);
        }
        // A separator is made from the item directly below it.
        return factories.get(factory).makeSeparator(item(positions.get(row)), convertView);
    }
}
