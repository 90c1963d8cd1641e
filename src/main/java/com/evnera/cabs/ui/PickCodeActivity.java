/*
 * Screen that only inflates the activity_pickcode layout and adds no behavior of its own.
 */
package com.evnera.cabs.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.evnera.cabs.R;

public class PickCodeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pickcode);
    }

}
