/*
 * Holds the fragment it serves and implements FragmentLifecycle with empty hooks, so all three
 * base fragment classes forward their callbacks to one place. The working pieces are the activity
 * cast, the title setter and click registration. Click registration resolves ids against a root
 * view, collects the views it finds and attaches one listener to each, catching failures per view.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Shared helper that the base fragment classes delegate their lifecycle calls and utilities to.
 */
public class BaseFragmentImpl implements FragmentLifecycle {

    private Fragment fragment;

    /**
     * Starts as true and is overwritten in onCreate by the base classes that call the setter with
     * their isAutomaticTrackingEnabled() result.
     */
    private boolean automaticTrackingEnabled = true;

    public BaseFragmentImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    public <T> T castActivity(Class<T> activityInterface) {
        try {
            // Class.cast returns null rather than throwing when the fragment is detached and
            // getActivity() is null.
            return activityInterface.cast(fragment.getActivity());
        } catch (ClassCastException e) {
            // Rethrown with a readable message, for example "SettingsActivity must implement
            // com.example.PickListener" when the host lacks the interface.
            throw new ClassCastException(fragment.getActivity().getClass().getSimpleName() + " must implement " + activityInterface.getName());
        }
    }

    @Override public void onAttach(Activity activity) {}

    @Override public void onCreate(Bundle savedInstanceState) { }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {

    }

    @Override public void onStart() {

    }

    @Override public void onResume() {

    }

    @Override public void onPause() {

    }

    @Override public void onStop() {

    }

    @Override public void onDestroyView() {

    }

    @Override public void onDestroy() {

    }

    @Override public void onDetach() {

    }

    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override public void onSavedInstanceState(Bundle outState) {

    }

    public void registerForClickListener(final View.OnClickListener listener, final int... ids) {
        // getView() is null before onCreateView and after onDestroyView; in that case every lookup
        // below throws and is caught.
        registerForClickListener(listener, fragment.getView(), ids);
    }

    public void registerForClickListener(final View.OnClickListener listener, final View... views) {
        if (views != null) {
            for (View view : views) {
                try {
                    // findViewById returns null for an id absent from the layout, so that slot
                    // throws here and is caught while the remaining views still get the listener.
                    view.setOnClickListener(listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void registerForClickListener(final View.OnClickListener listener, final View view, final int... ids) {
        if (ids != null) {
            // Keeps the same order as ids; a slot whose lookup threw stays null.
            View[] views = new View[ids.length];
            for (int i = 0; i < ids.length; i++) {
                try {
                    views[i] = view.findViewById(ids[i]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            registerForClickListener(listener, views);
        }
    }

    public void setTitle(final CharSequence title) {
        // Needs an attached activity.
        fragment.getActivity().setTitle(title);
    }

    public void setAutomaticTrackingEnabled(boolean automaticTrackingEnabled) {
        this.automaticTrackingEnabled = automaticTrackingEnabled;
    }

    public boolean isAutomaticTrackingEnabled() {
        return automaticTrackingEnabled;
    }
}
