/*
 * Shows the signed-in user's rental orders in a pull-to-refresh list with automatic paging,
 * filtered by one of three tabs. The starting filter comes from an intent extra. defaultLoad
 * selects the matching tab and starts a refresh, whose handler clears mdata and asks the rcorder
 * service for the first page. Scrolling to the end requests the next page at offset mdata.size().
 * Each successful reply appends to the shared mdata list, which OrderinfoAdapter reads by
 * reference, and sets the load-more footer's empty and has-more state.
 */
package com.evnera.cabs.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.BussinessOrder;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import in.srain.cube.views.loadmore.LoadMoreContainer;
import in.srain.cube.views.loadmore.LoadMoreHandler;
import in.srain.cube.views.loadmore.LoadMoreListViewContainer;
import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderRecordActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String INTENT_ORDER_TYPE_KEY = "intent_order_type";
    /**
     * Current filter, sent as the type parameter and read by both the refresh and load-more
     * handlers; only tab clicks and defaultLoad change it.
     */
    public int mOrderType = ORDER_TYPE_ALL;

    public static final int ORDER_TYPE_ALL = 0;
    public static final int ORDER_TYPE_FINISH = 1;
    public static final int ORDER_TYPE_NOT_PAY = 2;//待支付

    private Button mlefttab;
    private Button mmiddletab;
    private Button mrighttab;
    /**
     * Tab shown as selected; null until checkSelectButton first runs from defaultLoad.
     */
    private Button mcurrenttab;

    /**
     * Rows asked for per request; a reply with fewer rows than this is taken as the last page.
     */
    private static final int PAGE_SIZE = 20;
    private PtrClassicFrameLayout mPtrFrame;
    private LoadMoreListViewContainer mLoadMoreContainer;
    private ListView mListView;
    private OrderinfoAdapter mAdapter;

    /**
     * Shared with OrderinfoAdapter by reference, so changes here show after notifyDataSetChanged;
     * its size also serves as the next page offset.
     */
    private List<BussinessOrder> mdata = new ArrayList<BussinessOrder>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_record);
        // Order matters: loadUi must find the views before the refresh and load-more setup use
        // them, and defaultLoad runs last because its refresh needs those handlers in place.
        mOrderType = getArgments();
        loadUi();
        initPtrFrame();
        initLoadMoreUI();
        defaultLoad();
    }

	private void loadUi() {
		ImageButton backBtn = (ImageButton) findViewById(R.id.back_btn);
		backBtn.setOnClickListener(this);

		TextView titleText = (TextView) findViewById(R.id.title_value_text);
		titleText.setText(R.string.rental_history);

		mPtrFrame = (PtrClassicFrameLayout) findViewById(R.id.with_list_view_ptr_fragment);
		mLoadMoreContainer = (LoadMoreListViewContainer) findViewById(R.id.load_more_listview_container);
		mListView = (android.widget.ListView) findViewById(R.id.load_more_listView);

		mlefttab = (Button) findViewById(R.id.button);
		mlefttab.setOnClickListener(this);
		mmiddletab = (Button) findViewById(R.id.button2);
		mmiddletab.setOnClickListener(this);
		mrighttab = (Button) findViewById(R.id.button3);
		mrighttab.setOnClickListener(this);
	}
    private void initPtrFrame() {
        mPtrFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling down starts a refresh only when the list can no longer scroll up, so a
                // pull in mid-list scrolls instead.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mListView, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing first makes a refresh replace rather than append, notifying empties the
                // visible list at once, and offset 0 restarts paging.
                mdata.clear();
                if (mAdapter != null) {
                    mAdapter.notifyDataSetChanged();
                }
                getOrderData(mOrderType, 0, PAGE_SIZE);
            }
        });
        mPtrFrame.setLastUpdateTimeRelateObject(this);
        // Pull tuning: 1.7 resistance, refresh fires past 1.2 header heights, and the header stays
        // open while loading.
        mPtrFrame.setResistance(1.7f);
        mPtrFrame.setRatioOfHeaderHeightToRefresh(1.2f);
        mPtrFrame.setDurationToClose(200);
        mPtrFrame.setDurationToCloseHeader(1000);
        mPtrFrame.setPullToRefresh(true);
        mPtrFrame.setKeepHeaderWhenRefresh(true);
    }

    private void initLoadMoreUI() {
        //初始化加载更多效果
        mLoadMoreContainer.setAutoLoadMore(true);
        mLoadMoreContainer.useDefaultHeader();   //设置默认
        //设置加载数据监听
        mLoadMoreContainer.setLoadMoreHandler(new LoadMoreHandler() {
            @Override
            public void onLoadMore(LoadMoreContainer loadMoreContainer) {
                // Offset equals rows already held: after two full pages of 20, the next request
                // starts at offset 40.
                getOrderData(mOrderType, mdata.size(),PAGE_SIZE);
            }
        });
    }

    public void defaultLoad() {
        switch (mOrderType){
            case ORDER_TYPE_ALL:
                checkSelectButton(mlefttab);
                break;
            case ORDER_TYPE_FINISH:
                checkSelectButton(mmiddletab);
                break;
            case ORDER_TYPE_NOT_PAY:
                checkSelectButton(mrighttab);
                break;
            // Any other extra value falls back to the all-orders tab and filter.
            default:
                checkSelectButton(mlefttab);
                mOrderType = ORDER_TYPE_ALL;
                break;
        }
        // autoRefresh goes through onRefreshBegin, so the first page loads the same way as a
        // manual pull; it is posted with a 150 ms delay instead of being called directly.
        mPtrFrame.postDelayed(new Runnable() {
            @Override
            public void run() {
                mPtrFrame.autoRefresh();
            }
        }, 150);
    }

    public int getArgments() {
        // A missing extra yields ORDER_TYPE_ALL.
        return getIntent().getIntExtra(INTENT_ORDER_TYPE_KEY, ORDER_TYPE_ALL);
    }

    /*
    type	0全部所有预约、行驶、未结算、故障、事故、完结、取消；    1已完结、已取消；    2未结算，未支付
	offset	偏移量
	pagesize	翻页的记录数
	 */
    public void getOrderData(int type, int offset, int pagesize) {
        final User user = SystemRuntime.getInstance.getAccountManager().getUser();
        // Without a user, no request is sent and only a toast is shown.
        if (user == null) {
            Toast.makeText(this, "系统错误。", Toast.LENGTH_LONG).show();
            return;
        }
        String usrid = user.getUserId();
        String token = user.getToken();
        RequestParams params = new RequestParams();
        params.add("userid", usrid);
        params.add("token", token);
        params.add("type", String.valueOf(type));
        params.add("offset", String.valueOf(offset));
        params.add("pagesize", String.valueOf(pagesize));

        // The query goes to the queryRcorderList action of the rcorder module at the configured
        // server URL, and the handler below receives the JSON reply.
        BaseNetwork service = new BaseNetwork(this, Constants.CABS_SERVER_URL, "rcorder", "queryRcorderList");
        service.atomicGet(params, new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                JSONObject header = response.optJSONObject("header");
                JSONObject body = response.optJSONObject("body");
                int code = header.optInt("code");
                String info = header.optString("info");
                // A missing body or list becomes an empty array, so the paging checks below still
                // run on an empty or failed reply.
                JSONArray orderlist = body == null ? null : body.optJSONArray("rcorderlist");
                if (orderlist == null) orderlist = new JSONArray();
                // the low byte of the code carries the result; 255 means success
                switch (code & 0xff) {
                    // Rows are appended only for the success code; other codes add nothing but
                    // still update the footer and adapter below.
                    case BaseResponse.SUCCESS:
                        for(int i =0 ; i< orderlist.length();i++){
                            mdata.add(BussinessOrder.create(orderlist.optJSONObject(i)));
                        }
                        break;
                    default:
                        break;
                }

                // loadMoreFinish takes whether the result is empty and whether more pages may
                // exist: no rows at all shows the empty state, a page of 12 at size 20 ends
                // paging, and a full page of 20 leaves it open.
                if(mdata.size() == 0){
                    mLoadMoreContainer.loadMoreFinish(true, false);
                }else {
                    if(orderlist.length() < PAGE_SIZE){
                        mLoadMoreContainer.loadMoreFinish(false, false);
                    }else{
                        mLoadMoreContainer.loadMoreFinish(false, true);
                    }
                }
                // The adapter is created and attached on the first reply; later replies only
                // notify it, since it reads mdata directly.
                if(mAdapter ==null){
                    mAdapter = new OrderinfoAdapter(OrderRecordActivity.this, mdata);
                    mListView.setAdapter(mAdapter);
                }else{
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFinish() {
                // The client library calls this after success or failure, so the refresh header
                // closes either way.
                mPtrFrame.refreshComplete();
            }

            @Override
            public void onFailure(int statusCode,
                                  Header[] headers, Throwable throwable,
                                  JSONObject errorResponse) {
                Toast.makeText(OrderRecordActivity.this,
                        R.string.msg_network_error,
                        Toast.LENGTH_LONG).show();
                // Has-more stays true after a failure so load-more can be tried again; the empty
                // state shows only when no rows are held.
                mLoadMoreContainer.loadMoreFinish(mdata.isEmpty(), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.button:
                // A click is ignored while a refresh runs or when the tab is already selected;
                // otherwise the filter changes and autoRefresh reloads from offset 0.
                if(!mPtrFrame.isRefreshing() && checkSelectButton(mlefttab)){
                    mOrderType = ORDER_TYPE_ALL;
                    mPtrFrame.autoRefresh();
                }
                break;
            case R.id.button2:
                if(!mPtrFrame.isRefreshing() && checkSelectButton(mmiddletab)){
                    mOrderType = ORDER_TYPE_FINISH;
                    mPtrFrame.autoRefresh();
                }
                break;
            case R.id.button3:
                if(!mPtrFrame.isRefreshing() && checkSelectButton(mrighttab)){
                    mOrderType = ORDER_TYPE_NOT_PAY;
                    mPtrFrame.autoRefresh();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Moves the selected state to btn, clearing the old tab first, and returns true only when btn
     * was not already the current tab.
     */
    private boolean checkSelectButton(Button btn) {
        if (mcurrenttab != btn) {
            if (mcurrenttab != null) {
                mcurrenttab.setSelected(false);
            }
            btn.setSelected(true);
            mcurrenttab = btn;
            return true;
        }
        return false;
    }

    /**
     * Renders each BussinessOrder in the list it receives, here the activity's mdata; a null list
     * is replaced by an empty one so getCount returns 0.
     */
    class OrderinfoAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;
        private List<BussinessOrder> mOrderList;
        private SimpleDateFormat dateFormate ;

        public OrderinfoAdapter(Context context, List<BussinessOrder> list) {
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mOrderList = list;

            if (mOrderList == null) {
                mOrderList = new ArrayList<BussinessOrder>(0);
            }
            // Minute precision with a four-digit year, using the default locale and time zone.
            dateFormate = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        }

        @Override
        public int getCount() {
            return mOrderList.size();
        }

        @Override
        public Object getItem(int position) {
            return mOrderList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The ViewHolder is built and tagged only when a row is inflated; recycled rows reuse
            // it without new findViewById calls.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.orderinfo_item, parent, false);

                ViewHolder holder =new ViewHolder();
                holder.carImageView = (ImageView)convertView.findViewById(R.id.imageView);
                holder.plateText = (TextView)convertView.findViewById(R.id.textView);
                holder.renttypeText = (TextView)convertView.findViewById(R.id.textView2);
                holder.feeText = (TextView)convertView.findViewById(R.id.textView3);
                holder.stateValueText = (TextView)convertView.findViewById(R.id.textView4);
                holder.beginTimeText = (TextView)convertView.findViewById(R.id.textView5);
                holder.endTimeText= (TextView)convertView.findViewById(R.id.textView6);
                convertView.setTag(holder);
            }
            BussinessOrder order = (BussinessOrder) getItem(position);
            ViewHolder holder = (ViewHolder)convertView.getTag();
            holder.carImageView.setImageResource(R.mipmap.list_item_station_car);
            holder.plateText.setText(order.getCarInfo().getLicencePlateNum());
            // Rent type codes 0 to 3 each map to one label.
            switch (order.getRenttype()){
                case 0:
                    holder.renttypeText.setText(R.string.tab_time_share_rental);
                    break;

                case 1:
                    holder.renttypeText.setText("日租");
                    break;
                case 2:
                    holder.renttypeText.setText("夜租");
                    break;
                case 3:
                    holder.renttypeText.setText(R.string.tab_long_term_rental);
                    break;
            }
            // Two decimals plus a currency suffix, using the default locale: 12.5 becomes 12.50.
            holder.feeText.setText(String.format("%.2f元", order.getPayamount()));
            // Order state codes 0 to 6 each map to one status label.
            switch (order.getOrderstate()){
                case 0:
                    holder.stateValueText.setText(R.string.status_preview_ing);
                    break;
                case 1:
                    holder.stateValueText.setText( R.string.status_drive_ing );
                    break;
                case 2:
                    holder.stateValueText.setText("未结算");
                    break;
                case 3:
                    holder.stateValueText.setText("故障");
                    break;
                case 4:
                    holder.stateValueText.setText("事故");
                    break;
                case 5:
                    holder.stateValueText.setText("已完结");
                    break;
                case 6:
                    holder.stateValueText.setText("已取消");
                    break;

            }
            // Start and end times are passed to Date as milliseconds since the epoch.
            holder.beginTimeText.setText(dateFormate.format(new Date(order.getStarttime())));
            holder.endTimeText.setText(dateFormate.format(new Date(order.getEndtime())));
            return convertView;
        }

        /**
         * Holds a row's child views so getView looks them up once per inflated row.
         */
        class ViewHolder {
            ImageView carImageView;
            TextView plateText;
            TextView renttypeText;
            TextView feeText;
            TextView stateValueText;
            TextView beginTimeText;
            TextView endTimeText;
        }

    }

}
