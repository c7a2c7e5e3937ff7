/*
 * Gathers the fragment lifecycle callbacks and onActivityResult into one interface, so an object
 * can receive them by delegation in the order Android calls them.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * The fragment lifecycle calls the base fragments hand on to BaseFragmentImpl.
 */
public interface FragmentLifecycle {
    void onAttach(Activity activity);
    void onCreate(Bundle savedInstanceState);
    void onViewCreated(View view, Bundle savedInstanceState);
    void onActivityCreated(Bundle savedInstanceState);
    void onStart();
    void onResume();
    void onPause();
    void onStop();
    void onDestroyView();
    void onDestroy();
    void onDetach();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    /**
     * Takes the bundle that Fragment.onSaveInstanceState fills.
     */
    void onSavedInstanceState(Bundle outState);
}
