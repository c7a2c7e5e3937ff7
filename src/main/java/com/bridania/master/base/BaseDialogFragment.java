/*
 * Provides a DialogFragment base class that hands each lifecycle callback, after the superclass
 * has run, to a shared BaseFragmentImpl helper. It also exposes that helper's activity cast, title
 * and click-registration utilities. Subclasses inherit a do-nothing View.OnClickListener, so
 * registering views against the fragment itself only needs an onClick override.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

public abstract class BaseDialogFragment extends DialogFragment implements View.OnClickListener {
    /**
     * The helper is bound to this fragment at construction and calls back into it for
     * getActivity() and getView(), so its utilities only work while the fragment is attached or
     * has a view.
     */
    private BaseFragmentImpl fragmentImpl = new BaseFragmentImpl(this);

    @Override public void onAttach(Activity activity) {
        super.onAttach(activity);
        fragmentImpl.onAttach(activity);
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentImpl.onCreate(savedInstanceState);
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentImpl.onViewCreated(view, savedInstanceState);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        fragmentImpl.onActivityCreated(savedInstanceState);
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

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper's method is spelled onSavedInstanceState, so this call is where the framework
        // name and the helper's name meet.
        fragmentImpl.onSavedInstanceState(outState);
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
     * Ids are looked up in the fragment's root view, so call this from onViewCreated or later; an
     * id not found there only prints a stack trace.
     */
    public void registerForClickListener(final int... ids) {
        fragmentImpl.registerForClickListener(this, ids);
    }

    public void registerForClickListener(View... views) {
        fragmentImpl.registerForClickListener(this, views);
    }

    /**
     * Override this and return true if you want trackScreenView() to be called for this
     * fragment.
     */
    public boolean isAutomaticTrackingEnabled() {
        // Defaults to false here, and this class never passes the flag to the helper.
        // PagerActivity.trackPageView reads this method directly, so a dialog page is tracked only
        // when a subclass overrides it to return true.
        return false;
    }
}
