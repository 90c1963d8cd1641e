/*
 * Builds a fixed page: it inflates its layout, hides the back button and sets the title from a
 * string resource.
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
 * 事故路况信息
 */
public class TrafficAccidentFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View convertView = inflater.inflate(R.layout.fragment_traffic_accident, container, false);
		
		ImageButton backBtn = (ImageButton) convertView.findViewById(R.id.back_btn);
		// INVISIBLE hides the button but keeps its space in the layout.
		backBtn.setVisibility(View.INVISIBLE);
		
		TextView titleText = (TextView) convertView.findViewById(R.id.title_value_text);
		titleText.setText(R.string.in_traffic_accident);
		return convertView;
	}
}
