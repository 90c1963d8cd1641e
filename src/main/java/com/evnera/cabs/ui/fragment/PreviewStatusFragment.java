/*
 * Shows the details of a car reservation in progress and the actions available on it. onCreateView
 * looks up and wires the views. updateNet then either fills them from the current child order
 * through bindOrderData or resets them through clearOrderData, so it must not run before the views
 * exist. Button taps are routed through onClick, mostly to MainActivity, which is assumed to host
 * this fragment. The wave animation is paused after the first layout and then follows the
 * fragment's hidden state.
 */
package com.evnera.cabs.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.widget.CircleWaveLoadingView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.ReserverOrder;
import com.evnera.cabs.listener.ButtonDrawableSelector;
import com.evnera.cabs.listener.ChargeButtonClick;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.OrderRecordActivity;

public class PreviewStatusFragment extends BaseChildOrderFragment implements View.OnClickListener {

	private static final String TAG = PreviewStatusFragment.class.getSimpleName();

	private Button mBtnMobile;
	private Button mBtnStation;
	private Button mBtnRentalHistory;
	private Button mBtnCancle;
	private Button mBtnGetCar;

	private TextView mTitleText;
	private TextView mLicencePlateText;
	private TextView mPriceText;
	private TextView mStaNameText;
	private TextView mBrandsText;
	private TextView mMaxiumDailyText;
	private TextView mMilesRestText;
	private TextView mTimeText;
	private TextView mBeforeCloseText;

	private CircleWaveLoadingView mWaveLoadingView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View convertView = inflater.inflate(R.layout.fragment_preview_status, container, false);

		Button btnCharger = (Button) convertView.findViewById(R.id.btn_charger);
		btnCharger.setOnTouchListener(new ButtonDrawableSelector());
		btnCharger.setOnClickListener(new ChargeButtonClick(getActivity()));
		// The shared header's right-hand button is reused as the rental history entry; it is made
		// visible, and its taps reach onClick's btn_right case.
		mBtnRentalHistory = (Button) convertView.findViewById(R.id.btn_right);
		mBtnRentalHistory.setVisibility(View.VISIBLE);
		mBtnRentalHistory.setText(R.string.rental_history);
		mBtnRentalHistory.setOnClickListener(this);
		
		mTitleText = (TextView) convertView.findViewById(R.id.title_value_text);
		mTitleText.setText(R.string.status_preview_ing);
		mTimeText = (TextView) convertView.findViewById(R.id.spent_time);
		mLicencePlateText = (TextView) convertView.findViewById(R.id.text_licence_no);
		mPriceText = (TextView) convertView.findViewById(R.id.price_text);
		mStaNameText = (TextView) convertView.findViewById(R.id.text_station_name);
		mBrandsText = (TextView) convertView.findViewById(R.id.brands_text);
		mMaxiumDailyText = (TextView) convertView.findViewById(R.id.maxium_daily_text);
		mMilesRestText = (TextView) convertView.findViewById(R.id.text_miles_rest);
		mBeforeCloseText = (TextView) convertView.findViewById(R.id.text_before_close);
		mBtnMobile = (Button) convertView.findViewById(R.id.btn_telephone);
		mBtnMobile.setOnTouchListener(new ButtonDrawableSelector());
		mBtnMobile.setOnClickListener(this);
		mBtnStation = (Button) convertView.findViewById(R.id.btn_station);
		mBtnStation.setOnTouchListener(new ButtonDrawableSelector());
		mBtnStation.setOnClickListener(this);

		mWaveLoadingView = (CircleWaveLoadingView) convertView.findViewById(R.id.view_preview_state);
		// Registers the one-shot layout listener below, so the animation is paused once the view
		// has been laid out.
		mWaveLoadingView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

		mBtnCancle = (Button) convertView.findViewById(R.id.btn_preview_cancle);
		mBtnCancle.setOnClickListener(this);
		mBtnGetCar = (Button) convertView.findViewById(R.id.btn_get_car);
		mBtnGetCar.setOnClickListener(this);
		return convertView;
	}

	/**
	 * Fills every text view from the order, so onCreateView must have run and the fragment must be
	 * attached for getActivity(). Amounts pass through formatDecimal and get a unit suffix: if
	 * formatDecimal returns 12.5 for the hourly price, the text becomes "12.5元/小时".
	 */
	public void bindOrderData(ReserverOrder resOrder) {
		mLicencePlateText.setText(resOrder.getLicenceplatenum());
		mPriceText.setText(String.format("%s元/小时", formatDecimal(resOrder.getPriceperhour())));
		mStaNameText.setText(resOrder.getStationname());
		// Brand and model are joined with no separator.
		mBrandsText.setText(resOrder.getCarbrand() + resOrder.getCarmodel());
		mMaxiumDailyText
				.setText(String.format("%s元", formatDecimal(resOrder.getMaxiumFeeWholeDay())));
		mMilesRestText.setText(String.format("%s公里", formatDecimal(resOrder.getMilesrest())));
		// The remaining minutes appear twice: as the bare number in the timer text, and
		// substituted into the time_before_close resource, whose formatted result is HTML-escaped
		// before display.
		int munite = resOrder.getLefttime();
		mTimeText.setText(""+munite);
		String beforeCloseFormate = getActivity().getResources().getString(R.string.time_before_close);
		String timestring = String.format(beforeCloseFormate, munite);
		mBeforeCloseText.setText(TextUtils.htmlEncode(timestring));
	}

	/**
	 * Blanks the names and sets the amounts to zero with the same units bindOrderData uses,
	 * passing 0 to the time_before_close format.
	 */
	private void clearOrderData() {
		mLicencePlateText.setText("");
		mPriceText.setText("0元/小时");
		mStaNameText.setText("");
		mBrandsText.setText("");
		mMaxiumDailyText.setText("0元");
		mMilesRestText.setText("0公里");
		mTimeText.setText("0");
		String beforeCloseFormate = getActivity().getResources().getString(R.string.time_before_close);
		String timestring = String.format(beforeCloseFormate, 0);
		mBeforeCloseText.setText(TextUtils.htmlEncode(timestring));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_telephone:
			Toast.makeText(getActivity(), "打电话", Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_station:
			Toast.makeText(getActivity(), "站点信息", Toast.LENGTH_LONG).show();
			break;
		case R.id.btn_preview_cancle:
			((MainActivity) getActivity()).canclePreviewCar((ReserverOrder) getCurrentChildOrder());
			break;
		case R.id.btn_get_car:
			((MainActivity) getActivity()).scanCode();
			break;
		case R.id.btn_right:
			// Order history needs a logged-in account; otherwise the login fragment is shown and
			// no activity is started.
			if (!SystemRuntime.getInstance.getAccountManager().checkLogin()) {
				showLoginFragment();
				break;
			}
			Intent intent = new Intent(getActivity(), OrderRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void updateNet(Object data) {
		super.updateNet(data);
		if(data == null){
			clearOrderData();
		}else{
			bindOrderData((ReserverOrder) getCurrentChildOrder());
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden) {
			if (mWaveLoadingView != null) {
				mWaveLoadingView.pause();
			}
		} else {
			if (mWaveLoadingView != null) {
				mWaveLoadingView.start();
			}
		}
	}
	
	/**
	 * Removes itself on its first callback so it fires only once, and pauses the animation until
	 * onHiddenChanged(false) starts it.
	 */
	ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener =
			new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			getView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
			mWaveLoadingView.pause();
		}
	};
}
