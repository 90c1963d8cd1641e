/*
 * Collects a refund application. It shows the name, mobile number, ID number and refund amount
 * passed in the launching Intent, and offers a bank list, an account field and a reason field. The
 * result is RESULT_CANCELED unless set otherwise, so backing out reports a cancel to the caller.
 * Submission goes through submitRefund to the "applyRefund" endpoint, with addAccountParams
 * supplying the login fields.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.listener.ViewClickListener;
import com.loopj.android.http.RequestParams;

import java.text.DecimalFormat;

public class BackfeedInfoActivity extends BaseActivity {

    /**
     * Handles the back and commit buttons, which initViews wires to it.
     */
    private ViewClickListener clickListener = new BackfeedClickListener(this);
    private DecimalFormat decimalFormat;

    /**
     * Shown in this order in bankSpinner, so a selected position maps to the name at the same
     * index.
     */
    static final String[] bankNames = {
            "招商银行", "中国工商银行", "中国建设银行", "中国农业银行",
            "交通银行", "中国银行", "中信银行", "兴业银行", "浦发银行",
            "中国光大银行", "中国民生银行", "中国邮政"
    };

    private ImageButton backBtn;

    /**
     * Labels keep the default color; only the values are tinted dark gray.
     */
    private TextView baseInfoText;      //姓名，手机号，身份证
    private TextView refundInfoText;

    Spinner bankSpinner;
    EditText accountEdit;
    TextView becauseTitleText;
    EditText reasonEdit;
    private Button commitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backfeed_info);
        decimalFormat = new DecimalFormat("#.##");
        initViews();
        // Set before the data loads so that leaving the screen reports a cancel; a success result
        // has to be set explicitly.
        setResult(RESULT_CANCELED);

        loadIntentData();
    }

    private void loadIntentData() {
        Intent intent = getIntent();
        String realName = intent.getStringExtra("realname");
        String mobile   = intent.getStringExtra("mobile");
        // A missing extra gives 0, which shows as "0元".
        Double deposit  = intent.getDoubleExtra("deposit", 0d);
        String licenceNo = intent.getStringExtra("licenceno");

        showBaseInfo(realName, mobile, licenceNo);
        showRefundInfo(deposit, realName);

    }

    private void initViews() {
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        backBtn.setOnClickListener(clickListener);
        ((TextView)findViewById(R.id.title_value_text)).setText("退款申请");

        baseInfoText = (TextView) findViewById(R.id.base_info_text);
        refundInfoText = (TextView) findViewById(R.id.refund_info_text);

        bankSpinner = (Spinner)findViewById(R.id.spinner_bank);
        ArrayAdapter<String> bankAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, bankNames);
        bankSpinner.setAdapter(bankAdapter);
        accountEdit = (EditText)findViewById(R.id.accout_bank);
        becauseTitleText = (TextView) findViewById(R.id.because_title);
        reasonEdit = (EditText)findViewById(R.id.return_because_et);
        // ReasonTextWatcher follows edits to the reason field as the user types.
        reasonEdit.addTextChangedListener(new ReasonTextWatcher(this));

        commitButton = (Button) findViewById(R.id.btn_commit);
        commitButton.setOnClickListener(clickListener);
    }


    /**
     * Records each value's start and end offsets while appending, so the color spans cover only
     * the values. The name label is 12 characters, so a 3-character name spans offsets 12 to 15. A
     * null extra is appended as the text "null".
     */
    private void showBaseInfo(String realName, String mobile, String licenceNo) {
        StringBuffer baseInfo = new StringBuffer("姓        名  ");
        int s1 = baseInfo.length();
        baseInfo.append(realName);
        int e1 = baseInfo.length();
        baseInfo.append("\n手  机  号  ");
        int s2 = baseInfo.length();
        baseInfo.append(mobile);
        int e2 = baseInfo.length();
        baseInfo.append("\n身份证号  ");
        int s3 = baseInfo.length();
        baseInfo.append(licenceNo);

        SpannableString span = new SpannableString(baseInfo.toString());
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), s1, e1, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), s2, e2, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        // The last span runs to the end of the buffer, since nothing follows the ID number.
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), s3, baseInfo.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        baseInfoText.setText(span);
    }

    /**
     * Uses the same span technique: a fee of 150.5 gives "150.5元", tinted from offset 6 (the
     * length of "退款金额  ") through the "元".
     */
    private void showRefundInfo(double fee, String realName) {
        StringBuffer refundInfo = new StringBuffer("退款金额  ");
        int s1 = refundInfo.length();
        refundInfo.append(String.format("%1$s元", decimalFormat.format(fee)));
        int e1 = refundInfo.length();
        refundInfo.append("\n户主姓名  ");
        int s2 = refundInfo.length();
        refundInfo.append(realName);

        SpannableString span = new SpannableString(refundInfo.toString());
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), s1, e1, SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#3a3a3a")), s2, refundInfo.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        refundInfoText.setText(span);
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
     * Shows the progress dialog, then sends params to "applyRefund"; the reply goes to
     * SubmitCallback.
     */
    final void submitRefund(RequestParams params) {
        showProgressDialog();
        new BaseNetwork(this, Constants.CABS_SERVER_URL, "refund", "applyRefund")
                .atomicGet(params, new SubmitCallback(this));
    }

    /**
     * Has a single "好" button, handled by ErrorDialogListener.
     */
    void showAlertDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage(msg);
        builder.setPositiveButton("好", new ErrorDialogListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
