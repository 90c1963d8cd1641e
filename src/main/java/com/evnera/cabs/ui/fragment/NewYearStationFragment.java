/*
 * Lists the stations of a promotion, showing each one's name, remaining count, and straight-line
 * distance from the device's last known location. The host, reached through StationCallback, is
 * asked for data in onAttach and answers by calling fetchStations with the promotion id. The GET
 * response goes to a handler built with this fragment, and parseStation turns one JSON object into
 * a StationInfo. The back button and row taps are handled by listener classes that also receive
 * this fragment.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.listener.ViewClickListener;
import com.evnera.cabs.ui.NewYearActivity;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * @类型名称: NewYearStationFragment.java
 * @功能描述: 活动站点页面，显示站点列表和选择操作.
 */
public class NewYearStationFragment extends BaseFragment {

	ImageButton backButton;
	ListView stationListView;

	/**
	 * Each of these listeners is created with this fragment when the fragment is constructed,
	 * before any views exist.
	 */
	ViewClickListener backClickListener = new StationBackClickListener(this);
	AdapterView.OnItemClickListener itemClickListener = new StationItemClickListener(this);

	List<NewYearActivity.StationInfo> stations;
	StationAdapter adapter;

	StationCallback callback;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_new_year_station,
				container, false);
		bindViews(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The adapter holds this same list object. Filling it and notifying the adapter updates
		// the rows, but assigning a new list to the field would leave the adapter on the old one.
		stations = new ArrayList<NewYearActivity.StationInfo>();

		adapter = new StationAdapter(getActivity(), stations);
		stationListView.setAdapter(adapter);
	}


	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		if (activity instanceof StationCallback) {
			callback = (StationCallback) activity;
		}

		if (callback != null) {
			// onAttach runs before onActivityCreated, so the request starts before the list and
			// adapter exist.
			callback.onStationsRequested();
		}
	}

	private void bindViews(View view) {
		backButton = (ImageButton) view.findViewById(R.id.back_btn);
		backButton.setOnClickListener(backClickListener);

		TextView title = (TextView) view.findViewById(R.id.title_value_text);
		title.setText("活动站点");

		stationListView = (ListView) view.findViewById(R.id.station_listview);
		stationListView
				.setOnItemClickListener(itemClickListener);
	}

	/**
     * 请求活动站点数据 .
     *
     * @param promotionId 活动ID
     */
	public void fetchStations(String promotionId) {
		(( NewYearActivity) getActivity()).showProgressDialog();

		// Unlike the apply form's queries, no user id or token is sent.
		BaseNetwork client = new BaseNetwork( getActivity(), Constants.CABS_SERVER_URL,
				"holidayPromotion", "queryHpromotionStations");

		RequestParams params = new RequestParams();
		params.add("hpid", promotionId);

		client.atomicGet(params, new StationsResponseHandler(this));
	}

	/**
	 * Missing keys do not throw: optString gives "", optInt gives 0, and optDouble gives NaN.
	 */
	NewYearActivity.StationInfo parseStation(JSONObject json) {
		NewYearActivity.StationInfo station = new NewYearActivity.StationInfo();
		station.name = json.optString("staname");
		station.stationId = json.optString("stationid");
		station.totalCars = json.optInt("totalCarmun");
		station.longitude = json.optDouble("longitude");
		station.latitude = json.optDouble("latitude");
		station.rentedCars = json.optInt("rentcarnum");
		station.leftCars = json.optInt("leftCarnum");
		return station;
	}

	class StationAdapter extends BaseAdapter {

		private Context context;
		private List<NewYearActivity.StationInfo> stations;

		public StationAdapter(Context context, List<NewYearActivity.StationInfo> stationList) {
			this.context = context;
			this.stations = stationList;

			// A null list is replaced with an empty one, so getCount returns 0 instead of failing.
			if (this.stations == null) {
				this.stations = new ArrayList<NewYearActivity.StationInfo>(0);
			}
		}

		@Override
		public int getCount() {
			return stations.size();
		}

		@Override
		public Object getItem(int position) {
			return stations.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {


			// A holder is created only for a newly inflated row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.newyear_station_item, parent, false);

				ViewHolder holder = new ViewHolder();
				holder.stationName = (TextView) convertView
						.findViewById(R.id.station_name);
				holder.restCustomNum = (TextView)convertView.findViewById(R.id.rest_custom_num);

				holder.distance = (TextView) convertView.findViewById(R.id.distance);
				convertView.setTag(holder);
			}

			NewYearActivity.StationInfo station = stations.get(position);

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.stationName.setText(station.name);
			
			// For example, 3 cars left shows "3人", with the last character drawn at 30 px.
			String restCustomCount = String.format("%1$d人", station.leftCars);
			SpannableString spanString = new SpannableString(restCustomCount);
			AbsoluteSizeSpan span = new AbsoluteSizeSpan(30);
			spanString.setSpan(span, restCustomCount.length() - 1, restCustomCount.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.restCustomNum.setText(spanString);

			// With no known location, the distance shows as "0.00公里".
			double distance = 0;
			if (SystemRuntime.getInstance.getLastLocation() != null) {
				LatLng myLatLng = new LatLng(SystemRuntime.getInstance.getLastLocation()
						.getLatitude(), SystemRuntime.getInstance.getLastLocation()
						.getLongitude());
				LatLng stationLatLng = new LatLng(station.latitude, station.longitude);

				// The distance is returned in metres and divided by 1000. For example, 2350 m
				// becomes 2.35 and displays as "2.35公里".
				distance = AMapUtils.calculateLineDistance(myLatLng, stationLatLng)/1000.0;
			}

			holder.distance.setText(String.format("%1$.2f公里", distance));

			return convertView;
		}

		public class ViewHolder {
			public TextView stationName;
			public TextView restCustomNum;
			public TextView distance;
		}
	}

	/**
	 * This is implemented by the hosting activity and picked up in onAttach.
	 */
	public interface StationCallback {
		// 选择站点
		void onStationSelected(NewYearActivity.StationInfo station);

		// 请求站点数据
		void onStationsRequested();

		// 返回
		void onBackRequested();
	}
}
