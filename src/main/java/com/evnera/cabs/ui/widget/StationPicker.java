/*
 * Shows a full-width popup at the bottom of a parent view with a station's name, address and idle
 * and total car counts. Its button closes the popup and hands the last shown station to the
 * callback. Calling show again while it is open only updates the text.
 */
package com.evnera.cabs.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.data.StationGraphic;

/**
 * 站点选择：在地图下方显示站点名称、地址和车辆数，点“选择此站点”交给回调
 */
public class StationPicker extends PopupWindow implements View.OnClickListener {

	public interface Callback {
		void onStationPicked(StationGraphic station);
	}

	private TextView nameText;
	private TextView addressText;
	private TextView carsText;
	private Callback callback;
	/**
	 * The station from the latest show call, and null until the first one.
	 */
	private StationGraphic station;

	public StationPicker(Context context) {
		super(LayoutInflater.from(context).inflate(R.layout.station_picker, null, false),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		View view = getContentView();
		nameText = (TextView) view.findViewById(R.id.picker_station_name);
		addressText = (TextView) view.findViewById(R.id.picker_station_address);
		carsText = (TextView) view.findViewById(R.id.picker_car_count);
		view.findViewById(R.id.picker_btn).setOnClickListener(this);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setOutsideTouchable(false);
	}

	public void setCallback(Callback callback) {
		this.callback = callback;
	}

	public void show(View parent, StationGraphic station) {
		this.station = station;
		nameText.setText(station.getName());
		addressText.setText(station.getAddress());
		// For example, 3 idle out of 10 cars renders as 空闲车辆 3 / 共 10 辆.
		carsText.setText(String.format("空闲车辆 %1$d / 共 %2$d 辆", station.getIdleCarNum(), station.getTotalCarNum()));
		// If the popup is already visible, the text is updated in place and it is not shown again.
		if (!isShowing()) {
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
	}

	@Override
	public void onClick(View v) {
		// The popup closes even when no callback or station is set.
		dismiss();
		if (callback != null && station != null) {
			callback.onStationPicked(station);
		}
	}
}
