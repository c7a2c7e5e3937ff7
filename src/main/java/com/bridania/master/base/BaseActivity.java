package com.bridania.master.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridania.master.R;

/**
 * Activity base: starts every screen on a default layout holding R.id.content_frame, so a screen
 * that only adds a fragment there needs no layout of its own; a screen with its own layout calls
 * setContentView after super.onCreate.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass that calls setContentView after this replaces the layout. R.id.content_frame
        // then exists only if its own layout has it.
        setContentView(R.layout.base_activity);
    }
}
