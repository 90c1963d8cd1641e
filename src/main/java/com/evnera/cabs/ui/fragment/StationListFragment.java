/*
 * Lists stations around the last known position, with pull-to-refresh and automatic load-more, and
 * shows that position's address. updateNet makes the first load only once: it reads the location
 * and starts a refresh after a 200 ms delay. The refresh button re-reads the location and starts a
 * refresh unless one is already running. A refresh clears the shared station list and asks for the
 * first page around mCurrentLatLng, while load-more asks for the page starting at the list's size,
 * both through getStations. Its handler appends to the list, sets the footer state and creates the
 * adapter on first use, and tapping a row passes the station to the target fragment.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.StationGraphic;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.ui.adapter.StationAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class StationListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener {

    /**
     * A reply shorter than this page length marks the last page.
     */
    private final static int PAGE_SIZE = 20;
    private TextView mCurrLocText;
    private Button mRefreshBtn;
    private StationAdapter mStationListAdapter;
    /**
     * A refresh clears this list, responses append to it, and load-more uses its size as the next
     * offset.
     */
    private List<StationGraphic> mStationList = new ArrayList<>();
    /**
     * Stays null until a last location is found, and while it is null a refresh sends no request.
     */
    private LatLng mCurrentLatLng;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer mLoadMoreContainer;
    /**
     * Makes updateNet act only on its first call while attached.
     */
    private boolean isFirst = true;
    private ListView mListView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View convertView = inflater.inflate(R.layout.fragment_station_list, container, false);
        loadUi(convertView);
        initPtrFrame();
        initLoadMoreUI();
        return convertView;
    }

    private void loadUi(View parent) {
        mCurrLocText = (TextView) parent.findViewById(R.id.address_text);
        mRefreshBtn = (Button) parent.findViewById(R.id.btn_refresh);
        mRefreshBtn.setOnClickListener(this);
        mPtrFrame  = (PtrClassicFrameLayout)parent.findViewById(R.id.with_list_view_ptr_fragment);
        mLoadMoreContainer = (LoadMoreListViewContainer) parent.findViewById(R.id.load_more_listview_container);
        mListView = (ListView) parent.findViewById(R.id.load_more_listView);
        mListView.setOnItemClickListener(this);
    }

    private void initPtrFrame(){
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Checks mListView itself, so a pull refreshes only when the list is at its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,mListView,header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Clearing before the request makes the first page replace the old rows and resets
                // the next offset to 0.
                mStationList.clear();
                if(mStationListAdapter!=null){
                    mStationListAdapter.notifyDataSetChanged();
                }
                if(mCurrentLatLng==null) {
                    // With no position no request is sent, so onFinish never runs to close the
                    // header; the footer is marked empty and a toast is shown instead.
                    mLoadMoreContainer.loadMoreFinish(true, true);
                    Toast.makeText(getActivity(), "定位失败，请稍候重试", Toast.LENGTH_SHORT).show();
                    // no request is made, so end the refresh here
                    mPtrFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.refreshComplete();
                        }
                    });
                }else {
                    getStations(mCurrentLatLng,0,PAGE_SIZE);
                }
            }
        });

        mPtrFrame.setLastUpdateTimeRelateObject(this);
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    private void initLoadMoreUI(){

        mLoadMoreContainer.setAutoLoadMore(true);
        mLoadMoreContainer.useDefaultHeader();
        mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Uses the position from the last location read, with the offset equal to the rows
                // held, e.g. 20 after one full page.
                getStations(mCurrentLatLng,mStationList.size(),PAGE_SIZE);
            }
        });
    }


    private void setCurrentLocation() {
        // When no location is known, the address text and the previous position are left
        // unchanged.
        AMapLocation location = SystemRuntime.getInstance.getLastLocation();
        if(location != null){
            mCurrLocText.setText(location.getAddress());
            mCurrentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
        }
    }

    public void updateNet(){
        if(isAdded()&&!isDetached()&&isFirst) {
            isFirst = false;
            setCurrentLocation();
            // autoRefresh is posted with a 200 ms delay instead of being called directly, so the
            // refresh starts after this call returns.
            mPtrFrame.postDelayed(new Runnable() {
               @Override
               public void run() {
                    mPtrFrame.autoRefresh();
               }
            },200);
        }
    }

    /**
     * Sends the position as longitude and latitude, and the paging as offset and pagesize; latLng
     * must be non-null because its fields are read directly.
     */
    private void getStations( LatLng latLng,int offset,final int length) {

        RequestParams params = new RequestParams();
        params.add("longitude", String.valueOf(latLng.longitude));
        params.add("latitude", String.valueOf(latLng.latitude));
        params.add("offset", String.valueOf(offset));
        params.add("pagesize", String.valueOf(length));

        BaseNetwork baseNetwork = new BaseNetwork(getActivity(),Constants.SERVER_ADDRESS + "/service","station", "listAroundStations");
        baseNetwork.atomicGet(params, new JsonHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A reply that arrives after the fragment is detached is dropped without touching
                // the list or views.
                if(!isAdded()) return;
                JSONObject header = response.optJSONObject("header");
                JSONArray body = response.optJSONArray("body");
                int code = header.optInt("code");
                header.optString("info");
                // Rows are appended only when the low byte of the header code is 0xff; with any
                // other code the list is unchanged but the footer is still updated.
                switch (code&0xFF){
                    case 0xff:
                        for(int i=0;i<body.length();i++){
                            mStationList.add(StationGraphic.create(body.optJSONObject(i)));
                        }
                        break;
                    default:
                        break;
                }
                // No rows means empty with no more pages; a short page, e.g. 12 of 20, is the last
                // one; a full page keeps load-more active.
                if(mStationList.size()==0){
                    mLoadMoreContainer.loadMoreFinish(true, false);
                }else if (body == null || body.length() < length) {
                    mLoadMoreContainer.loadMoreFinish(false,false);
                } else {
                    mLoadMoreContainer.loadMoreFinish(false,true);
                }

                // The adapter is built on the first reply with the current position; later replies
                // only notify it that the shared list changed.
                if (mStationListAdapter == null) {
                    mStationListAdapter = new StationAdapter(getActivity(), mStationList,mCurrentLatLng);
                    mListView.setAdapter(mStationListAdapter);
                } else {
                    mStationListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                // onFinish runs after both success and failure, so every sent request ends the
                // refresh.
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if(!isAdded()) return;
                String errorMsg = getResources().getString(R.string.msg_network_error);
                // More loading stays enabled after a failure, and the footer shows empty only if
                // the list holds nothing.
                mLoadMoreContainer.loadMoreFinish(mStationList.isEmpty(), true);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Ignores positions past the data, such as the load-more footer row.
        if(position>=mStationList.size()) return;
        StationGraphic station = mStationList.get(position);
        // Requires that whoever creates this fragment sets a StationStateFragment as its target.
        StationStateFragment targetFragment = (StationStateFragment) getTargetFragment();
        targetFragment.selectStation(station);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_refresh:
                // Taps during a refresh are ignored; otherwise the location is re-read and passed
                // to an existing adapter before the refresh starts.
                if(!mPtrFrame.isRefreshing()){
                    setCurrentLocation();
                    if(mStationListAdapter !=null) {
                        mStationListAdapter.setLocation(mCurrentLatLng);
                    }
                    mPtrFrame.autoRefresh();
                }
                break;
            default:
                break;
        }
    }
}
