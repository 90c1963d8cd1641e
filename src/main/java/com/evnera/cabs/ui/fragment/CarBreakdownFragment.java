/*
 * Shows the breakdown-report screen: it inflates the layout, hides the back button and sets the
 * title from a string resource.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnera.cabs.R;

/**
 * 故障报修界面
 */
public class CarBreakdownFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back button stays in the layout but is invisible, so it still takes up its space.
        View convertView = inflater.inflate(R.layout.fragment_car_breakdown, container, false);
        ((ImageButton) convertView.findViewById(R.id.back_btn)).setVisibility(View.INVISIBLE);
        ((TextView) convertView.findViewById(R.id.title_value_text)).setText(R.string.in_breakdown);
        return convertView;
    }
}
