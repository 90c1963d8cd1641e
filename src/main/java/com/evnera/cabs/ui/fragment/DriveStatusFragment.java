/*
 * Shows the details of a rental in progress and lets the user open their rental history or start
 * returning the car. onCreateView looks up each view once and keeps it in a field. updateNet later
 * fills those fields from a RentCarUsageOrder, or blanks them when given null, so it expects the
 * view to exist already. The return-car button hands off to the host's scanCode, so the host must
 * be a MainActivity.
 */
package com.evnera.cabs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.RentCarUsageOrder;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.listener.ChargeButtonClick;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.OrderRecordActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DriveStatusFragment extends BaseChildOrderFragment implements
		View.OnClickListener {

	private TextView mTitleText;
	private TextView mPlateText;
	private TextView mStationNameText;
	private TextView mPriceText;
	private TextView mLeftMilesText;
	private TextView mBrandsText;
	private TextView mMaxiumDailyText;
	private TextView mHourText;
	private TextView mMinuteText;
	private TextView mStartTimeText;
	private TextView mCurrLocText;
	private TextView mRealLeftMilesText;
	private TextView mRealSpeedText;
	private TextView mRentcostText;

	private Button mBtnRentalHistory;
	private Button mBtnBackCar;
	private ImageView mCarImage;

	/**
	 * Inflates without attaching to the container and gives the charge button the same touch and
	 * click handlers the other tabs use. It also turns the generic right-hand header button into a
	 * rental-history link.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View convertView = inflater.inflate(R.layout.fragment_drive_status,
				container, false);

		Button btnCharger = (Button) convertView.findViewById(R.id.btn_charger);
		btnCharger.setOnTouchListener(new ButtonDrawableSelector());
		btnCharger.setOnClickListener(new ChargeButtonClick(getActivity()));

		mBtnRentalHistory = (Button) convertView.findViewById(R.id.btn_right);
		mBtnRentalHistory.setVisibility(View.VISIBLE);
		mBtnRentalHistory.setText(R.string.rental_history);
		mBtnRentalHistory.setOnClickListener(this);

		mTitleText = (TextView) convertView.findViewById(R.id.title_value_text);
		mTitleText.setText(R.string.status_drive_ing);
		
		mPlateText = (TextView) convertView.findViewById(R.id.text_car_plate);
		mStationNameText = (TextView) convertView.findViewById(R.id.text_station_name);
		mPriceText = (TextView) convertView.findViewById(R.id.price_text);
		mLeftMilesText = (TextView) convertView.findViewById(R.id.text_miles_rest);
		
		mBrandsText = (TextView) convertView.findViewById(R.id.brands_text);
		mMaxiumDailyText = (TextView) convertView.findViewById(R.id.maxium_daily_text);
		mCarImage = (ImageView) convertView.findViewById(R.id.car_image);
		mHourText = (TextView) convertView.findViewById(R.id.text_usage_hours);
		mMinuteText = (TextView) convertView.findViewById(R.id.text_usage_minute);
		
		mStartTimeText = (TextView) convertView.findViewById(R.id.text_start_time);
		mCurrLocText = (TextView) convertView.findViewById(R.id.text_current_loc);
		mRealLeftMilesText = (TextView) convertView.findViewById(R.id.text_real_left_miles);
		mRealSpeedText = (TextView) convertView.findViewById(R.id.text_real_speed);
		mRentcostText = (TextView) convertView.findViewById(R.id.text_rentcost);

		mBtnBackCar = (Button) convertView.findViewById(R.id.btn_return_car);
		mBtnBackCar.setOnClickListener(this);

		return convertView;
	}

	/**
	 * Copies one order into the cached views. Money and distance are printed with two decimals.
	 * Usage time arrives as whole minutes and is split into hours and a remainder: 135 minutes
	 * gives hour 2 and minute 15.
	 */
	private void bindOrderData(RentCarUsageOrder ruorder) {
		mPlateText.setText(ruorder.getLicenceplatenum());
		mStationNameText.setText(ruorder.getStationname());
		mPriceText.setText(String.format("%.2f元/小时", ruorder.getPriceperhour()));
		mLeftMilesText.setText(String.format("%.2f公里", ruorder.getMilesrest()));
		mBrandsText.setText(ruorder.getCarbrand() + ruorder.getCarmodel());
		mMaxiumDailyText.setText(String.format("%.2f元", ruorder.getMaxiumFeeWholeDay()));
		int minute = ruorder.getUsagecartime();
		int hour = minute / 60;
		minute = minute - hour * 60;
		
		mHourText.setText(hour + "");
		mMinuteText.setText(minute + "");
		
        // The start time goes through Date(long), so it is taken as milliseconds since the epoch.
        // It is shown in the device's default time zone as a two-digit year, month, day and
        // 24-hour time.
        SimpleDateFormat formate = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
        mStartTimeText.setText(formate.format(new Date(ruorder.getStarttime())));
        
        // The address comes from the shared runtime's last known location, not from the order.
        // With no location yet, the field is emptied so an address from an earlier bind does not
        // linger.
        if(SystemRuntime.getInstance.getLastLocation() != null){
        	mCurrLocText.setText(SystemRuntime.getInstance.getLastLocation().getAddress());
        }
        else{
        	mCurrLocText.setText("");
        }
        mRentcostText.setText(String.format("%.2f元", ruorder.getRentcost()));
	}

	/**
	 * Puts every field bindOrderData writes back to zero or empty. It reuses the same formats, so
	 * prices read 0.00 rather than blank.
	 */
	private void clearOrderData() {
		mPlateText.setText("");
		mStationNameText.setText("");
		mPriceText.setText(String.format("%.2f元/小时", 0.0));
		mLeftMilesText.setText(String.format("%.2f公里", 0.0));
		mBrandsText.setText("");
		mMaxiumDailyText.setText(String.format("%.2f元", 0.0));
		
		mHourText.setText("0");
		mMinuteText.setText("0");
        mStartTimeText.setText("");
        mCurrLocText.setText("");
        mRentcostText.setText(String.format("%.2f元", 0.0));
	}
	
	/**
	 * The base class gets the data first. Null means there is no active order and the view is
	 * cleared. Any other value must be a RentCarUsageOrder, or the cast throws ClassCastException.
	 */
	@Override
	public void updateNet(Object data) {
		super.updateNet(data);
		if(data == null){
			clearOrderData();
		}else{
			bindOrderData((RentCarUsageOrder)data);
		}
	}

	@Override
	public void onClick(View v) {
		// The history button shows the login prompt when no account is signed in, and otherwise
		// opens the order record screen.
		switch (v.getId()) {
		case R.id.btn_right:
			if (!SystemRuntime.getInstance.getAccountManager().checkLogin()) {
				showLoginFragment();
			} else {
				Intent intent = new Intent(getActivity(),
						OrderRecordActivity.class);
				startActivity(intent);
			}
			break;
		// Returning a car starts with a code scan in the host activity. The cast throws if this
		// fragment is hosted anywhere else.
		case R.id.btn_return_car:
			((MainActivity)getActivity()).scanCode();
			break;
		}
	}

}
