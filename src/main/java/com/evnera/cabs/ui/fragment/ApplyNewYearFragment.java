/*
 * Shows the promotion application form: the pickup and return station, the times, the fee, the
 * remaining count, and whether the user has already joined. When attached, it asks its host
 * through ApplyNewYearCallback to choose what to load. The host then calls loadPromotion or
 * loadHporder, and each of these shows a progress dialog and sends a GET request carrying the
 * current user's id and token. The response goes to a handler object built with this fragment. A
 * station chosen in the host's picker arrives through showStation, and reset returns the form to
 * its unjoined, no-station state.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.listener.ViewClickListener;
import com.evnera.cabs.ui.BaseActivity;
import com.evnera.cabs.ui.NewYearActivity;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;

/**
 * @类型名称: ApplyNewYearFragment.java
 * @功能描述: 申请春节.
 */
public class ApplyNewYearFragment extends BaseFragment {

	private ImageButton backButton;

	TextView titleText;
	TextView btnRight;
	TextView carStatus;
	
	private Button joinButton;

	SimpleDateFormat dateFormat;

	private TextView afterJoinedText;
	private LinearLayout getCarStationButton;

	private Space spaceTop;
	
	private TextView joinedFee;
	private TextView getCarStationName;
	private TextView getCarTime;
	private TextView returnCarStationName;
	private TextView returnCarTime;
	private TextView restCustomNum;
	private LinearLayout restCustomNumLayout;
	private LinearLayout carStatusLayout;

	/**
	 * A single listener object, built with this fragment, serves the back, station, right and join
	 * buttons.
	 */
	private ViewClickListener clickListener = new ApplyNewYearClickListener(this);

	String promotionId;
	NewYearActivity.StationInfo selectedStation;
	private String hporderId;

	ApplyNewYearCallback callback;

	/**
	 * Set by showStationInfo to the amount it displays.
	 */
	double fee = 0;
	double price = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		View view = inflater.inflate(R.layout.fragment_apply_new_year,
				container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// If the host does not implement the callback, it stays null and nothing is loaded
		// automatically.
		if (activity instanceof ApplyNewYearCallback) {
			callback = (ApplyNewYearCallback) activity;
		}

		if (callback != null) {
			// At this point getActivity() is available, but onCreateView has not yet bound the
			// views.
			callback.onApplyDataRequested();
		}
	}

	private void bindViews(View view) {

		backButton = (ImageButton) view.findViewById(R.id.back_btn);
		backButton.setOnClickListener(clickListener);

		titleText = (TextView) view.findViewById(R.id.title_value_text);

		afterJoinedText = (TextView) view.findViewById(R.id.after_joined);

		getCarStationName = (TextView) view
				.findViewById(R.id.get_car_stationname);
		getCarTime = (TextView) view.findViewById(R.id.time_getcar);
		getCarStationButton = (LinearLayout) view
				.findViewById(R.id.getcar_station_btn);
		getCarStationButton.setOnClickListener(clickListener);

		returnCarStationName = (TextView) view
				.findViewById(R.id.returncar_stationname);
		returnCarTime = (TextView) view.findViewById(R.id.time_returncar);

		restCustomNum = (TextView) view.findViewById(R.id.restCustomNum);
		restCustomNumLayout = (LinearLayout) view.findViewById(R.id.restCustomNum_layout);

		joinedFee = (TextView) view.findViewById(R.id.joined_fee);

		carStatusLayout = (LinearLayout) view.findViewById(R.id.car_status_layout);
		carStatus = (TextView) view.findViewById(R.id.car_status);
		spaceTop = (Space) view.findViewById(R.id.space_top);
		
		btnRight = (TextView) view.findViewById(R.id.btn_right);
		btnRight.setOnClickListener(clickListener);
		
		joinButton = (Button) view.findViewById(R.id.newyear_join);
		joinButton.setOnClickListener(clickListener);
	}

	public void loadPromotion(String promotionId) {
		this.promotionId = promotionId;

		((BaseActivity) getActivity()).showProgressDialog();

		BaseNetwork client = new BaseNetwork(getActivity(), Constants.CABS_SERVER_URL,
				"holidayPromotion", "queryHolidayPromotion");

		// Without a logged-in user, empty strings are sent as userid and token.
		String userId = "";
		String token = "";

		User user = SystemRuntime.getInstance.getAccountManager().getUser();
		if (user != null) {
			userId = user.getUserId();
			token = user.getToken();
		}

		RequestParams params = new RequestParams();
		params.add("hpid", promotionId);
		params.add("userid", userId);
		params.add("token", token);

		// The progress dialog shown above is not dismissed here, and the results are handed to the
		// handler, which holds this fragment.
		client.atomicGet(params, new PromotionResponseHandler(this));

	}

	/**
	 * This works like loadPromotion but queries a single order by its hporderid.
	 */
	public void loadHporder(String orderId) {
		this.hporderId = orderId;

		((BaseActivity) getActivity()).showProgressDialog();

		BaseNetwork client = new BaseNetwork(getActivity(), Constants.CABS_SERVER_URL, "hporder",
				"queryHporder");

		String userId = "";
		String token = "";

		User user = SystemRuntime.getInstance.getAccountManager().getUser();
		if (user != null) {
			userId = user.getUserId();
			token = user.getToken();
		}

		RequestParams params = new RequestParams();
		params.add("hporderid", orderId);
		params.add("userid", userId);
		params.add("token", token);

		client.atomicGet(params,new HporderResponseHandler(this));
	}

	public void showStation(NewYearActivity.StationInfo station) {
		this.selectedStation = station;
		// Only the name and leftCars are shown. For example, a station with 5 cars left displays
		// its name in both station fields and "5人".
		showRestCount(station.name, station.leftCars);
	}

	final void showStationInfo(String startTime, String endTime, double amount) {
        this.fee = amount;
		getCarTime.setText(startTime);
		returnCarTime.setText(endTime);

		// For example, an amount of 120 becomes "120.00元" (length 7), so the span covers index 6
		// to 7, which is the unit character, drawn at 30 px.
		String feeStr = String.format("%1$.2f元", amount);
		SpannableString spanString = new SpannableString(feeStr);
		AbsoluteSizeSpan span = new AbsoluteSizeSpan(30);
		spanString.setSpan(span, feeStr.length() - 1, feeStr.length(),
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

		joinedFee.setText(spanString);
	}

	final void showRestCount(String stationName, int restCount) {
        // A null or blank name shows red prompts. Otherwise the name appears in dark text for both
        // pickup and return, since the return station is always the pickup station.
        if (stationName == null || stationName.trim().length() == 0) {
            getCarStationName.setTextColor(Color.parseColor("#fb1b26"));
            getCarStationName.setText("选择取车站点");
            returnCarStationName.setTextColor(Color.parseColor("#fb1b26"));
            returnCarStationName.setText("与取车站点相同");
        } else {
            getCarStationName.setTextColor(Color.parseColor("#3a3a3a"));
            getCarStationName.setText(stationName);
            returnCarStationName.setTextColor(Color.parseColor("#3a3a3a"));
            returnCarStationName.setText(stationName);
        }


		// A count of 0 clears the text. A count of 12 shows "12人", with the last character
		// enlarged to 30 px.
		if (restCount == 0) {
			restCustomNum.setText("");
		}else{
			String restCustomCount = String.format("%1$d人", restCount);
			SpannableString spanString = new SpannableString(restCustomCount);
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(30);
			spanString.setSpan(span, restCustomCount.length() - 1, restCustomCount.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			restCustomNum.setText(spanString);
		}

		
	}

	/**
	 * The joined state hides the join button and remaining count, locks station picking, and shows
	 * the car status row. The other branch reverses each of these.
	 */
	void setJoinedMode(boolean isJoined) {
		if (isJoined) {
			afterJoinedText.setVisibility(View.VISIBLE);
			joinButton.setVisibility(View.GONE);
			getCarStationButton.setEnabled(false);
			spaceTop.setVisibility(View.GONE);
			restCustomNumLayout.setVisibility(View.GONE);
			carStatusLayout.setVisibility(View.VISIBLE);
		} else {
			afterJoinedText.setVisibility(View.GONE);
			joinButton.setVisibility(View.VISIBLE);
			spaceTop.setVisibility(View.VISIBLE);
			getCarStationButton.setEnabled(true);
			restCustomNumLayout.setVisibility(View.VISIBLE);
			carStatusLayout.setVisibility(View.GONE);
		}
	}

	public void reset() {
		// A null view here means onCreateView has not run yet, so there is nothing to reset.
		if (afterJoinedText != null) {
			setJoinedMode(false);
			// Only the views are reset; selectedStation, promotionId and fee keep their values.
			showRestCount("", 0);
		}
	}

	/**
	 * This is implemented by the hosting activity, which this fragment finds through onAttach.
	 */
	public interface ApplyNewYearCallback {

		// 请求选择站点
		void onStationPickerRequested();
		
		// 请求页面数据
		void onApplyDataRequested();
	}
}
