/*
 * Registers a new account by mobile number, auth code and password. The flow is to request a code
 * through UtilsNetwork and GetAuthcodeResponse, then submit through AccountNetwork and
 * BaseResponse. The field checks run in a fixed order, and the first failure shows a toast and
 * stops. On success, handleResponse stores the returned user, broadcasts a login event and returns
 * RESULT_OK to the caller.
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
import org.simple.eventbus.EventBus;

public class RegisterActivity extends Activity implements View.OnClickListener, OnResponseListener {

    private ImageButton mBtnBack;

    private TextView mTextMobile;
    private TextView mTextAuthcode;
    private TextView mTextLoginPsd;
    private TextView mTextConfirmPsd;
    private Button mBtnGetAuthcode;
    private Button mBtnCommit;

    private Dialog progressDialog;
    private GetAuthcodeResponse mGetauthCodeListner; //获取验证码

    private AccountNetwork mAccountNetwork;
    private BaseResponse mAccountResponse;
    private UtilsNetwork mUtilsNetwork;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        mBtnBack = (ImageButton) findViewById(R.id.back_btn);
        mBtnBack.setOnClickListener(this);
        TextView textTitle = (TextView) findViewById(R.id.title_value_text);
        textTitle.setText(R.string.register);

        mTextMobile = (TextView) findViewById(R.id.text_mobile);
        mTextAuthcode = (TextView) findViewById(R.id.text_authcode);
        mTextLoginPsd = (TextView) findViewById(R.id.text_login_psd);
        mTextConfirmPsd = (TextView) findViewById(R.id.text_confirm_psd);

        mBtnGetAuthcode = (Button) findViewById(R.id.btn_getauthcode);
        mBtnGetAuthcode.setOnClickListener(this);
        mBtnCommit = (Button) findViewById(R.id.btn_commit);
        mBtnCommit.setOnClickListener(this);

        mAccountNetwork = new AccountNetwork(this);
        mAccountResponse = new BaseResponse(this);

        mUtilsNetwork = new UtilsNetwork(this);
        // Reused for every code request, with only its progress dialog replaced each time.
        mGetauthCodeListner = new GetAuthcodeResponse(this, mBtnGetAuthcode, Constants.LIMIT_GET_AUTHCODE_DUARING);

        // The default result is cancelled. Only handleResponse replaces it with RESULT_OK, so
        // backing out or leaving after a failed attempt reports RESULT_CANCELED.
        setResult(RESULT_CANCELED);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_getauthcode:
                String regMobile = mTextMobile.getText().toString();
                if (!Utils.isMobileNO(regMobile)) {
                    Toast.makeText(RegisterActivity.this, R.string.msg_phone_error, Toast.LENGTH_LONG).show();
                    break;
                }
                showProgressDialog();
                mGetauthCodeListner.setProgressDialog(progressDialog);
                // "RegisterRcuser" is the literal request type passed with the auth-code request
                // for this flow.
                mUtilsNetwork.getAuthcode(regMobile, "RegisterRcuser", false, false, mGetauthCodeListner);
                break;
            case R.id.btn_commit:
                //手机检查
                regMobile = mTextMobile.getText().toString();
                if (!Utils.isMobileNO(regMobile)) {
                    Toast.makeText(RegisterActivity.this, R.string.msg_phone_error, Toast.LENGTH_LONG).show();
                    break;
                }

                //验证码检查
                String authCode = mTextAuthcode.getText().toString();
                // Only emptiness is checked here; whether the code is correct is left to the
                // server.
                if (authCode.length() == 0) {
                    Toast.makeText(RegisterActivity.this, R.string.msg_authcode_null, Toast.LENGTH_LONG).show();
                    break;
                }

                //登录密码检查
                String loginPsd = mTextLoginPsd.getText().toString();
                // The accepted length is 6 to 21 characters inclusive, the same range as the
                // password change screen.
                if (loginPsd.length() < 6 || loginPsd.length() > 21) {
                    Toast.makeText(RegisterActivity.this, R.string.msg_login_psd_set_error, Toast.LENGTH_LONG).show();
                    break;
                }

                //确认登录密码检查
                String confirmPsd = mTextConfirmPsd.getText().toString();
                if (confirmPsd.length() == 0) {
                    Toast.makeText(RegisterActivity.this, R.string.msg_please_confirm_psd, Toast.LENGTH_LONG).show();
                    break;
                }

                // This runs only after the confirm field is known to be non-empty, so an empty
                // confirmation gets its own message instead of a mismatch.
                if (!loginPsd.equals(confirmPsd)) {
                    Toast.makeText(RegisterActivity.this, R.string.msg_please_confirm_psd_again, Toast.LENGTH_LONG).show();
                    break;
                }

                //提交注册申请
                showProgressDialog();
                mAccountResponse.setProgressDialog(progressDialog);
                mAccountResponse.setOnResponseListener(this);

                // The password is sent as its MD5 digest. The confirmation field is used only for
                // the local comparison.
                mAccountNetwork.register(regMobile, authCode, Utils.stringToMD5(loginPsd), mAccountResponse);
                break;


        }
    }

    @Override
    public void handleResponse(int mothedSN, String info, JSONObject response, JSONObject... datas) {
        // The "body" object of the response becomes the current User in the account manager, which
        // other screens read through SystemRuntime.
        JSONObject bodyJson = response.optJSONObject("body");
        User user = User.create(bodyJson);
        SystemRuntime.getInstance.getAccountManager().setUser(user);

        // The runnable is posted on this thread's looper and runs 100 ms later, after the finish()
        // call below has already been made.
        Handler handler = new Handler(Looper.myLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posts an empty string under the "login_sucess" tag. Only subscribers registered
                // for that exact tag receive it.
                EventBus.getDefault().post("", "login_sucess");
            }
        }, 100);

        // RESULT_OK is what TermsServiceActivity checks before closing itself.
        setResult(RESULT_OK);
        finish();
    }

    private void showProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setMessage(getResources().getString(R.string.wait_a_moment));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCanceledOnTouchOutside(true);
        progressDialog = dialog;
        progressDialog.show();
    }
}
