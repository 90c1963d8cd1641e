/*
 * Collects the input for either a password reset or a password change, checks it on screen, and
 * sends it through AccountNetwork. The changeType value from the launching intent picks the mode.
 * obtainView shows the matching fields, and onClick uses the same value to choose the checks and
 * the request. In reset mode the user first fetches an auth code through UtilsNetwork. Each
 * request gets a new progress dialog, and handleResponse reports success and closes the screen.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.GetAuthcodeResponse;
import com.evnera.cabs.http.asyn.UtilsNetwork;
import com.evnera.cabs.http.asyn.usermodule.AccountNetwork;
import com.evnera.cabs.listener.OnResponseListener;

import org.json.JSONObject;

/**
 * 类名称:     PsdChangeActivity
 */
public class PsdChangeActivity extends Activity implements View.OnClickListener, OnResponseListener {

    private ImageButton mBtnBack;
    private EditText mTextMobile;
    private LinearLayout mLayoutGetAuthcode;
    private EditText mTextAuthcode;
    private EditText mTextOldPsd;
    private EditText mTextNewPsd;
    private EditText mTextConfirmNewPsd;
    private Button mBtnGetAuthcode;
    private Button mBtnCommit;

    /**
     * Set from the "change_psd_key" extra in onCreate. Both obtainView and the commit branch of
     * onClick compare it against the two Constants values.
     */
    private int changeType = Constants.CHANGE_PSD_MOBILE_KEEP; //0：重置； 1：修改登录密码
    private Dialog progressDialog;
    private GetAuthcodeResponse mGetauthCodeListener; //获取验证码

    private AccountNetwork mAccountNetwork; // 重置密码
    private BaseResponse mAccountResponse;  // 重置密码
    private UtilsNetwork mGetAuthcodeNetwork; // 获取验证码的网络请求

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psd_change);

        // Bundle.getInt returns 0 when the key is absent. When there are no extras at all, the
        // field keeps its CHANGE_PSD_MOBILE_KEEP default.
        Bundle bundle = this.getIntent().getExtras();
        if (null != bundle) {
            changeType = bundle.getInt("change_psd_key");
        }

        mBtnBack = (ImageButton) this.findViewById(R.id.back_btn);
        mBtnBack.setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.title_value_text);
        textTitle.setText(R.string.modify_psd);


        mTextMobile = (EditText) findViewById(R.id.text_mobile);
        mLayoutGetAuthcode = (LinearLayout) findViewById(R.id.layout_getauthcode);
        mTextAuthcode = (EditText) findViewById(R.id.text_authcode);
        mTextOldPsd = (EditText) findViewById(R.id.text_old_login_psd);
        mTextNewPsd = (EditText) findViewById(R.id.text_new_psd);
        mTextConfirmNewPsd = (EditText) findViewById(R.id.text_confirm_new_psd);

        mBtnGetAuthcode = (Button) findViewById(R.id.btn_getauthcode);
        mBtnGetAuthcode.setOnClickListener(this);

        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mBtnCommit.setOnClickListener(this);

        // Must run after the views are looked up and changeType is read, because it sets their
        // visibility and text from that mode.
        obtainView();

        mAccountResponse = new BaseResponse(this);
        mAccountNetwork = new AccountNetwork(this);

        // Created once and reused for every auth-code request. It gets the auth-code button and
        // the limit constant; only its progress dialog is swapped before each request.
        mGetauthCodeListener = new GetAuthcodeResponse(this, mBtnGetAuthcode, Constants.LIMIT_GET_AUTHCODE_DUARING);
        mGetAuthcodeNetwork = new UtilsNetwork(this);

    }

    private void obtainView() {

        // Reset mode needs the mobile number and an auth code. The other mode hides the auth-code
        // row and asks for the old password instead.
        if (changeType == Constants.CHANGE_PSD_MOBILE_KEEP) {
            mLayoutGetAuthcode.setVisibility(View.VISIBLE);
            mTextOldPsd.setVisibility(View.GONE);
        } else {
            // Pre-fills the mobile field from the logged-in account, so the mobile check on commit
            // tests that stored number.
            mTextMobile.setText(SystemRuntime.getInstance.getAccountManager().getUser().getMobile());
            mLayoutGetAuthcode.setVisibility(View.GONE);
            mTextOldPsd.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn://返回
                finish();
                break;

            case R.id.btn_getauthcode: //获取验证码

                String regMobile = mTextMobile.getText().toString();

                // The number is validated before any dialog is shown, so an invalid number only
                // produces a toast.
                if (!Utils.isMobileNO(regMobile)) {
                    Toast.makeText(PsdChangeActivity.this, R.string.msg_phone_error, Toast.LENGTH_LONG).show();
                    break;
                }
                showProgressDialog();
                mGetauthCodeListener.setProgressDialog(progressDialog);
                // "ResetLoginpwd" is the literal request type sent with the code request.
                // RegisterActivity sends "RegisterRcuser" for the same call.
                mGetAuthcodeNetwork.getAuthcode(regMobile, "ResetLoginpwd", false, false, mGetauthCodeListener);
                break;

            case R.id.btn_commit: //提交

                regMobile = mTextMobile.getText().toString();
                if (!Utils.isMobileNO(regMobile)) {
                    Toast.makeText(PsdChangeActivity.this, R.string.msg_phone_error, Toast.LENGTH_LONG).show();
                    break;
                }

                String authCode = mTextAuthcode.getText().toString();
                String oldPsd = mTextOldPsd.getText().toString();
                // Only one of auth code or old password is required, depending on the mode. A
                // changeType matching neither constant skips both checks.
                if (changeType == Constants.CHANGE_PSD_MOBILE_KEEP) {
                    if (authCode.length() == 0) {
                        Toast.makeText(PsdChangeActivity.this, R.string.msg_authcode_null, Toast.LENGTH_LONG).show();
                        break;
                    }
                } else if (changeType == Constants.CHANGE_PSD_OLD_PSD_KEEP) {
                    if (oldPsd.length() == 0) {
                        Toast.makeText(PsdChangeActivity.this, R.string.msg_login_psd_error, Toast.LENGTH_LONG).show();
                        break;
                    }
                }

                String newPsd = mTextNewPsd.getText().toString();
                // The accepted length is 6 to 21 characters inclusive. For example, "abc12" (5) is
                // rejected, while 6 or 21 characters pass.
                if (newPsd.length() < 6 || newPsd.length() > 21) {
                    Toast.makeText(PsdChangeActivity.this, R.string.msg_login_psd_set_error, Toast.LENGTH_LONG).show();
                    break;
                }

                String confirmNewPsd = mTextConfirmNewPsd.getText().toString();
                if (confirmNewPsd.length() == 0) {
                    Toast.makeText(PsdChangeActivity.this, R.string.msg_please_confirm_psd, Toast.LENGTH_LONG).show();
                    break;
                }

                if (!newPsd.equals(confirmNewPsd)) {
                    Toast.makeText(PsdChangeActivity.this, R.string.msg_please_confirm_psd_again, Toast.LENGTH_LONG).show();
                    break;
                }

                // A new dialog is built on each submit, stored in the field and attached to the
                // shared response object before the request goes out.
                showProgressDialog();
                mAccountResponse.setProgressDialog(progressDialog);
                mAccountResponse.setOnResponseListener(this);

                if (changeType == Constants.CHANGE_PSD_MOBILE_KEEP) {
                    // Both branches send MD5 digests from Utils.stringToMD5 instead of the typed
                    // passwords.
                    mAccountNetwork.resetLoginPsd(regMobile, authCode, Utils.stringToMD5(newPsd), mAccountResponse);
                } else if (changeType == Constants.CHANGE_PSD_OLD_PSD_KEEP) {
                    User user = SystemRuntime.getInstance.getAccountManager().getUser();
                    // The change request identifies the account by user id and token from the
                    // account manager, not by the mobile field.
                    mAccountNetwork.modifyLoginPsd(user.getUserId(), user.getToken(), Utils.stringToMD5(oldPsd), Utils.stringToMD5(newPsd), mAccountResponse);
                }
                break;
        }
    }

    private void showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.wait_a_moment));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(true);
        progressDialog = dialog;
        progressDialog.show();
    }


    @Override
    public void handleResponse(int mothedSN, String info, JSONObject response, JSONObject... datas) {
        Toast.makeText(PsdChangeActivity.this, "修改密码成功！", Toast.LENGTH_LONG).show();
        finish();
    }
}
