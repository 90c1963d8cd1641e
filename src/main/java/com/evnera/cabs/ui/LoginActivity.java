/*
 * Runs the login screen. onCreate binds the views and pre-fills the phone and password from the
 * account manager when the stored remember flag is set. onClick checks the input, stores the
 * remember choice, shows a spinner and sends the phone and the MD5 of the password through
 * AccountNetwork. LoginListener then stores the returned user, posts a delayed "login_sucess"
 * event and closes the screen. Registration starts TermsServiceActivity for a result, and
 * onActivityResult closes this screen when that result comes back from it.
 */
package com.evnera.cabs.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.usermodule.AccountNetwork;
import com.evnera.cabs.listener.OnResponseListener;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class LoginActivity extends Activity  implements View.OnClickListener{
	
	private AccountNetwork mAccountNetwork;
	/**
	 * One response object is reused for every login attempt; each click sets a new listener and
	 * dialog on it before the request.
	 */
	private BaseResponse mAccountResponse;

	private Button mForgetBtn;
	private ImageButton mBackBtn;
	private Button mLoginBtn;
	private Button mRegesiterBtn;
	private CheckBox mRememberCheck;
	private EditText mPhoneText;
	private EditText mPasswordText;
	private TextView mTitleText;
	private Dialog progressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		
		mPhoneText = (EditText) findViewById(R.id.phone_input);
		mPasswordText = (EditText)findViewById(R.id.password_input);
		mRememberCheck = (CheckBox)findViewById(R.id.checkbox_remember);
		mBackBtn = (ImageButton) findViewById(R.id.back_btn);
		mBackBtn.setOnClickListener(this);
		mTitleText = (TextView) findViewById(R.id.title_value_text);
		mTitleText.setText(R.string.login);
		mForgetBtn = (Button) findViewById(R.id.btn_forget);
		mForgetBtn.setOnClickListener(this);
		mLoginBtn = (Button) findViewById(R.id.btn_login);
		mLoginBtn.setOnClickListener(this);
		mRegesiterBtn = (Button) findViewById(R.id.btn_register); 
		mRegesiterBtn.setOnClickListener(this);
		boolean isRemember = SystemRuntime.getInstance.getAccountManager().getUserRemember();
		mRememberCheck.setChecked(isRemember);
		String mobile=SystemRuntime.getInstance.getAccountManager().getAccountPhone();
		String psd=SystemRuntime.getInstance.getAccountManager().getAccountLoginPsd();
		// Pre-fills only when remember is set and both the stored phone and the stored password
		// are non-empty.
		if(isRemember&&!TextUtils.isEmpty(mobile)&&psd.length()!=0){
			mPhoneText.setText(mobile);
			mPasswordText.setText(psd);
		}
		mAccountNetwork= new AccountNetwork(this);
		mAccountResponse = new BaseResponse(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			this.finish();
			break;
		case R.id.btn_register:
			Intent intent = new Intent (this, TermsServiceActivity.class);
    		startActivityForResult(intent, Constants.REQUEST_CODE_REGISTER);
			break;
		case R.id.btn_forget:

			intent = new Intent(this,PsdChangeActivity.class);
    		Bundle bundata = new Bundle();
    		bundata.putInt("change_psd_key", Constants.CHANGE_PSD_MOBILE_KEEP);
    		intent.putExtras(bundata);
    		startActivity(intent);

			break;
		case R.id.btn_login:
			String phone = mPhoneText.getText().toString();
			String psd = mPasswordText.getText().toString();
			// The phone must be non-empty and pass Utils.isMobileNO; otherwise a toast is shown
			// and no request is sent.
			if (0==phone.length()||!(Utils.isMobileNO(phone))) {
				Toast.makeText(this,R.string.msg_phone_error,Toast.LENGTH_LONG).show();
				return ; 
			}
			// The password length must be 6 to 21 inclusive: 5 characters is rejected, 21 accepted
			// and 22 rejected.
			if (0==(psd.length())||(psd.length()<6)||(psd.length()>21)) { 
				Toast.makeText(this,R.string.msg_login_psd_error,Toast.LENGTH_LONG).show();
				return ;
			}
			

			// The remember choice and password are saved before the request, whatever the login
			// outcome.
			SystemRuntime.getInstance.getAccountManager().setUserRemember(psd,mRememberCheck.isChecked());
			//通过网络请求登录
			
			AccountNetwork accountNetwork = new AccountNetwork(LoginActivity.this);
			showProgressDialog();
			mAccountResponse.setOnResponseListener(new LoginListener());
			mAccountResponse.setProgressDialog(progressDialog);
			// Only the MD5 hash from Utils.stringToMD5 is passed to login, never the typed
			// password.
			accountNetwork.login(phone, Utils.stringToMD5(psd), mAccountResponse);
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Closes only for the register request code with RESULT_OK and data whose
		// "intent_result_from" equals TermsServiceActivity's simple name.
		if (Constants.REQUEST_CODE_REGISTER == requestCode  && RESULT_OK == resultCode && null != data) {
			if (TermsServiceActivity.class.getSimpleName().equals(data.getStringExtra("intent_result_from"))) {
				LoginActivity.this.finish();
			}
		}
	}
	
	private void showProgressDialog(){
		ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.wait_a_moment));
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Touching outside dismisses the spinner, but the request that was already sent is not
		// cancelled here.
		dialog.setCanceledOnTouchOutside(true);
		// Each login replaces the field with a new dialog, dropping the reference to any earlier
		// one.
		progressDialog = dialog;
		progressDialog.show();
	}
	
	/**
	 * Invoked through the shared BaseResponse once the login call responds.
	 */
	class LoginListener implements OnResponseListener{

		@Override
		public void handleResponse(int responseCode, String description,
				JSONObject origData, JSONObject... requestParams) {
			// optJSONObject returns null when "body" is missing, and that null goes to
			// User.create.
			JSONObject body = origData.optJSONObject("body");
			User user = User.create(body);
			SystemRuntime.getInstance.getAccountManager().setUser(user);
			// The event is posted on the current thread's looper 100 ms later, after finish()
			// below has already run; subscribers must use the tag spelled "login_sucess".
			new Handler(Looper.myLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					EventBus.getDefault().post("", "login_sucess");
				}
			}, 100);
			LoginActivity.this.finish();
		}
	}
}
