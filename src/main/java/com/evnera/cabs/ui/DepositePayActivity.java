/*
 * Runs the deposit screen: it loads the user's current deposit amount, lets the user pick a pay
 * type, and starts either a WeChat or an Alipay payment from the order the server returns.
 * requestDepositeInfo and submitPayment both send through DepositeResponseHandler. That handler
 * routes each reply by the method serial packed into its header code, so deposit replies go to
 * handleDepositeResponse and payment replies to handlePaymentResponse. Alipay outcomes come back
 * through notifyView, and WeChat outcomes come back as pay_success_wx bus events to getWeixinInfo.
 * Both paths reset queryCount and ask the server for the order result through queryOrderStatus,
 * which needs the payOrder built by a successful payment reply.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.os.Bundle;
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
import com.evnera.cabs.data.User;
import com.evnera.cabs.data.PayInfo;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.listener.PayNotifyListener;
import com.evnera.cabs.ui.adapter.PayTypeAdapter;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class DepositePayActivity extends BaseActivity implements View.OnClickListener, PayNotifyListener {
    private ListView payTypeList;
    /**
     * Drawable ids in the same index order as payTypeNames; an entry is 0 where the configured
     * image name was empty.
     */
    private int[] payTypeImages;
    String[] payTypeNames;
    /**
     * Maps each pay-type row index to whether it is selected. The payment code reads key 0 as
     * Alipay and key 1 as WeChat, so both keys must be present before submitPayment or
     * handlePaymentResponse runs.
     */
    HashMap<Integer, Boolean> payTypeChecked;

    private Button confirmButton;
    private ImageButton backButton;
    private TextView depositeText;

    /**
     * Set only when a payment reply succeeds; queryOrderStatus reads its orderid, so no order
     * query can run before that.
     */
    private PayInfo payOrder;
    PayTypeAdapter payTypeAdapter;

    IWXAPI wxApi;
    /**
     * A single request object reused for every WeChat payment; handlePaymentResponse overwrites
     * all seven fields from the server body before sending it.
     */
    PayReq payReq;

    /**
     * Counts order-status queries since a pay result last reset it to 0; queryOrderStatus
     * increments it before each query, so the first query after a reset runs with the value 1.
     */
    int queryCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposite);
        // Registration lets getWeixinInfo receive pay_success_wx events; onDestroy undoes it.
        EventBus.getDefault().register(this);

        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);

        TextView titleTxt = (TextView) findViewById(R.id.title_value_text);
        titleTxt.setText(R.string.pay_deposit);

        depositeText = (TextView) findViewById(R.id.deposit_value_txt);

        payTypeImages = loadPayTypeImages();
        payTypeNames = getResources().getStringArray(R.array.pay_types);

        payTypeChecked = new HashMap<>();

        // Starts with only the first entry selected, so submitting an untouched screen sends
        // paytype 0.
        for (int i = 0; i < payTypeNames.length; i++) {
            if (i == 0) {
                payTypeChecked.put(i, true);
            } else {
                payTypeChecked.put(i, false);
            }
        }


        payTypeList = (ListView) findViewById(R.id.pay_type_list);

        payTypeAdapter =
                new PayTypeAdapter(this, payTypeNames, payTypeImages, payTypeChecked);

        payTypeList.setAdapter(payTypeAdapter);
        payTypeList.setOnItemClickListener(new PayTypeClickListener(this));

        confirmButton = (Button) findViewById(R.id.btn_pay_confirm);
        confirmButton.setOnClickListener(this);

        payReq = new PayReq();
        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(),
                "YOUR_WX_APP_ID");
        // Fetches the deposit amount as soon as the screen is built; the reply fills depositeText.
        requestDepositeInfo();
    }

    /**
     * 显示注意事项,弹框提示，由于只显示，弹框触发事件直接监听
     */
    final void showNoticeDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("注意\n1.您即将选择微信支付进行支付;\n"
                + "2.如果您选择通过微信进行退款，一般会比普通流程延长15个工作日;");
        // Continue is handled by ConfirmPayListener and cancel by CancelNoticeListener, each given
        // this activity.
        builder.setPositiveButton("继续", new ConfirmPayListener(this))
                .setNegativeButton(
                        "取消",
                        new CancelNoticeListener(this));
        builder.create().show();
    }

    @Override
    public void onClick(View v) {
        // Only the back button and the confirm button register this listener; any other id is
        // ignored.
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_pay_confirm:
                submitPayment();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the bus from delivering pay_success_wx events to a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Resolves each name in the pay_type_image array as "package:name" through
     * Utils.getResourceId, keeping the array's order so row i of the list gets images[i].
     */
    private int[] loadPayTypeImages() {
        String[] imageIds = getResources().getStringArray(R.array.pay_type_image);
        int[] images = new int[imageIds.length];
        String packageName = this.getPackageName();
        for (int i = 0; i < imageIds.length; i++) {
            // An empty name gives id 0 for that row instead of a resource lookup.
            if (imageIds[i].length() == 0) {
                images[i] = 0;
                continue;
            }
            images[i] = Utils.getResourceId(this, packageName
                    + ":" + imageIds[i], null, null);
        }
        return images;
    }

    /**
     * Both this method and submitPayment use a DepositeResponseHandler. The handler tells the two
     * replies apart by the method serial in the response header, not by which method sent the
     * request.
     */
    public void requestDepositeInfo() {
        BaseNetwork apiRequest = new BaseNetwork(this,
                Constants.CABS_SERVER_URL, "rcuser", "getDepositeInfo");

        RequestParams params = new RequestParams();
        appendUserParams(params);
        showProgressDialog();
        apiRequest
                .atomicGet(params, new DepositeResponseHandler());
    }

    public void submitPayment() {
        BaseNetwork apiRequest = new BaseNetwork(this,
                Constants.CABS_SERVER_URL, "rcuser", "payDesposite");

        RequestParams params = new RequestParams();
        appendUserParams(params);
        // Index 0 is sent as paytype 0 and index 1 as paytype 1. If neither is selected, the
        // request goes out with no paytype.
        if (payTypeChecked.get(0)) {
            params.add("paytype", "0");
        } else if (payTypeChecked.get(1)) {
            params.add("paytype", "1");
        }

        // The dialog stays up until the handler's onFinish, which follows both success and
        // failure.
        showProgressDialog();
        apiRequest
                .atomicGet(params, new DepositeResponseHandler());
    }

    /**
     * With no cached user, the request is sent without userid or token.
     */
    public void appendUserParams(RequestParams params) {
        User account =
                SystemRuntime.getInstance.getAccountManager().getUser();
        if (account != null) {
            params.add("userid", account.getUserId());
            params.add("token", account.getToken());
        }
    }

    /**
     * An account-invalid code opens the other-login dialog. Success prints the deposit with two
     * decimals, so 150.5 becomes "150.50". Any other code shows the server's info, with the
     * numeric code prefixed when DEBUG is on.
     */
    public void handleDepositeResponse(int code, String info, JSONObject response) {
        switch (code) {
            case BaseResponse.ACCOUNT_INVALID:
                showOtherLoginDialog();
                break;
            case BaseResponse.SUCCESS:
                JSONObject bodyObj =
                        response.optJSONObject("body");
                // optDouble returns NaN when the field is absent, and String.format then prints
                // "NaN".
                double deposite = bodyObj.optDouble("rechagdeposite");
                depositeText.setText(String.format("%.2f", deposite));
                break;
            default:
                if (Constants.DEBUG) {
                    showMessage("错误码：" + code + "," + info);
                } else {
                    Toast.makeText(this, info, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * On success this method builds payOrder from the reply body and starts the channel selected
     * in payTypeChecked. WeChat (index 1) is tested first, so it wins if both flags are set.
     * Alipay (index 0) starts only when alipayurl is non-empty; otherwise nothing is launched.
     * Other codes are handled as in handleDepositeResponse.
     */
    public void handlePaymentResponse(int code, String info, JSONObject response) {
        switch (code) {
            case BaseResponse.ACCOUNT_INVALID:
                showOtherLoginDialog();
                break;
            case BaseResponse.SUCCESS:
                JSONObject bodyObj =
                        response.optJSONObject("body");
                payOrder = new PayInfo();
                payOrder.type = bodyObj.optString("type");
                payOrder.orderid = bodyObj.optString("orderid");

                if (payTypeChecked.get(1)) {
                    //weixin
                    payOrder.nonceStr = bodyObj.optString("nonceStr");
                    payOrder.pack = bodyObj.optString("pack");
                    payOrder.partnerId = bodyObj.optString("partnerId");
                    payOrder.prepayId = bodyObj.optString("prepayId");
                    payOrder.sign = bodyObj.optString("sign");
                    payOrder.timeStamp = bodyObj.optString("timeStamp");
                    payOrder.appId = bodyObj.optString("appId");

                    // The signed order fields from the server are passed into PayReq unchanged.
                    payReq.appId = payOrder.appId;
                    payReq.partnerId = payOrder.partnerId;
                    payReq.prepayId = payOrder.prepayId;
                    payReq.packageValue = payOrder.pack;
                    payReq.nonceStr = payOrder.nonceStr;
                    payReq.timeStamp = payOrder.timeStamp;
                    payReq.sign = payOrder.sign;
                    // Returns before opening WeChat when it is not installed; the handler's
                    // onFinish still hides the progress dialog afterwards.
                    if (!wxApi.isWXAppInstalled()) {
                        showMessage("请安装微信App后，重试");
                        return;
                    }
                    // WeChat must open and must report an API level of at least
                    // PAY_SUPPORTED_SDK_INT. When sendReq accepts the request, nothing more
                    // happens here, and the outcome is handled by getWeixinInfo.
                    if (wxApi.openWXApp() && wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                        if (!wxApi.sendReq(payReq)) {
                            hideProgressDialog();
                        }
                    } else {
                        hideProgressDialog();
                        showMessage("请打开微信或开通微信支付后，重试");
                    }
                } else if (payTypeChecked.get(0)) {
                    //alipay
                    payOrder.alipayurl = bodyObj.optString("alipayurl");
                    if (payOrder.alipayurl != null && !payOrder.alipayurl.isEmpty()) {
                        // This activity is passed as the PayNotifyListener, so the Alipay outcome
                        // arrives through notifyView.
                        PayUtils.getInstance.pay(this, payOrder.alipayurl, this);
                    }
                }

                break;
            default:
                if (Constants.DEBUG) {
                    showMessage("错误码：" + code + "," + info);
                } else {
                    Toast.makeText(this, info, Toast.LENGTH_LONG).show();
                }
                break;
        }
    }


    /**
     * @param statusAli:支付宝支付回来的状态码，成功时应进行交易状态查询来确定是否支付
     */
    @Override
    public void notifyView(int statusAli) {
        // Status 1 and status 2 both start a fresh round of order queries from a count of 0.
        // Statuses -1, 0, -2, -3 and -4 each hide the progress dialog and show a one-button dialog
        // with its own listener. Any other value is ignored.
        if (statusAli == 1) {
            // 查询订单状态来确定支付结果
            queryCount = 0;
            queryOrderStatus();
        } else if (statusAli == 2) {
            queryCount = 0;
            queryOrderStatus();
        } else if (statusAli == -1) {
            // 支付失败
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("支付失败");
            builder.setPositiveButton("确认",
                    new PayFailDialogListener(this)).create().show();
        } else if (statusAli == 0) {
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您已取消支付");
            builder.setPositiveButton("确认",
                    new PayCancelDialogListener(this)).create().show();
        } else if (statusAli == -2) {
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("支付宝发生网络链接错误，请稍候再支付");
            builder.setPositiveButton("确认",
                    new NetworkErrorPayListener(this)).create().show();
        } else if (statusAli == -3) {
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您已支付了，不要再支付");
            builder.setPositiveButton("确认",
                    new AlreadyPaidDialogListener(this)).create().show();
        } else if (statusAli == -4) {
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("支付宝发生未知错误");
            builder.setPositiveButton("确认",
                    new UnknownPayErrorListener(this)).create().show();
        }
    }

    /***
     * 微信支付结果的状态码
     *
     */
    @Subscriber(mode = ThreadMode.MAIN, tag = "pay_success_wx")
    public void getWeixinInfo(Integer status) {
        // Status 1 resets the count and queries the server for the order result. Status 0 shows a
        // cancel dialog and -1 a failure dialog, both after hiding the progress dialog. Other
        // values do nothing. Delivery on the main thread is what allows the dialogs to be shown
        // here.
        if (status == 1) {
            queryCount = 0;
            queryOrderStatus();
        } else if (status == 0) {
            // 取消支付
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("您已取消支付");
            builder.setPositiveButton("确认",
                    new WeixinCancelDialogListener(this)).create().show();
        } else if (status == -1) {
            this.hideProgressDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("提示");
            builder.setMessage("支付失败");
            builder.setPositiveButton("确认",
                    new WeixinFailDialogListener(this)).create().show();
        }
    }

    final void queryOrderStatus() {
        // Incremented before the call, so OrderStatusCallback, which is given this activity, sees
        // how many queries have been made in this round.
        queryCount++;
        SystemRuntime.getInstance.getBussinessManager()
                .queryPayResult(payOrder.orderid, new OrderStatusCallback(this));
    }


    /**
     * Shared by both requests; it reads the common header and routes the reply body to the
     * matching handle method.
     */
    class DepositeResponseHandler extends JsonHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
            JSONObject header = response
                    .optJSONObject("header");
            int headerCode = header
                    .optInt("code");
            String info = header
                    .optString("info");
            // The header code packs two values: the low 8 bits hold the return code and the next
            // 24 bits hold a method serial. For example, 0x00ABCD01 gives returnCode 0x01 and
            // methodSN 0x00ABCD.
            int returnCode = headerCode & 0xff;
            // A reply whose serial matches neither branch below is dropped; only onFinish acts on
            // it.
            int methodSN = (headerCode >> 8) & 0xffffff;
            //这里只有两个请求，因此在判断里直接写,如果请求达到3个以上，请用switch
            if (methodSN == 132106) {
                handleDepositeResponse(returnCode, info, response);
            } else if (methodSN == 132108) {
                handlePaymentResponse(returnCode, info, response);
            }

        }

        @Override
        public void onFailure(int statusCode, Header[] headers,
                              Throwable throwable, JSONObject errorResponse) {
            // A network or HTTP failure only shows a toast; the request is not retried.
            Toast.makeText(DepositePayActivity.this,
                    R.string.msg_network_error,
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onFinish() {
            // Runs after onSuccess or onFailure, so the progress dialog shown by either request
            // method is hidden here.
            DepositePayActivity.this.hideProgressDialog();
        }
    }


}
