/*
 * Provides the main Fragment base class: each lifecycle callback runs the superclass first and
 * then the matching BaseFragmentImpl hook. Activity casts, titles and click registration are
 * delegated to the same helper. On attach the class records whether the host is an
 * OnboardingActivity, and on create it copies the tracking preference into the helper. Subclasses
 * read the recorded mode to choose a layout context and override onClick to handle views
 * registered against the fragment.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bridania.master.onboarding.OnboardingActivity;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    public static final String ARG_DEFAULT = "default_arg";

    public enum FragmentOnboardingMode {
        IN_APP,
        ONBOARDING
    }

    private BaseFragmentImpl mImpl = new BaseFragmentImpl(this);
    /**
     * Null until onAttach runs, so before then getOnboardingMode returns null and isInOnboarding
     * returns false.
     */
    private FragmentOnboardingMode mOnboardingMode;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mImpl.onAttach(activity);
        // Decided from the host's type on every attach, so a fragment attached to a different kind
        // of activity picks up the new mode then.
        if (activity instanceof OnboardingActivity) {
            mOnboardingMode = FragmentOnboardingMode.ONBOARDING;
        } else {
            mOnboardingMode = FragmentOnboardingMode.IN_APP;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImpl.onCreate(savedInstanceState);
        // Read only once here, after construction, so an override that changes its answer later is
        // not seen by the helper; PagerActivity asks the fragment's own method instead.
        mImpl.setAutomaticTrackingEnabled(isAutomaticTrackingEnabled());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mImpl.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mImpl.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mImpl.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mImpl.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mImpl.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        mImpl.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mImpl.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mImpl.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mImpl.onDetach();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mImpl.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mImpl.onSavedInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // Nothing to do - but by implementing we save some boilerplate in subclasses...
    }

    public <T> T castActivity(Class<T> activityInterface) {
        return mImpl.castActivity(activityInterface);
    }

    public void setTitle(CharSequence title) {
        mImpl.setTitle(title);
    }

    /**
     * Ids are resolved against getView(). Before onCreateView has returned a view, every lookup
     * fails and only prints a stack trace.
     */
    public void registerForClickListener(final int... ids) {
        mImpl.registerForClickListener(this, ids);
    }

    public void registerForClickListener(View... views) {
        mImpl.registerForClickListener(this, views);
    }

    public void registerForClickListener(final View.OnClickListener listener, final int... ids) {
        mImpl.registerForClickListener(listener, ids);
    }

    public void registerForClickListener(final View.OnClickListener listener, View... views) {
        mImpl.registerForClickListener(listener, views);
    }

    /**
     * Searches the given view rather than the fragment's root, which suits ids that sit inside a
     * separately inflated child layout.
     */
    public void registerForClickListener(final View.OnClickListener listener, final View view, final int... ids) {
        mImpl.registerForClickListener(listener, view, ids);
    }

    /**
     * returns true if the fragment is in Onboarding mode. Fragments should use
     * getOnboardingMode or isInOnboarding to see what layout context they are in.
     *
     * @return true if in Onboarding false otherwise
     */
    public boolean isInOnboarding() {
        // The == comparison tolerates a null mode, so an unattached fragment reports false.
        return getOnboardingMode() == FragmentOnboardingMode.ONBOARDING;
    }

    /**
     * returns the Onboarding Mode this Fragment is in. Fragments should use
     * getOnboardingMode or isInOnboarding to see what layout context they are in.
     *
     * @return Onboarding mode
     */
    public FragmentOnboardingMode getOnboardingMode() {
        return mOnboardingMode;
    }

    /**
     * Override this and return false if you don't want trackScreenView() to be called for this
     * fragment.
     */
    public boolean isAutomaticTrackingEnabled() { return true; }
}
