/*
 * Inflates the help layout as its whole screen and keeps no state of its own, so it can be started
 * any number of times.
 */
package com.bralaren.ringoff;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Help screen: how to use the app. MainActivity opens it on first launch and from the menu.
 */
public class Help extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
    }
}
