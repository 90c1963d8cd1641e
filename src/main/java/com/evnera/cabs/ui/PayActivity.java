/*
 * Runs the payment screen for either a rental order bill or an account deposit, chosen by an int
 * intent extra. onCreate reads the mode, binds the views and the pay-type list, lays out the
 * screen in initView and then loads the amount in getPayInfo. The pay button sends a pay request
 * whose reply reaches handleResponse, which starts either an Alipay URL flow or a WeChat PayReq,
 * depending on the selected pay type. When a payment SDK reports back, through notifyView or the
 * "pay_success_wx" EventBus tag, afterPay polls the server by order id until the payment is
 * confirmed or ten queries have been made.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.alipay.PayUtils;
import com.evnera.cabs.data.CabUsageOutline;
import com.evnera.cabs.data.PayInfo;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.bussinessmodule.OrderCarNetwork;
import com.evnera.cabs.http.asyn.usermodule.AccountNetwork;
import com.evnera.cabs.listener.INotifyData;
import com.evnera.cabs.listener.OnResponseListener;
import com.evnera.cabs.ui.adapter.PayTypeAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PayActivity extends Activity implements View.OnClickListener,
        OnResponseListener, INotifyData
{
    /**
     * Values for the INTENT_PAY_TYPE_KEY extra. An intent without that extra falls back to
     * INTENT_TYPE_UNKNOWN, and initView then closes the screen.
     */
    public static final int INTENT_TYPE_UNKNOWN = 0;
    public static final int INTENT_TYPE_BUSSINESS = 1;
    public static final int INTENT_TYPE_DEPOSITE = 2;

    /**
     * Extra keys read in onCreate. The order id is read only when the type is
     * INTENT_TYPE_BUSSINESS, so deposit launches need not carry it.
     */
    public static final String INTENT_PAY_RCORDERID_KEY = "intent_pay_rcorderid";
    public static final String INTENT_PAY_TYPE_KEY = "intent_pay_type";

    private OrderCarNetwork mOrderCarNetwork;
    private AccountNetwork mAccountNetwork;
    /**
     * Shared response object passed to every AccountNetwork and OrderCarNetwork request. It routes
     * replies to handleResponse through setOnResponseListener and is given the current progress
     * dialog before each request.
     */
    private BaseResponse mBaseResponse;

    /**
     * Mode of the screen, fixed in onCreate. initView, getPayInfo, onClick and afterPay each check
     * it to choose between order and deposit behaviour.
     */
    private int mintentType = INTENT_TYPE_UNKNOWN;
    private String mRcorderid = "";

    /**
     * Stays null until the order preview request succeeds; onClick refuses to pay an order while
     * it is null.
     */
    private CabUsageOutline mCabCost;
    /**
     * Built in handleResponse from the pay reply. afterPay reads its orderid, so polling only
     * works after a pay reply has been handled.
     */
    private PayInfo mPayInfo;

    private TextView mtextPlateTitle;
    private TextView mtextPlate;
    private TextView mtextRcorderTitle;
    private TextView mtextRcorder;
    private TextView mtextGetcarTitle;
    private TextView mtextGetCar;
    private TextView mtextReturncarTitle;
    private TextView mtextReturnCar;
    private TextView mtextTotaltimeTitle;
    private TextView mtextTotaltime;
    private TextView mtextPriceTitle;
    private TextView mtextPrice;
    private TextView mtextPayTitle;
    private TextView mtextPay;

    /**
     * Parallel to mPayTypes by index: element i is the drawable id for pay type i, or 0 where the
     * image name is empty.
     */
    private int[] mPayTypeImages;
    private String[] mPayTypes;
    /**
     * Selection state per pay-type index, shared by reference with PayTypeAdapter. Index 0 maps to
     * request type 0 and the alipayurl branch; index 1 maps to type 1 and the WeChat branch.
     */
    HashMap<Integer, Boolean> mPayTypeState;
    private ListView mListView;
    private Button btnPayRightNow;

    private ImageButton btnBack;
    private Button btnRight;
    private TextView mTitleText;
    private Dialog progressDialog;
    IWXAPI wxMsgApi;
    PayReq wxPayReq;

    /**
     * Number of result queries that came back unconfirmed in the current afterPay run. It is reset
     * to 0 at each afterPay call and polling stops once it reaches 10.
     */
    private int mtryQueryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        // Registration lets the "pay_success_wx" subscriber receive events; onDestroy unregisters
        // it.
        EventBus.getDefault().register(this);

        // Without the extra the mode stays INTENT_TYPE_UNKNOWN, so initView below finishes the
        // activity and getPayInfo matches neither branch.
        mintentType = this.getIntent().getIntExtra(INTENT_PAY_TYPE_KEY,
                INTENT_TYPE_UNKNOWN);
        if(mintentType == INTENT_TYPE_BUSSINESS){
            mRcorderid = this.getIntent().getStringExtra(INTENT_PAY_RCORDERID_KEY);
        }

        btnBack = (ImageButton)findViewById(R.id.back_btn);
        btnBack.setOnClickListener(this);
        btnRight = (Button)findViewById(R.id.btn_right);
        btnRight.setOnClickListener(this);
        mTitleText = (TextView)findViewById(R.id.title_value_text);

        mtextPlateTitle = (TextView)findViewById(R.id.text_car_plate_title);
        mtextPlate = (TextView)findViewById(R.id.text_car_plate);
        mtextRcorderTitle = (TextView)findViewById(R.id.text_rcorderid_title);
        mtextRcorder = (TextView)findViewById(R.id.text_rcorderid);
        mtextGetcarTitle = (TextView)findViewById(R.id.text_getcar_time_title);
        mtextGetCar = (TextView)findViewById(R.id.text_getcar_time);
        mtextReturncarTitle = (TextView)findViewById(R.id.text_returncar_time_title);
        mtextReturnCar = (TextView)findViewById(R.id.text_returncar_time);
        mtextTotaltimeTitle = (TextView)findViewById(R.id.text_total_time_title);
        mtextTotaltime = (TextView)findViewById(R.id.text_total_time);
        mtextPriceTitle = (TextView)findViewById(R.id.text_price_title);
        mtextPrice = (TextView)findViewById(R.id.text_price);
        mtextPayTitle = (TextView)findViewById(R.id.text_pay_title);
        mtextPay = (TextView)findViewById(R.id.text_pay);

        mPayTypeImages = getResourceArray();
        mPayTypes = getResources().getStringArray(R.array.pay_types);
        mPayTypeState = new HashMap<Integer, Boolean>();
        // Only index 0 starts selected, so a user who never touches the list pays with type 0. For
        // example, with three pay types the map is {0=true, 1=false, 2=false}.
        for(int i = 0;i < mPayTypes.length;i++){
            if(i == 0){
                mPayTypeState.put(i, true);
            }
            else{
                mPayTypeState.put(i, false);
            }
        }
        mListView = (ListView)findViewById(R.id.pay_type_list);
        mListView.setAdapter(
                new PayTypeAdapter(this, mPayTypes, mPayTypeImages, mPayTypeState));

        btnPayRightNow = (Button)findViewById(R.id.btn_pay_confirm);
        btnPayRightNow.setOnClickListener(this);

        // initView runs after all views are bound because it sets their texts and visibility. It
        // may call finish(), but onCreate still runs to the end.
        initView();

        // One PayReq is reused for every WeChat payment; handleResponse overwrites each field it
        // sets before sending.
        wxPayReq = new PayReq();
        wxMsgApi = WXAPIFactory.createWXAPI(this.getApplicationContext(), "YOUR_WX_APP_ID");

        //net module init
        mOrderCarNetwork = new OrderCarNetwork(this);
        mAccountNetwork = new AccountNetwork(this);
        // The listener must be set before getPayInfo sends the first request, so that the reply
        // reaches handleResponse.
        mBaseResponse = new BaseResponse(this);
        mBaseResponse.setOnResponseListener(this);

        getPayInfo();
    }

    /**
     * Loads what the screen shows for the current mode. Deposit mode asks AccountNetwork for the
     * deposit status, with the reply going to mBaseResponse; order mode sends a one-off
     * BaseNetwork GET for the order preview, parsed in the inline handler. A missing login yields
     * an empty user id and token rather than skipping the request.
     */
    private void getPayInfo()
    {
        if(mintentType == INTENT_TYPE_DEPOSITE){
            String usrid = "";
            String token = "";
            User user = SystemRuntime.getInstance.getAccountManager()
                    .getUser();
            if (user != null){
                usrid = user.getUserId();
                token = user.getToken();
            }
            showProgressDialog();
            mBaseResponse.setProgressDialog(progressDialog);
            mAccountNetwork.getDespositeStatus(usrid, token, mBaseResponse);
        }
        else if(mintentType == INTENT_TYPE_BUSSINESS){
            // A null or empty order id stops here with an error toast and sends no request,
            // leaving the detail fields empty.
            if(mRcorderid == null || mRcorderid.length() == 0){
                Toast.makeText(this, "系统错误。", Toast.LENGTH_LONG).show();
                return;
            }
            String usrid = "";
            String token = "";
            User user = SystemRuntime.getInstance.getAccountManager()
                    .getUser();
            if (user != null){
                usrid = user.getUserId();
                token = user.getToken();
            }

            RequestParams params = new RequestParams();
            params.add("userid", usrid);
            params.add("token", token);
            params.add("rcorderid", mRcorderid);

            // This request does not use mBaseResponse, so its reply bypasses handleResponse and no
            // progress dialog is shown.
            BaseNetwork network = new BaseNetwork(this, Constants.CABS_SERVER_URL,
                    "rcorder", "previewRcorderPayinfo");
            network.atomicGet(params, new JsonHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      JSONObject response) {
                    JSONObject headerObj = response.optJSONObject("header");
                    int errorCode = headerObj.optInt("code");
                    String errorInfo = headerObj.optString("info");
                    // Only the low byte of the header code selects the case, so codes 0x0100 and
                    // 0x0000, for example, are treated alike.
                    switch (errorCode & 0xFF) {
                        case BaseResponse.SUCCESS:
                            SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                            JSONObject json = response.optJSONObject("body");
                            // Fills mCabCost, which lets the order branch of onClick proceed, then
                            // copies its fields into the detail views.
                            mCabCost = CabUsageOutline.create(
                                    json.optJSONObject("rccarusageoutline"));
                            json.optJSONArray("coupons");

                            mtextPlate.setText(mCabCost.getLicenceplatenum());
                            mtextRcorder.setText(mCabCost.getRcorderid());
                            // Pick-up and return times are passed to Date(long), so they are read
                            // as epoch milliseconds and shown in local time with the pattern
                            // above.
                            mtextGetCar.setText(formater.format(new Date(mCabCost.getPickcartime())));
                            mtextReturnCar.setText(formater.format(new Date(mCabCost.getReturncartime())));
                            mtextTotaltime.setText(Utils.getUsageTime(mCabCost.getUsecartime()));
                            // Amounts are rounded to two decimals. For example, a price of 12.5
                            // shows as "12.50元/小时" and a total of 30 as "30.00元".
                            mtextPrice.setText(String.format("%.2f元/小时", mCabCost.getPriceperhour()));
                            mtextPay.setText(String.format("%.2f元", mCabCost.getPaymoney()));
                            break;
                        default:
                            Toast.makeText(PayActivity.this, errorInfo, Toast.LENGTH_LONG).show();
                            break;
                    }
                }

            });
        }
    }

    /**
     * Shows or hides the detail rows for the mode. Order mode shows all seven title/value pairs
     * and hides the right button. Deposit mode keeps only the pay row and labels the right button
     * as a skip, which onClick handles by closing the screen.
     */
    private void initView()
    {
        // Unknown mode closes the screen at once and leaves the views as laid out.
        if(mintentType == INTENT_TYPE_UNKNOWN){
            finish();
        }
        else if(mintentType == INTENT_TYPE_BUSSINESS){
            mTitleText.setText(R.string.pay_title);
            btnRight.setVisibility(View.INVISIBLE);

            mtextPlateTitle.setText(R.string.car_lisence);
            mtextRcorderTitle.setText(R.string.order_id);

            mtextGetcarTitle.setText(R.string.get_car_time);

            mtextReturncarTitle.setText(R.string.return_car_time);
            mtextTotaltimeTitle.setText(R.string.total_time);
            mtextPriceTitle.setText(R.string.car_rent_price);
            mtextPayTitle.setText(R.string.pay_money);

            mtextPlateTitle.setVisibility(View.VISIBLE);
            mtextRcorderTitle.setVisibility(View.VISIBLE);
            mtextGetcarTitle.setVisibility(View.VISIBLE);
            mtextReturncarTitle.setVisibility(View.VISIBLE);
            mtextTotaltimeTitle.setVisibility(View.VISIBLE);
            mtextPriceTitle.setVisibility(View.VISIBLE);
            mtextPayTitle.setVisibility(View.VISIBLE);

            mtextPlate.setVisibility(View.VISIBLE);
            mtextRcorder.setVisibility(View.VISIBLE);
            mtextGetCar.setVisibility(View.VISIBLE);
            mtextReturnCar.setVisibility(View.VISIBLE);
            mtextTotaltime.setVisibility(View.VISIBLE);
            mtextPrice.setVisibility(View.VISIBLE);
            mtextPay.setVisibility(View.VISIBLE);
        }
        else if(mintentType == INTENT_TYPE_DEPOSITE){
            mTitleText.setText(R.string.pay_deposit);
            btnRight.setVisibility(View.VISIBLE);
            btnRight.setText(R.string.skip);

            mtextPlateTitle.setVisibility(View.GONE);
            mtextRcorderTitle.setVisibility(View.GONE);
            mtextGetcarTitle.setVisibility(View.GONE);
            mtextReturncarTitle.setVisibility(View.GONE);
            mtextTotaltimeTitle.setVisibility(View.GONE);
            mtextPriceTitle.setVisibility(View.GONE);
            mtextPayTitle.setVisibility(View.VISIBLE);

            mtextPlate.setVisibility(View.GONE);
            mtextRcorder.setVisibility(View.GONE);
            mtextGetCar.setVisibility(View.GONE);
            mtextReturnCar.setVisibility(View.GONE);
            mtextTotaltime.setVisibility(View.GONE);
            mtextPrice.setVisibility(View.GONE);
            mtextPay.setVisibility(View.VISIBLE);

            mtextPayTitle.setText(R.string.need_pay_deposit);
        }
    }

    /**
     * Maps each name in the pay_type_image array to a drawable id by looking up "package:name"
     * through Utils.getResourceId. The adapter pairs icons with labels by index, so this array's
     * order must match pay_types.
     */
    private int[] getResourceArray()
    {
        String[] resourceName = getResources()
                .getStringArray(R.array.pay_type_image);
        int[] resources = new int[resourceName.length];
        String pkname = getPackageName();

        for (int i = 0; i < resourceName.length; i++)
        {
            // An empty name gives 0 instead of a lookup, so a pay type can have no icon.
            if (resourceName[i].length() == 0)
            {
                resources[i] = 0;
            } else
            {
                resources[i] = Utils.getResourceId(this, pkname + ":" + resourceName[i], null, null);
            }
        }
        return resources;
    }

    /**
     * The back and right buttons both just finish. The pay button sends the payment request for
     * the current mode with the selected pay type.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_right:
                finish();
                break;
            case R.id.btn_pay_confirm:
                if(mintentType == INTENT_TYPE_DEPOSITE){
                    String usrid = "";
                    String token = "";
                    User user = SystemRuntime.getInstance.getAccountManager()
                            .getUser();
                    if (user != null){
                        usrid = user.getUserId();
                        token = user.getToken();
                    }
                    showProgressDialog();
                    mBaseResponse.setProgressDialog(progressDialog);
                    // Index 0 is checked before index 1, so if both were true, type 0 would be
                    // sent. If neither is selected, no request is sent.
                    if(mPayTypeState.get(0)){
                        mAccountNetwork.payDesposite(usrid, token, 0, mBaseResponse);
                    }
                    else if(mPayTypeState.get(1)){
                        mAccountNetwork.payDesposite(usrid,token, 1, mBaseResponse);
                    }
                }
                else if(mintentType == INTENT_TYPE_BUSSINESS){
                    // Without a loaded preview there is no order id to pay, so the click ends with
                    // an error toast.
                    if(mCabCost == null){
                        Toast.makeText(PayActivity.this, "系统错误。", Toast.LENGTH_LONG).show();
                        return;
                    }
                    String usrid = "";
                    String token = "";
                    User user = SystemRuntime.getInstance.getAccountManager()
                            .getUser();
                    if (user != null){
                        usrid = user.getUserId();
                        token = user.getToken();
                    }
                    // Coupons are passed as null, so no coupon is sent with the order payment.
                    if(mPayTypeState.get(0)){
                        pay(usrid, token, mCabCost.getRcorderid(), null, 0);
                    }
                    else if(mPayTypeState.get(1)){
                        pay(usrid,token, mCabCost.getRcorderid(), null, 1);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows a fresh progress dialog, hands it to mBaseResponse and sends the order payment. The
     * reply comes back through handleResponse.
     */
    private void pay(String usrid, String token, String rcorderid, List<String> coupons, int type){
        showProgressDialog();
        mBaseResponse.setProgressDialog(progressDialog);
        mOrderCarNetwork.pay(usrid, token, rcorderid, coupons, type, mBaseResponse);
    }

    /**
     * Called on the main thread when an event tagged "pay_success_wx" is posted. The string
     * payload is ignored and result polling starts.
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "pay_success_wx")
    public void getWeixinInfo(final String str){
        afterPay();
    }

    /**
     * Dispatches replies from mBaseResponse by the request serial mothedSN. Two serials carry a
     * payment body and start the SDK for the selected pay type; the third shows the deposit
     * amount.
     */
    @Override
    public void handleResponse(int mothedSN, String payload, JSONObject json,
                               JSONObject... jsonAttach) {
        if (mothedSN == 131849) {
            JSONObject body = json.optJSONObject("body");
            mPayInfo = new PayInfo();
            mPayInfo.type = body.optString("type");
            mPayInfo.orderid = body.optString("orderid");
            // The selection is read again here, so changing the pay type between the click and the
            // reply changes which SDK is used.
            if (mPayTypeState.get(1)) {
                mPayInfo.nonceStr = body.optString("nonceStr");
                mPayInfo.pack = body.optString("pack");
                mPayInfo.partnerId = body.optString("partnerId");
                mPayInfo.prepayId = body.optString("prepayId");
                mPayInfo.sign = body.optString("sign");
                mPayInfo.timeStamp = body.optString("timeStamp");
                mPayInfo.appId = body.optString("appId");
                wxPayReq.appId = mPayInfo.appId;
                wxPayReq.partnerId = mPayInfo.partnerId;
                wxPayReq.prepayId = mPayInfo.prepayId;
                wxPayReq.packageValue = mPayInfo.pack;
                wxPayReq.nonceStr = mPayInfo.nonceStr;
                wxPayReq.timeStamp = mPayInfo.timeStamp;
                wxPayReq.sign = mPayInfo.sign;

                // Copies the server's signed fields unchanged into the PayReq and hands it to the
                // WeChat SDK. Completion is expected later as a "pay_success_wx" event.
                wxMsgApi.sendReq(wxPayReq);
            } else if (mPayTypeState.get(0)) {
                // optString gives "" for a missing key, so an absent URL is skipped and no Alipay
                // flow starts. This activity is passed as the INotifyData callback, and its
                // notifyView starts polling.
                mPayInfo.alipayurl =body.optString("alipayurl");
                if(mPayInfo.alipayurl != null && !mPayInfo.alipayurl.isEmpty()){
                    PayUtils.getInstance.pay(PayActivity.this, mPayInfo.alipayurl, this);
                }
            }
        } else if(mothedSN == 132106){
            JSONObject body = json.optJSONObject("body");
            // The deposit amount is shown with two decimals, for example 99 as "99.00元". A missing
            // key makes optDouble return NaN.
            double deposite = body.optDouble("rechagdeposite");
            mtextPay.setText(String.format("%.2f元", deposite));
        } else if(mothedSN == 132108){
            JSONObject body = json.optJSONObject("body");
            // Same parsing and SDK dispatch as the 131849 branch, for another request serial.
            mPayInfo = new PayInfo();
            mPayInfo.type = body.optString("type");
            mPayInfo.orderid = body.optString("orderid");
            if (mPayTypeState.get(1)) {
                mPayInfo.nonceStr = body.optString("nonceStr");
                mPayInfo.pack = body.optString("pack");
                mPayInfo.partnerId = body.optString("partnerId");
                mPayInfo.prepayId = body.optString("prepayId");
                mPayInfo.sign = body.optString("sign");
                mPayInfo.timeStamp = body.optString("timeStamp");
                mPayInfo.appId = body.optString("appId");
                wxPayReq.appId = mPayInfo.appId;
                wxPayReq.partnerId = mPayInfo.partnerId;
                wxPayReq.prepayId = mPayInfo.prepayId;
                wxPayReq.packageValue = mPayInfo.pack;
                wxPayReq.nonceStr = mPayInfo.nonceStr;
                wxPayReq.timeStamp = mPayInfo.timeStamp;
                wxPayReq.sign = mPayInfo.sign;

                wxMsgApi.sendReq(wxPayReq);
            } else if (mPayTypeState.get(0)) {
                mPayInfo.alipayurl =body.optString("alipayurl");
                if(mPayInfo.alipayurl != null && !mPayInfo.alipayurl.isEmpty()){
                    PayUtils.getInstance.pay(PayActivity.this, mPayInfo.alipayurl, this);
                }
            }
        }
    }

    /**
     * Unregisters from EventBus, pairing the register call in onCreate.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 显示进度条
     */
    private void showProgressDialog()
    {
        // A new dialog is built on each call and stored in progressDialog, replacing the reference
        // to any earlier one. It can be dismissed by touching outside.
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.wait_a_moment));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(true);
        this.progressDialog = dialog;
        progressDialog.show();
    }

    /**
     * INotifyData callback; starts result polling the same way the WeChat event does.
     */
    @Override
    public void notifyView() {
        afterPay();
    }

    /**
     * Polls the server for the result of mPayInfo.orderid. On a confirmed result it shows a toast,
     * posts "bussiness_pay_success" in order mode, and finishes. Otherwise it retries every 2000
     * ms with the same handler. With the cap of 10, at most ten queries are made, with about 18
     * seconds of delays between them.
     */
    private void afterPay(){
        mtryQueryCount = 0;
        JsonHttpResponseHandler o = new JsonHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  JSONObject response) {
                JSONObject headerObj = response.optJSONObject("header");
                int errorCode = headerObj.optInt("code");
                headerObj.optString("info");
                // Here 255 in the low byte means the payment is confirmed; any other code counts
                // as not yet paid.
                switch (errorCode & 0xFF) {
                    case 255:
                        if(mintentType == INTENT_TYPE_DEPOSITE){
                            Toast.makeText(PayActivity.this, "缴纳押金成功！", Toast.LENGTH_LONG).show();
                        }
                        else if(mintentType == INTENT_TYPE_BUSSINESS){
                            Toast.makeText(PayActivity.this, "支付账单成功！", Toast.LENGTH_LONG).show();
                            // The success event is posted 100 ms later on this looper, after
                            // finish() below has already been called.
                            Handler handler = new Handler(Looper.myLooper());
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    EventBus.getDefault().post("", "bussiness_pay_success");
                                }
                            }, 100);
                        }
                        finish();
                        break;
                    default:
                        // payment not confirmed yet: query again after a short delay
                        mtryQueryCount++;
                        // For example, the tenth unconfirmed reply raises the count to 10 and
                        // stops polling without any message to the user.
                        if(mtryQueryCount < 10) {
                            // The same handler object is reused for the retry, so the count keeps
                            // growing across queries.
                            final ResponseHandlerInterface handler = this;
                            Handler h = new Handler(Looper.myLooper());
                            h.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    SystemRuntime.getInstance.getBussinessManager().
                                            queryPayResult(mPayInfo.orderid, handler);
                                }
                            }, 2000);
                        }
                        break;
                }
            }

            // A network failure shows a toast and schedules no further query, so polling ends.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  Throwable throwable, JSONObject errorResponse) {
                Toast.makeText(PayActivity.this, R.string.msg_network_error,
                        Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFinish() {

            }
        };

        // Sends the first query at once; later ones come from the retry branch.
        SystemRuntime.getInstance.getBussinessManager().
                queryPayResult(mPayInfo.orderid, o);
    }
}
