package com.bridania.master.profile;

import com.bridania.master.base.BaseActivity;

/**
 * Base of the profile screens (a stage, an artist, an event): a BaseActivity, so a profile shown
 * by a fragment goes into R.id.content_frame.
 */
public abstract class ProfileActivity extends BaseActivity {
}
