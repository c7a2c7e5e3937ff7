/*
 * Provides a ListFragment base class with the same lifecycle forwarding and helpers as the other
 * base fragments, but it builds its view from a custom list_content layout. After inflation it
 * re-tags three views with id constants that ListFragment keeps privately, read through
 * reflection. This lets ListFragment's own progress, empty-view and list-container handling work
 * on the custom views. Each re-tag is attempted on its own, and a failure leaves that view with
 * its layout id.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.ListFragment;

import com.bridania.master.R;

import java.lang.reflect.Field;

public abstract class BaseListFragment extends ListFragment implements View.OnClickListener {
    /**
     * Created with this fragment, so the cast, title and click helpers read this fragment's
     * activity and view.
     */
    private BaseFragmentImpl fragmentImpl = new BaseFragmentImpl(this);

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentImpl.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentImpl.onCreate(savedInstanceState);
        // Runs after the helper's onCreate and copies the subclass's current answer only once.
        fragmentImpl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
    }

    /**
     * Does not call super, so the list_content view returned here replaces ListFragment's default
     * layout.
     */
    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Give the custom layout's views the ListFragment's internal ids, looked up by reflection
        View listContent = inflater.inflate(R.layout.list_content, container, false);
        // Each view is renamed to the id that ListFragment holds under this field name.
        assignIdFromName(listContent, android.R.id.empty, "INTERNAL_EMPTY_ID");
        assignIdFromName(listContent, R.id.progressContainer, "INTERNAL_PROGRESS_CONTAINER_ID");
        assignIdFromName(listContent, R.id.listContainer, "INTERNAL_LIST_CONTAINER_ID");
        // Inflated with attachToRoot false; the framework adds the returned view to the container
        // itself.
        return listContent;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentImpl.onViewCreated(view, savedInstanceState);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentImpl.onActivityCreated(savedInstanceState);
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        fragmentImpl.onSavedInstanceState(outState);
    }

    @Override public void onStart() {
        super.onStart();
        fragmentImpl.onStart();
    }

    @Override public void onResume() {
        super.onResume();
        fragmentImpl.onResume();
    }

    @Override public void onPause() {
        super.onPause();
        fragmentImpl.onPause();
    }

    @Override public void onStop() {
        super.onStop();
        fragmentImpl.onStop();
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        fragmentImpl.onDestroyView();
    }

    @Override public void onDestroy() {
        super.onDestroy();
        fragmentImpl.onDestroy();
    }

    @Override public void onDetach() {
        super.onDetach();
        fragmentImpl.onDetach();
    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        fragmentImpl.onActivityResult(requestCode, resultCode, data);
    }

    private static void assignIdFromName(View listContent, int viewId, String name) {
        try {
            int internalId = getInternalIdByName(name);
            // A missing viewId makes findViewById return null, so setId throws. Each call
            // therefore changes at most one view and cannot stop the other two assignments.
            listContent.findViewById(viewId).setId(internalId);
        } catch (Exception e) {
            // Missing views or internal ids are ignored
        }
    }

    private static int getInternalIdByName(String name) throws IllegalArgumentException,
            IllegalAccessException, NoSuchFieldException, ClassNotFoundException {
        // Reflects on ListFragment's package-private constants; any failure propagates to
        // assignIdFromName.
        Field internalIdField = ListFragment.class.getDeclaredField(name);
        internalIdField.setAccessible(true);
        // A null receiver is accepted because the constants are static fields.
        return internalIdField.getInt(null);
    }

    @Override public void onClick(View view) {
        // Nothing to do - but by implementing we save some boilerplate in subclasses...
    }

    public <T> T castActivity(Class<T> activityInterface) {
        return fragmentImpl.castActivity(activityInterface);
    }

    public void setTitle(CharSequence title) {
        fragmentImpl.setTitle(title);
    }

    /**
     * Ids are resolved against getView(), so call this from onViewCreated or later.
     */
    public void registerForClickListener(int... ids) {
        fragmentImpl.registerForClickListener(this, ids);
    }

    public void registerForClickListener(View... views) {
        fragmentImpl.registerForClickListener(this, views);
    }

    public void registerForClickListener(final View.OnClickListener listener, final int... ids) {
        fragmentImpl.registerForClickListener(listener, ids);
    }

    public void registerForClickListener(final View.OnClickListener listener, final View ... views) {
        fragmentImpl.registerForClickListener(listener, views);
    }

    /**
     * Searches the given view instead of the fragment's root view.
     */
    public void registerForClickListener(final View.OnClickListener listener, final View view, final int... ids) {
        fragmentImpl.registerForClickListener(listener, view, ids);
    }

    /**
     * Override this and return false if you don't want trackScreenView() to be called for this
     * fragment.
     */
    public boolean isAutomaticTrackingEnabled() { return true; }
}
