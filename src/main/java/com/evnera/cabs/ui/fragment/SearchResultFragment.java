/*
 * Searches the server for stations matching a keyword and shows them in a list with
 * pull-to-refresh and automatic load-more. A caller passes the keyword to searchStation, which
 * records it with the city code and position from the last known location and then triggers a
 * refresh. The refresh clears the shared station list and requests the first page, while each
 * load-more requests the page starting at the list's current size. Both paths go through
 * getStation, whose response handler appends to that same list, updates the load-more footer and
 * creates the adapter on first use. Tapping a row hands the chosen station to the target fragment.
 */
package com.evnera.cabs.ui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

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

public class SearchResultFragment extends Fragment implements AdapterView.OnItemClickListener{

    /**
     * Sent as pagesize; a reply shorter than this marks the last page.
     */
    private static final int PAGE_SIZE = 20;
    /**
     * Backs the adapter: a refresh clears it, responses append to it, and its size is the offset
     * of the next page.
     */
    private List<StationGraphic> mStationList = new ArrayList<>();
    private StationAdapter mStationAdapter;
    private LatLng mCurrentLatLng;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer mLoadMoreContainer;
    private ListView mListView;

    /**
     * Lets defaultLoad do its setup only on its first call while attached.
     */
    private boolean isFirst = true;
    /**
     * Set by searchStation and reused for every later page; if it is null or empty, a refresh ends
     * without a request.
     */
    private String mkeywords;
    private String mCitycode;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views must be looked up before the refresh and load-more setup, which use mPtrFrame,
        // mListView and mLoadMoreContainer.
        View contentView = inflater.inflate(R.layout.fragment_search_result,container,false);
        loadUi(contentView);
        initPtrFrame();
        initLoadMoreUI();
        return contentView;
    }
    private void loadUi(View parent) {
        mPtrFrame  = (PtrClassicFrameLayout)parent.findViewById(R.id.with_list_view_ptr_fragment);
        mLoadMoreContainer = (LoadMoreListViewContainer) parent.findViewById(R.id.load_more_listview_container);
        mListView = (ListView) parent.findViewById(R.id.load_more_listView);
        mListView.setOnItemClickListener(this);
    }

    private void initPtrFrame(){
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Tests mListView rather than the content view, so a pull starts a refresh only
                // when the list is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame,mListView,header);
            }

            @Override
            public void onRefreshBegin(final PtrFrameLayout frame) {
                // Clearing first makes the new first page replace the old results and resets the
                // load-more offset to 0.
                mStationList.clear();
                if(mStationAdapter!=null){
                    mStationAdapter.notifyDataSetChanged();
                }
                if(!TextUtils.isEmpty(mkeywords)) {
                    getStation(mkeywords,mCitycode,mCurrentLatLng,0,PAGE_SIZE);
                }else{
                    // No keyword means nothing is fetched, so the footer is marked empty with no
                    // more pages, and the refresh is ended by a post that runs after
                    // onRefreshBegin returns.
                    mLoadMoreContainer.loadMoreFinish(true, false);
                    mPtrFrame.post(new Runnable() {
                        @Override
                        public void run() {
                            mPtrFrame.refreshComplete();
                        }
                    });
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
                // The offset is the number of rows already held, e.g. 40 after two full pages of
                // 20.
                getStation(mkeywords,mCitycode,mCurrentLatLng,mStationList.size(),PAGE_SIZE);
            }
        });
    }

    public void defaultLoad(){
        // Shows the current list once, and with nothing loaded marks the footer empty so load-more
        // does not fire.
        if(isAdded()&&!isDetached()&&isFirst){
            isFirst = false;
            if (mStationAdapter == null) {
                mStationAdapter = new StationAdapter(getActivity(), mStationList,mCurrentLatLng);
                mListView.setAdapter(mStationAdapter);
            } else {
                mStationAdapter.notifyDataSetChanged();
            }
            if(mStationList.size() == 0) {
                mLoadMoreContainer.loadMoreFinish(true, false);
            }
        }
    }

    public void searchStation(String keywords){
        mkeywords = keywords;
        // The location is read once per search, so later pages of this search use the same city
        // code and position.
        AMapLocation location = SystemRuntime.getInstance.getLastLocation();
        if(location==null){
            mCitycode = "";
            mCurrentLatLng = null;
        }else{
            mCitycode = location.getCityCode();
            mCurrentLatLng = new LatLng(location.getLatitude(),location.getLongitude());
        }
        if(mStationAdapter!=null){
            // An existing adapter gets the new position, possibly null; a new adapter gets it
            // through its constructor instead.
            mStationAdapter.setLocation(mCurrentLatLng);
        }
        // autoRefresh leads to onRefreshBegin, which clears the list and fetches the first page.
        mPtrFrame.autoRefresh();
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

    public void getStation( final String key,
                            final String citycode,
                            final LatLng latlng,
                            int offset,
                            final int length){

        RequestParams params = new RequestParams();
        params.add("keywords", key);
        params.add("offset", String.valueOf(offset));
        params.add("pagesize", String.valueOf(length));

        BaseNetwork baseNetwork = new BaseNetwork(getActivity(),Constants.SERVER_ADDRESS + "/service", "station", "searchStationsByKey");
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
                // Body entries are converted and appended only when the low byte of the header
                // code is 0xff; any other code adds nothing but still updates the footer below.
                switch (code&0xFF){
                    case 0xff:
                        for(int i=0;i<body.length();i++){
                            mStationList.add(StationGraphic.create(body.optJSONObject(i)));
                        }
                        break;
                    default:
                        break;
                }
                // No rows at all means empty with no more pages; a short page, e.g. 7 of 20, is
                // the last one; a full page allows another load.
                if(mStationList.size()==0){
                    mLoadMoreContainer.loadMoreFinish(true, false);
                }else if (body == null || body.length() < length) {
                    mLoadMoreContainer.loadMoreFinish(false,false);
                } else {
                    mLoadMoreContainer.loadMoreFinish(false,true);
                }

                // The adapter is created here if defaultLoad has not already done so, using the
                // position this request was made with.
                if (mStationAdapter == null) {
                    mStationAdapter = new StationAdapter(getActivity(), mStationList,latlng);
                    mListView.setAdapter(mStationAdapter);
                } else {
                    mStationAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                // onFinish follows both success and failure, so the refresh header closes either
                // way.
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                if(!isAdded()) return;
                String errorMsg = getResources().getString(R.string.msg_network_error);
                // After a failure, more loading stays enabled for a retry, and the footer is
                // marked empty only if nothing has been loaded yet.
                mLoadMoreContainer.loadMoreFinish(mStationList.isEmpty(), true);
                Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
