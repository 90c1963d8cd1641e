/*
 * Shows stations on an AMap map view, keeps them in step with the visible area, and opens station
 * and car popups when a station marker is tapped. Once tiles load, a station query is sent for the
 * visible bounds. The JSON reply is parsed into stationList under lock, and a background worker
 * thread snapshots that list and posts the layer update to the main thread through mHandler. A
 * camera move re-queries only when the new view leaves the last queried bounds, and at most once
 * per cameraChangeInterval; a timer task on the host MainActivity repeats the query while the map
 * is shown. Location fixes from the AMap location client drive the my-location dot and are
 * republished to SystemRuntime and the EventBus, and lifecycle callbacks are forwarded to the
 * MapView.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MyLocationStyle;
import com.evnera.cabs.QueryStationTask;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.amap.cluster.CabStationLayer;
import com.evnera.cabs.amap.cluster.ClusterItem;
import com.evnera.cabs.amap.cluster.ClusterItemClickListener;
import com.evnera.cabs.data.CarBean;
import com.evnera.cabs.data.StationGraphic;
import com.evnera.cabs.http.asyn.bussinessmodule.QueryCarInStation;
import com.evnera.cabs.http.asyn.stationmodule.QueryStationNetwork;
import com.evnera.cabs.ui.MainActivity;
import com.evnera.cabs.ui.wedget.CarsPopup;
import com.evnera.cabs.ui.wedget.StationPop;
import com.evnera.cabs.ui.wedget.StationTypeSpinner;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;

/**
 * 高德地图的实现
 */
public class AMapFragment extends Fragment implements LocationSource,
        AMapLocationListener, AMap.OnMapLoadedListener, AMap.OnCameraChangeListener,
        View.OnClickListener, PopupWindow.OnDismissListener, ClusterItemClickListener,
        StationTypeSpinner.OnTypeChangedListener, Runnable, AMap.OnMarkerClickListener {

    private MapView mMapView;
    private AMap mAMap;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    private OnLocationChangedListener mListener;
    private AMapLocation mAMapLocation;
    private Button mBtnGps;
    /**
     * Passed unchanged to the CabStationLayer constructor in onMapLoaded.
     */
    private int seperateLevel = 9;
    private StationPop mStationPopup;
    private CabStationLayer cabStationLayer;
    private StationTypeSpinner mStationTypeSpinner;
    private CarsPopup mCarsPopup;
    /**
     * Bounds last handed to the station query; a camera move that stays inside them sends no new
     * request.
     */
    private LatLngBounds mLastChangedBounds = null;
    /**
     * Car type last sent to the query; it starts empty, and onTypeChanged compares against it so
     * picking the same type twice sends nothing.
     */
    private String mStationType = "";
    /**
     * Measured once after the first layout and zero until then; onClick uses it to place the
     * station popup.
     */
    private int mapHeight = 0;
    /**
     * Uptime in milliseconds of the last station query sent because of a camera change; together
     * with cameraChangeInterval it throttles those queries.
     */
    private long lastCameraChange = 0;
    private long cameraChangeInterval = 1000L;
    private QueryStationNetwork queryStationNetwork;
    private QueryCarInStation queryCarInStation;
    private ResponseHandlerInterface stationResponse;
    private QueryStationTask queryStationTask;
    /**
     * Latest parsed station result, written by QueryStationResponse and read by the worker thread;
     * every access goes through lock.
     */
    private List<StationGraphic> stationList = new ArrayList<StationGraphic>();
    /**
     * Guards stationList and is the monitor the worker waits on and the response handler notifies.
     */
    private Object lock = new Object();

    /**
     * 工作线程，刷新网点数据到地图
     */
    private Thread thread;
    /**
     * Set in onDestroy before the notify. run() checks it before and after it posts a layer
     * change, so shutdown takes effect within one step.
     */
    private boolean threadBreak = false;
    private static final int MSG_CAMEARE_CHANGED = 2;
    private static final int MSG_REFRESH_MAP = 3;
    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that
     * constructs the fragment; the worker uses it to move layer work back onto that thread.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                // Delayed query scheduled by onCameraChangeFinish; the timestamp is reset here so
                // the next camera change measures its interval from this send.
                case MSG_CAMEARE_CHANGED:
                    if(queryStationNetwork != null) {
                        queryStationNetwork.query();
                        lastCameraChange = SystemClock.uptimeMillis();
                    }
                    break;
                case MSG_REFRESH_MAP:
                    if(cabStationLayer != null)
                        cabStationLayer.refreshMap();
                    break;
            }
        }
    };

    /**
     * Drops from the layer's station list every station whose id is absent from the new result,
     * using a linear id search per entry. Example: a layer with A, B and C and a result of B, C
     * and D loses only A; D is added afterwards by addOrUpdateInLayer.
     */
    private void removeInLayer(List<StationGraphic> stations)
    {
        if(cabStationLayer != null)
        {
            List<StationGraphic> stationList = cabStationLayer.getCabStations();

            // The iterator's remove is used so entries can be dropped while the list is being
            // walked.
            Iterator<StationGraphic> it = stationList.iterator();
            while(it.hasNext())
            {
                StationGraphic station = it.next();

                int i=0;
                for(; i<stations.size(); i++)
                {
                    if(station.getId().equals(stations.get(i).getId()))
                        break;
                }
                // The inner loop reached the end without a match, so this id is not in the new
                // result.
                if(i >= stations.size())
                {
                    it.remove();
                }
            }
        }
    }

    /**
     * Adds the whole result at once when the layer is empty; otherwise it hands each station to
     * updateOrAdd so the layer can update stations it already holds and add new ones.
     */
    private void addOrUpdateInLayer(List<StationGraphic> stations)
    {
        if(cabStationLayer != null) {
            List<StationGraphic> stationList = cabStationLayer.getCabStations();
            if (stationList.isEmpty()) {
                cabStationLayer.add(stations);
            } else {
                for (int i = 0; i < stations.size(); i++) {
                    cabStationLayer.updateOrAdd(stations.get(i));
                }
            }
        }

    }

    /**
     * 创建地图
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        // Registered here and unregistered in onDestroy.
        EventBus.getDefault().register(this);
        mBtnGps = (Button) rootView.findViewById(R.id.btn_gps);
        mBtnGps.setOnClickListener(this);
        FrameLayout mapContainer = (FrameLayout)rootView.findViewById(R.id.mapContainer);
        // The MapView is built in code so it can take the starting camera and gesture options;
        // onCreate is forwarded right after it is added, and the other lifecycle calls follow in
        // onResume, onPause, onSaveInstanceState and onDestroy.
        mMapView = new MapView(getActivity(), createAMapOptions());
        mapContainer.addView(mMapView);
        mMapView.onCreate(savedInstanceState);
        // The height is known only after layout; the listener removes itself, so mapHeight is read
        // once.
        mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                mapHeight = mMapView.getHeight();
                mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
        mStationTypeSpinner = new StationTypeSpinner(getActivity(), rootView);
        mStationTypeSpinner.setOnTypeChangedListener(this);
        return rootView;
    }

    /**
     * 创建地图要显示的Camera对象
     */
    private AMapOptions createAMapOptions() {
        // Fixed starting target at zoom 10, with tilt and rotate gestures switched off.
        CameraPosition.Builder builder = new CameraPosition.Builder();
        builder.target(new LatLng(30.593099, 114.305393));
        builder.zoom(10f);
        AMapOptions options = new AMapOptions();
        options.camera(builder.build());
        options.tiltGesturesEnabled(false);//禁止倾斜手势
        options.rotateGesturesEnabled(false);//禁止地图旋转手势
        return options;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // init reads mMapView, so this depends on onCreateView having already run.
        init();
        mCarsPopup = new CarsPopup(getActivity());
        mCarsPopup.setOnDismissListener(this);
        mStationPopup = new StationPop(getActivity());
        // A single handler object serves both the station query and the per-station car query.
        stationResponse = new QueryStationResponse();
        // The worker starts now and blocks in wait until the first station result notifies lock.
        thread = new Thread(AMapFragment.this);
        thread.start();
        queryCarInStation = new QueryCarInStation(getActivity());
    }

    /**
     * 响应式框架回掉函数的实现
     */
    class QueryStationResponse extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONObject header = response.optJSONObject("header");
            JSONArray body = response.optJSONArray("body");
            int code = header.optInt("code");
            // Java shifts before it masks, so id takes the bits above the low byte and code keeps
            // only the low byte. Example: 33686527 gives id 131587 and status 255.
            int id = code >> 8 & 0xFFFFFF;
            code = code & 0xFF;

            switch (id) {
                case 131587://查询附近网点
                    if(code == 0xff) {//0xff 表示成功
                        // Replaces the shared list and wakes the worker, which then posts the new
                        // set to the layer.
                        synchronized (lock)
                        {
                            stationList.clear();
                            for (int i=0; i<body.length(); i++) {
                                stationList.add(StationGraphic.create(body.optJSONObject(i)));
                            }
                            lock.notify();
                        }
                    }
                    return;
                case 131590://查询网点的车辆信息
                    // Only status 0xFF fills the car list; any other status leaves it as it is.
                    if(code != 0xff) {
                        return;
                    }
                    // A new list replaces whatever the car popup showed, including the empty list
                    // set when the station was tapped.
                    List<CarBean> carList = new ArrayList<CarBean>();
                    for (int i=0; i<body.length(); i++) {
                        carList.add(CarBean.create(body.optJSONObject(i)));
                    }
                    mCarsPopup.setCars(carList);
                    return;
            }
        }
    }

    /**
     * 地图默认设置方法
     */
    private void setupMap() {
        // Registers each map callback this fragment implements; setting the location source and
        // then enabling my-location makes AMap call activate.
        mAMap.setOnMapLoadedListener(this);
        mAMap.setLocationSource(this);
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);
        mAMap.getUiSettings().setZoomControlsEnabled(false);
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        mAMap.setMyLocationEnabled(true);
        MyLocationStyle locationStyle = new MyLocationStyle();
        locationStyle.myLocationIcon(BitmapDescriptorFactory.
                fromResource(R.mipmap.map_marker_gps));// 设置小蓝点的图标
        locationStyle.strokeColor(Color.parseColor("#7bc100"));// 设置圆形的边框颜色
        locationStyle.strokeWidth(1.f);// 设置圆形的边框粗细
        mAMap.setMyLocationStyle(locationStyle);
        // Same mode the GPS button resets to in onClick.
        mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        mAMap.setOnCameraChangeListener(this);
        mAMap.setOnMarkerClickListener(this);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Guarded so the map is fetched and set up only once, even if init runs again.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setupMap();
        }
    }

    /**
     * 改变地图显示状态
     */
    public void changeState(boolean visible) {
        if(mMapView != null){
            if (visible) {
                mMapView.setVisibility(View.VISIBLE);
                ((MainActivity) getActivity()).getMainWorktimer().add(queryStationTask);
            } else {
                mMapView.setVisibility(View.INVISIBLE);
                ((MainActivity) getActivity()).getMainWorktimer().remove(queryStationTask);
                if (mCarsPopup.isShowing())
                    mCarsPopup.dismiss();
            }
        }

    }

    /**
     * 工作线程：把查询到的网点同步到地图图层
     */
    @Override
    public void run() {
        // The worker holds lock while it copies the result, so a new result waits until the
        // worker reaches wait(). The layer is changed on the main thread, where it is drawn.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        // Each pass posts a snapshot, so the runnable never sees later writes; the same list is
        // posted again on every wake while it is non-empty, including a spurious wake from wait.
        while (true) {
            synchronized (lock) {
                if (threadBreak) {
                    return;
                }
                if(!stationList.isEmpty()) {
                    // Copied under lock so the main-thread runnable works on a stable list while
                    // the response handler may refill stationList.
                    final List<StationGraphic> stations = new ArrayList<StationGraphic>(stationList);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            removeInLayer(stations);
                            addOrUpdateInLayer(stations);
                        }
                    });

                    if (threadBreak) {
                        return;
                    }
                    // Queued after the runnable on the same handler, so the layer is redrawn after
                    // its stations have changed.
                    mHandler.sendEmptyMessage(MSG_REFRESH_MAP);
                }
                // wait releases lock so QueryStationResponse can write the next result; an
                // interrupt just loops back to the threadBreak check.
                try{
                    lock.wait();
                }catch(InterruptedException e){

                }
            }
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        if(cabStationLayer != null)
            cabStationLayer.onMarkerClick(marker);
        // Returning false leaves AMap's default marker handling in place after the layer has seen
        // the click.
        return false;
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(OnLocationChangedListener onLocationChangedListener) {
        // AMap calls this to start feeding the my-location dot; the client is created once and
        // kept until deactivate.
        mListener = onLocationChangedListener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
            mLocationOption = new AMapLocationClientOption();
            mlocationClient.setLocationListener(this);
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(mLocationOption);
            mlocationClient.startLocation();
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Destroys and drops the client, so a later activate builds a new one.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * 定位回调
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Stored even when the fix failed, so the GPS button stops showing its toast after the
        // first callback of any kind.
        mAMapLocation = aMapLocation;
        if (mListener != null && aMapLocation != null) {
            // Only successful fixes reach the map's dot; failures are only logged.
            if (aMapLocation.getErrorCode() == 0) {
                mListener.onLocationChanged(aMapLocation);// 显示系统小蓝点
            } else {
                String errText = "定位失败," + aMapLocation.getErrorCode() + ": " + aMapLocation.getErrorInfo();
                Log.e("AmapErr", errText);
            }
        }
            // Every non-null fix, failed or not, is stored in SystemRuntime and posted on the
            // EventBus with the tag receive_gps.
            if (aMapLocation != null) {
                SystemRuntime.getInstance.setCurrLocation(aMapLocation);
                EventBus.getDefault().post(aMapLocation, "receive_gps");
            }
    }

    //点击事件
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_gps:
                // Resets the my-location mode; when no fix has arrived yet, a toast says the
                // position is still being found.
                mAMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
                if (mAMapLocation == null) {
                    Toast.makeText(getActivity(), R.string.finding_gps, Toast.LENGTH_LONG).show();
                    return;
                }
            default:
                break;
        }
    }

    //车辆弹出窗口消失时的回调
    @Override
    public void onDismiss() {
        // In the shown code only the car popup sets this listener; closing it clears the layer
        // selection and also closes the station popup.
        if(cabStationLayer != null)
            cabStationLayer.select(null);
        if(mStationPopup != null) {
            mStationPopup.dismiss();
        }
    }

    /**
     * 以下为Fragment的生命周期函数
     */
    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        // The task is null until the map has loaded, so the timer resumes it only after
        // onMapLoaded has created it.
        if(queryStationTask != null) {
            ((MainActivity)getActivity()).getMainWorktimer().add(queryStationTask);
        }
        if (mlocationClient != null) {
            mlocationClient.startLocation();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        if(queryStationTask != null)
            ((MainActivity)getActivity()).getMainWorktimer().remove(queryStationTask);
        // Stops fixes while paused; onResume restarts them on the same client.
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        // notify wakes the worker from wait so it finds threadBreak set at the top of its loop;
        // interrupt makes any later wait return at once.
        threadBreak = true;
        synchronized (lock) {
            lock.notify();
        }
        thread.interrupt();
        // Drops a pending delayed query, refresh or layer change.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        // The layer exists only after onMapLoaded, hence the null check.
        if(cabStationLayer!=null) cabStationLayer.destory();
        if (mlocationClient != null) mlocationClient.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 瓦片加载完成事件回调函数，当瓦片加载完成时被调用，此时开始查询附近的网点
     */
    @Override
    public void onMapLoaded() {
        // The layer needs the loaded map to report visible bounds, so station queries begin here
        // rather than when the fragment is created.
        cabStationLayer = new CabStationLayer(getActivity(), mAMap, seperateLevel);
        cabStationLayer.setOnMarkerCliker(this);
        LatLngBounds bounds = cabStationLayer.getVisionBounds();
        queryStationNetwork = new QueryStationNetwork(getActivity(), stationResponse);
        // The empty car type matches the reset of mStationType below.
        queryStationNetwork.setCartype("");
        queryStationNetwork.setBounds(bounds);
        mLastChangedBounds = bounds;
        mStationType = "";
        // The repeating task and the immediate query share one QueryStationNetwork, whose bounds
        // later camera changes update.
        queryStationTask = new QueryStationTask(queryStationNetwork);
        ((MainActivity)getActivity()).getMainWorktimer().add(queryStationTask);
        queryStationNetwork.query();
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
    }

    /**
     *地图变化回调，当地图进行拖动或改变缩放后该函数会被调用，此时重新进行网点查询
     * @param cameraPosition 相机信息
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if(cabStationLayer != null) {
            LatLngBounds currBounds = cabStationLayer.getVisionBounds();

            // Containment means the view zoomed in or moved within the area already queried, so
            // the bounds are updated and the layer redrawn without a request.
            if(mLastChangedBounds == null || mLastChangedBounds.contains(currBounds)) {
                if(queryStationNetwork != null) {
                    queryStationNetwork.setBounds(currBounds);
                    mLastChangedBounds = currBounds;
                }
                mHandler.sendEmptyMessage(MSG_REFRESH_MAP);
                return;
            }
            if(queryStationNetwork != null) {
                queryStationNetwork.setBounds(currBounds);
                mLastChangedBounds = currBounds;
                // Drops any delayed query still waiting, so only the latest bounds are sent.
                mHandler.removeMessages(MSG_CAMEARE_CHANGED);
                long time = SystemClock.uptimeMillis();
                long delta = time - lastCameraChange;
                // Example with an interval of 1000 and the last query 600 ms ago: delta is 600, so
                // the layer is redrawn now and the query is sent 400 ms later; another move within
                // that time cancels it and schedules it again.
                if (delta >= cameraChangeInterval) {
                    queryStationNetwork.query();
                    lastCameraChange = time;
                } else {
                    mHandler.sendEmptyMessage(MSG_REFRESH_MAP);
                    mHandler.sendEmptyMessageDelayed(MSG_CAMEARE_CHANGED, cameraChangeInterval - delta);
                }
            }
        }
    }

    /**
     * Makes sure the station is in the layer, pans to it, and selects it only when the pan
     * finishes, so a cancelled pan leaves it unselected. Without a layer it does nothing, yet it
     * returns true either way.
     */
    public boolean selectStation(final StationGraphic station)
    {
        if(cabStationLayer != null) {
            cabStationLayer.updateOrAdd(station);
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(station.getPosition()), new AMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    cabStationLayer.select(station);
                }
                @Override
                public void onCancel() {

                }
            });
        }
        return true;
    }

    @Override
    public void onClick(Marker marker, ClusterItem clusterItem) {
        // A tap with no item does nothing here.
        if (clusterItem != null) {//single station
            mAMap.animateCamera(CameraUpdateFactory.changeLatLng(clusterItem.getPosition()));
            // The pan puts the station at the map centre, so the popup is lifted by half the map
            // height plus the bottom margin plus the marker icon height. Example: a height of
            // 1200, a margin of 48 and an icon of 60 give 708 px from the bottom.
            int yOffset = mapHeight / 2 + getActivity().getResources().getDimensionPixelSize(R.dimen.fragment_margin_bottom);
            if (marker != null && marker.getIcons().size() != 0) {
                yOffset += marker.getIcons().get(0).getHeight();
            }
            if (mStationPopup != null) {
                mStationPopup.showAtLocation(mMapView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
                mStationPopup.setStation((StationGraphic)clusterItem);
            }
            if (mCarsPopup != null) {
                mCarsPopup.showAtLocation(mMapView, Gravity.BOTTOM, 0, 0);
                // The car list is cleared first and filled when the 131590 reply arrives through
                // stationResponse.
                mCarsPopup.setCars(new ArrayList<CarBean>(0));
            }
            queryCarInStation.query(((StationGraphic) clusterItem).getId(), stationResponse);
        }
    }

    @Override
    public void onTypeChanged(String newType) {
        // The new type is stored only when a query object exists, so a change made before the map
        // loads is not kept and is compared again on the next pick.
        if(!mStationType.equals(newType)){
            Log.d("dddd", newType);
            if(queryStationNetwork != null)
            {
                queryStationNetwork.setCartype(newType);
                mStationType = newType;
                queryStationNetwork.query();
            }
        }
    }
}
