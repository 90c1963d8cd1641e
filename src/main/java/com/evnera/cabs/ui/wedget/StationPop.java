/*
 * Popup card for one charging station that shows the station's name, its straight-line distance
 * from the last known location, and its idle and total car counts. The view is built once in the
 * constructor and refilled by setStation.
 */
package com.evnera.cabs.ui.wedget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.StationGraphic;

public class StationPop extends PopupWindow implements View.OnClickListener
{
    private StationGraphic mStation;
    private Context mContext;

    private TextView mTextStaName;
    private TextView mTextStaDis;
    private Button mBtnNavi;
    private Button mBtnCall;
    private Button mBtnFavorite;

    private TextView totalText;
    private TextView idleText;

    public StationPop(Context context)
    {
        super(context);
        
        mContext = context;
        View convertView = LayoutInflater.from(context).inflate(
                R.layout.pop_station, null, false);
        // Measuring with unspecified specs gives the content a size before the popup is shown.
        convertView.measure(View.MeasureSpec.UNSPECIFIED,
                View.MeasureSpec.UNSPECIFIED);
        setContentView(convertView);
        mTextStaName = (TextView)convertView.findViewById(R.id.text_station_name);
        mTextStaDis = (TextView)convertView.findViewById(R.id.text_station_dis);
        mBtnNavi = (Button)convertView.findViewById(R.id.btn_navi);
        mBtnNavi.setOnClickListener(this);
        mBtnCall = (Button)convertView.findViewById(R.id.btn_call);
        mBtnCall.setOnClickListener(this);

        idleText = (TextView) convertView.findViewById(R.id.text_idle_car_num);
        totalText = (TextView) convertView.findViewById(R.id.text_total_car_num);

        int width = context.getResources().getDimensionPixelSize(
                R.dimen.center_pop_width);
        setWidth(width);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // Neither focusable nor outside-touchable, so touches outside the card are not delivered
        // to the popup.
        setFocusable(false);
        setOutsideTouchable(false);
        setBackgroundDrawable(new BitmapDrawable());
        setAnimationStyle(R.style.popwin_up_animal);
        this.update();
    }

    public void setStation(StationGraphic station)
    {
        mStation = station;
        String name = "";
        // These defaults are shown when no station is given or no location is known.
        String dis = "0.0km";
        if (mStation != null)
        {
            name = mStation.getName();
            // 距离
            if (SystemRuntime.getInstance.getLastLocation() != null)
            {
                LatLng curr = new LatLng(SystemRuntime.getInstance.getLastLocation()
                    .getLatitude(), SystemRuntime.getInstance.getLastLocation()
                    .getLongitude());

                double distance = AMapUtils.calculateLineDistance(mStation.getPosition(),
                        curr);
                // calculateLineDistance returns meters, so dividing by 1000 gives kilometers; for
                // example, 1534.6 becomes 1.53km.
                dis = String.format("%.2fkm", distance / 1000D);
            }
        }

        mTextStaName.setText(name);
        mTextStaDis.setText(dis);
        if (mStation != null)
        {
            // Counts are refreshed only for a non-null station, so a null station leaves the
            // previous counts in place.
            setCarNum(station.getIdleCarNum(),station.getTotalCarNum());
        }
        this.update();
    }


    private void setCarNum(int free, int total)
    {
        // Appending to an empty string passes text; passing the int itself would select the
        // resource-id overload of setText.
        idleText.setText(free + "");
        totalText.setText(total + "");
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        	default:
        		break;
        }
    }
}
