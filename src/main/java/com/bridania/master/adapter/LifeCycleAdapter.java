package com.bridania.master.adapter;

import android.widget.BaseAdapter;

/**
 * List adapter that its screen tells when it resumes and pauses, for adapters that hold work or
 * listeners only while shown. Both do nothing here.
 */
public abstract class LifeCycleAdapter extends BaseAdapter {

    /**
     * Called from the owning screen's onResume. Override it as needed.
     */
    public void onResume() {
    }

    public void onPause() {
    }
}
