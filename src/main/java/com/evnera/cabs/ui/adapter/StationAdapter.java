/*
 * Binds a list of stations to rows that show each station's name, its straight-line distance from
 * a current position and its idle car count. An empty list instead shows a single placeholder row.
 * The position comes from the constructor and can be replaced through setLocation. The list is
 * kept by reference, so callers change it and then refresh the view.
 */
package com.evnera.cabs.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evnera.cabs.R;
import com.evnera.cabs.data.StationGraphic;

import java.util.ArrayList;
import java.util.List;

public class StationAdapter extends BaseAdapter {
	
	private List<StationGraphic> mStations = new ArrayList<StationGraphic>();
	private Context mContext;
	private LayoutInflater mInflater;
	private LatLng mCurrentLatLng;
	
	private View mNoneView, mStationView;
	
	public StationAdapter(Context context,  List<StationGraphic> stations, LatLng latLng) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mStations = stations;
		mCurrentLatLng = latLng;
	}
	
    public void setLocation(LatLng latlng) {
    	mCurrentLatLng = latlng;
    }
	
	@Override
	public int getCount() {
		// An empty list still reports one row so getView can show the placeholder; with 3 stations
		// the count is 3.
		return mStations.size() == 0 ? 1 : mStations.size();
	}

	@Override
	public Object getItem(int position) {
		return "";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(position == 0 && mStations.size() == 0) {
			// Only the most recently inflated placeholder is kept, and a recycled view is reused
			// only when it is that same object; otherwise a fresh one is inflated.
			if(mNoneView == null || convertView != mNoneView) {
				mNoneView = mInflater.inflate(R.layout.none_content_item, parent, false);
			}
			TextView textView = ((TextView) mNoneView.findViewById(R.id.descripe_text));
			textView.setText(R.string.info_not_finish);
			return mNoneView;
		}
		if(mStationView == null || convertView != mStationView) {
			mStationView = mInflater.inflate(R.layout.list_station_list_item, parent, false);
		}
		StationGraphic station = mStations.get(position);
		TextView textName = (TextView) mStationView.findViewById(R.id.text_station_name);
		TextView textDis = (TextView) mStationView.findViewById(R.id.text_station_dis);
		TextView textCar = (TextView) mStationView.findViewById(R.id.text_idle_car);
		TextView textStar = ((TextView) mStationView.findViewById(R.id.text_stars));
		textStar.setVisibility(View.INVISIBLE);
		
		textName.setText(station.getName());
		if(mCurrentLatLng != null) {
		    LatLng stationLatLng = station.getPosition();
		    // The distance comes back in meters and is shown in kilometers to two decimals, so
		    // 1534 m becomes "1.53km"; with no position the row shows 0.0km.
		    float dis = AMapUtils.calculateLineDistance(stationLatLng, mCurrentLatLng);
		    textDis.setText(String.format("%.2fkm", dis / 1000));
		}else {
			textDis.setText("0.0km");
		}
		textCar.setText(String.format("空闲车辆：%d", station.getIdleCarNum()));
		return mStationView;
	}
}
