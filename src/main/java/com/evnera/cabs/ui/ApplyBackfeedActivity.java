/*
 * Shows the driver's deposit and refund state and drives refund actions from it. Data arrives
 * three ways: the "queryUserRefundInfo" request sent in onCreate, a new query after a successful
 * apply or an EventBus "jpush_refund_change" event, and the result of a screen opened with request
 * code 1. Each way parses JSON into UserInfo or RefundApplyInfo, then calls showFee and
 * updateButtons. These switch the screen between a deposit view (type 1) and a refund view (type
 * 2). refundId and userInfo are shared state: refundId holds the shown refund record's "arid" and
 * is reset to "" whenever the deposit view is shown.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.listener.ViewClickListener;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

/**
 * Description : 申请退款
 */
public class ApplyBackfeedActivity extends BaseActivity {

    /**
     * Receives clicks from the back, pay and apply buttons, which initViews wires to it.
     */
    private ViewClickListener clickListener = new ApplyBackfeedClickListener(this);
    /**
     * Pattern "#.##" prints at most two decimals and drops trailing zeros, so 200.0 shows as "200"
     * and 12.346 as "12.35".
     */
    private DecimalFormat decimalFormat;

    private ImageButton backBtn;
    private TextView feeText;
    private Button payButton;
    private LinearLayout container;
    private Button applyButton;

    /**
     * Set only by a successful query in handleQueryResponse and stays null until then.
     */
    UserInfo userInfo;
    /**
     * Empty means no refund record is being shown; it is filled from "arid" whenever a refund
     * record is parsed.
     */
    String refundId = "";


    /**
     * The yes and no buttons go to ConfirmDialogListener and CancelDialogListener; this method
     * only shows the dialog.
     */
    void showConfirmDialog(String message) {
        new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
                .setPositiveButton("是", new ConfirmDialogListener(this))
                .setNegativeButton("否", new CancelDialogListener(this)).create().show();
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_backfeed);
        decimalFormat = new DecimalFormat("#.##");

        initViews();


        // The first query carries the account's userid and token; fee and buttons stay unset until
        // its response is handled.
        RequestParams params = new RequestParams();
        addAccountParams(params);
        sendRefundRequest(params, "queryUserRefundInfo");

        // Paired with unregister in onDestroy; without this, receiveRefundInfo never fires.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and non-null data is handled; other codes and
        // cancelled results leave the screen unchanged.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK && data != null) {
                // Expected to be a JSON string whose "refundApply" object is the new refund
                // record.
                String content = data.getStringExtra("refund_content");
                if (!TextUtils.isEmpty(content)) {
                    try {
                        JSONObject json = new JSONObject(content);
                        JSONObject refundInfoJson = json.optJSONObject("refundApply");
                        RefundApplyInfo refund = parseRefundInfo(refundInfoJson);
                        // Refund view: the refund fee is shown and the pay label gets 0, while
                        // updateButtons type 2 hides the pay button.
                        showFee(refund.fee, 0);
                        updateButtons(refund.status, 2);
                        refundId = refund.refundId;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Runs after the try block, so the stored user's deposit status becomes 3 even
                    // when the JSON fails to parse; it is skipped only when content is empty.
                    User account = SystemRuntime.getInstance.getAccountManager().getUser();
                    if (account != null) {
                        account.setDepoststatus(3);
                        SystemRuntime.getInstance.getAccountManager().setUser(account);
                    }
                }
            }
        }
    }

    private void initViews() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.title_value_text)).setText("保证金");

        feeText = (TextView) findViewById(R.id.fee);
        payButton = (Button) findViewById(R.id.btn_pay_soon);
        payButton.setOnClickListener(clickListener);

        container = (LinearLayout) findViewById(R.id.apply_backfeed_container);

        applyButton = (Button)findViewById(R.id.btn_apply_backfeed);
        applyButton.setOnClickListener(clickListener);
    }

    /**
     * 显示保证金
     * @param fee 保证金
     * @param rechargeDeposit 待缴纳保证金
     */
    private void showFee(double fee, double rechargeDeposit) {
        feeText.setText(String.format("%1$s", decimalFormat.format(fee)));
        payButton.setText(String.format("补缴费用（￥%1$s）", decimalFormat.format(rechargeDeposit)));
    }

    /**
     * Type 1 shows the deposit state: status 1 shows the pay button, status 2 hides it, and both
     * show the container and an enabled "申请退款". Any other type shows a refund record: statuses 0
     * and 1 keep the apply button enabled as "取消退款" or "已受理", and statuses 2 and 3 disable it.
     * Unlisted statuses leave every view as it was. The type-1 branch never sets the apply
     * button's visibility and the other branch never sets the container's, so callers must handle
     * those.
     */
    private void updateButtons(int status, int type) {
        if (type == 1) {
            switch (status) {
                case 1: //待缴纳
                    payButton.setVisibility(View.VISIBLE);
                    container.setVisibility(View.VISIBLE);
                    applyButton.setText("申请退款");
                    applyButton.setEnabled(true);
                    break;
                case 2: //已缴纳
                    payButton.setVisibility(View.GONE);
                    container.setVisibility(View.VISIBLE);
                    applyButton.setText("申请退款");
                    applyButton.setEnabled(true);
                    break;
                default:
                    break;
            }
        } else {
            switch (status) {
                case 0: //未受理
                    payButton.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText("取消退款");
                    applyButton.setEnabled(true);
                    break;
                case 1: //已受理
                    payButton.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText("已受理");
                    applyButton.setEnabled(true);
                    break;
                case 2: //已取消
                    payButton.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText("已取消");
                    applyButton.setEnabled(false);
                    break;
                case 3: //已结算
                    payButton.setVisibility(View.GONE);
                    applyButton.setVisibility(View.VISIBLE);
                    applyButton.setText("已结算");
                    applyButton.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Return code 1 carries a refund record in "body.refundApply"; if that object is absent, the
     * screen is left unchanged. Java forbids duplicate case labels, so BaseResponse.SUCCESS and
     * ACCOUNT_INVALID both differ from 1.
     */
    final void handleQueryResponse(int returnCode, String msg, JSONObject json) {
        switch (returnCode) {
            case 1: {
                JSONObject bodyJson = json.optJSONObject("body");
                JSONObject refundInfoJson = bodyJson.optJSONObject("refundApply");
                if (refundInfoJson != null) {
                    RefundApplyInfo refund = parseRefundInfo(refundInfoJson);
                    showFee(refund.fee, 0);
                    updateButtons(refund.status, 2);
                    refundId = refund.refundId;
                }
                break;
            }
            case BaseResponse.ACCOUNT_INVALID: //以外登录
                showOtherLoginDialog();
                break;
            // Success carries the deposit view: refundId is cleared, the deposit and top-up amount
            // are shown, and "refundable" sets the apply button's visibility. optInt gives 0 when
            // "refundable" is missing, which hides the button.
            case BaseResponse.SUCCESS: {
                JSONObject bodyJson = json.optJSONObject("body");
                int refundable = bodyJson.optInt("refundable");
                JSONObject userJson = bodyJson.optJSONObject("userinfo");
                refundId = "";
                userInfo = parseUserInfo(userJson);

                showFee(userInfo.deposit, userInfo.rechargeDeposit);
                updateButtons(userInfo.depositStatus, 1);

                if (refundable == 0) {
                    applyButton.setVisibility(View.GONE);
                } else {
                    applyButton.setVisibility(View.VISIBLE);
                }

                // The locally stored user is rewritten only when its deposit status differs from
                // the server's.
                User account = SystemRuntime.getInstance.getAccountManager().getUser();
                if (account != null) {
                    if (account.getDepoststatus() != userInfo.depositStatus) {
                        account.setDepoststatus(userInfo.depositStatus);
                        SystemRuntime.getInstance.getAccountManager().setUser(account);
                    }
                }
                break;
            }
            default:
                // Any other code just shows the server's message.
                showMessage(msg);
                break;
        }
    }

    /**
     * On success the refund state is queried again so the buttons follow the server's new record;
     * refundId stays empty until that query answers.
     */
    final void handleApplyResponse(int returnCode, String msg, JSONObject json) {
        switch (returnCode) {
            case BaseResponse.ACCOUNT_INVALID: //以外登录
                showOtherLoginDialog();
                break;
            case BaseResponse.SUCCESS: {
                showMessage(msg);
                refundId = "";
                RequestParams params = new RequestParams();
                addAccountParams(params);
                sendRefundRequest(params, "queryUserRefundInfo");
                break;
            }
            default:
                showMessage(msg);
                break;
        }
    }


    /**
     * The payload is ignored; any "jpush_refund_change" post on the bus triggers a fresh query on
     * the main thread.
     */
    @Subscriber(tag = "jpush_refund_change", mode = ThreadMode.MAIN)
    public void receiveRefundInfo(String info) {
        RequestParams params = new RequestParams();
        addAccountParams(params);
        sendRefundRequest(params, "queryUserRefundInfo");
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * apiName picks the endpoint under the "refund" module. The progress dialog is shown before
     * the request, and the reply goes to RefundQueryCallback.
     */
    void sendRefundRequest(RequestParams params, String apiName) {
        showProgressDialog();
        new BaseNetwork(this, Constants.CABS_SERVER_URL, "refund", apiName).atomicGet(params, new RefundQueryCallback(this));
    }

    /**
     * With no logged-in user, empty userid and token are still sent.
     */
    void addAccountParams(RequestParams params) {
        String userid = "";
        String token = "";
        User account = SystemRuntime.getInstance.getAccountManager().getUser();
        if (account != null) {
            userid = account.getUserId();
            token = account.getToken();
        }
        params.add("userid", userid);
        params.add("token", token);
    }


    /**
     * optString, optDouble and optInt return "", NaN and 0 for missing keys, so a missing
     * "depositstatus" reads as 0, a status that updateButtons type 1 ignores. Keys must match the
     * server's spelling exactly, for example "rechagdeposite".
     */
    private UserInfo parseUserInfo(JSONObject json) {
        UserInfo userInfo = new UserInfo();

        userInfo.realName = json.optString("realname");
        userInfo.mobile = json.optString("mobile");
        userInfo.licenceNo = json.optString("licenceno");
        userInfo.deposit = json.optDouble("deposit");
        userInfo.depositStatus = json.optInt("depositstatus");
        userInfo.rechargeDeposit = json.optDouble("rechagdeposite");

        return userInfo;
    }

    /**
     * A missing "arstatus" reads as 0 and is shown as "未受理"; the three time fields are longs and
     * read 0 when absent.
     */
    private RefundApplyInfo parseRefundInfo(JSONObject json) {
        RefundApplyInfo refund = new RefundApplyInfo();

        refund.refundId = json.optString("arid");
        refund.userId = json.optString("userid");
        refund.status = json.optInt("arstatus");
        refund.fee = json.optDouble("refundfee");
        refund.info = json.optString("arinfo");
        refund.bankName = json.optString("bankname");
        refund.cardNo = json.optString("cardno");

        refund.applyTime = json.optLong("applyTime");
        refund.handleTime = json.optLong("handleTime");
        refund.finishTime = json.optLong("finishTime");

        return refund;
    }

    /**
     * Deposit data taken from the query's "body.userinfo".
     */
    public static class UserInfo {
        public String realName;
        public String mobile;
        public String licenceNo;
        public double deposit;
        public int depositStatus;
        public double rechargeDeposit;
    }

    /**
     * One refund application as received under "refundApply".
     */
    public static class RefundApplyInfo {
        public String refundId;
        public String userId;
        public int status;      //0: 未受理，1：已受理，2：已取消， 3：已结算
        public double fee;
        public String info;
        public String bankName;
        public String cardNo;

        public long applyTime;
        public long handleTime;
        public long finishTime;
    }
}
