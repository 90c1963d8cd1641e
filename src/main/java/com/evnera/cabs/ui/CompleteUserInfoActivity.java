/*
 * Collects optional profile details (nickname, birthday, email and region) for the signed-in
 * account and posts them to the server's "rcuser"/"updateRcuserInfo" call, while the skip button
 * opens RegisterRealActivity and closes this screen. onCreate builds the address picker and opens
 * the region SQLite file into regionDao before loadRegionData queues RegionLoadTask on the shared
 * executor, so that order must be kept. submitUserInfo fills one RequestParams through the add
 * helpers and stops without sending if the nickname or email check fails. Birthday and region are
 * read back from their TextViews at submit time.
 */
package com.evnera.cabs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.TimePickerView;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.database.RegionDao;
import com.evnera.cabs.database.RegionOpenHelper;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.MyAssetsManager;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CompleteUserInfoActivity extends BaseActivity implements View.OnClickListener {
	ImageButton backButton;
	TextView titleText;
	EditText nicknameEdit;
	RelativeLayout birthdayContainer;
	TextView birthdayText;
	EditText emailEdit;
	RelativeLayout dirContainer;
	TextView dirText;
	Button skipButton;
	Button submitButton;
	private TimePickerView timePicker;
	OptionsPickerView<String> addressPicker;
	RegionDao regionDao;
	/**
	 * addBirthdayParam parses birthdayText with this pattern, so text in any other shape throws
	 * ParseException and the birthday is left out of the request.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	ArrayList<String> provinces = null;
	ArrayList<ArrayList<String>> cities = null;
	ArrayList<ArrayList<ArrayList<String>>> districts = null;
	/**
	 * The field initializer runs while the activity is being constructed on the main thread, so
	 * messages sent to this handler from executor threads are handled on the UI thread.
	 */
	Handler handler = new UiHandler(this, Looper.myLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_user_info);
		initViews();
		addressPicker = new OptionsPickerView<String>(this);
		addressPicker.a("地区");
		addressPicker.b(true);
		addressPicker.a(new AddressPickListener(this));
		// regionDao must exist before loadRegionData queues the background task on the next line.
		RegionOpenHelper opener = new RegionOpenHelper(this, MyAssetsManager.getFile(getApplicationContext(), "china_Province_city_zone.sqlite"));
		regionDao = new RegionDao(opener.getReadableDatabase());
		loadRegionData();
	}

	private void initViews() {
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(this);
		titleText = (TextView) findViewById(R.id.title_value_text);
		titleText.setText("完善信息");

		nicknameEdit = (EditText) findViewById(R.id.complete_nickname);
		birthdayContainer = (RelativeLayout) findViewById(R.id.c_birthday_container);
		birthdayContainer.setOnClickListener(this);
		birthdayText = (TextView) findViewById(R.id.complete_birday);
		emailEdit = (EditText) findViewById(R.id.complete_email);
		dirContainer = (RelativeLayout) findViewById(R.id.c_dir_container);
		dirContainer.setOnClickListener(this);
		dirText = (TextView) findViewById(R.id.complete_dir);

		skipButton = (Button) findViewById(R.id.skip_btn);
		skipButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_btn:
				hideKeyboard();
				finish();
				break;

			case R.id.skip_btn:
				skipToRegister();
				break;
			case R.id.c_birthday_container://日期选择
				hideKeyboard();
				// The time picker is built on first use only and then reused for later taps.
				if (timePicker == null) {
					timePicker = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
					timePicker.a("生日");
					//设置时间显示范围
					timePicker.a(1900, 2100);
					timePicker.a(false);
					timePicker.b(true);
					timePicker.a(new BirthdayPickListener(this));
				}
				// 重新设置当前时间  
				timePicker.a(new Date());
				if (!timePicker.e()) {
					timePicker.d();
				}
				break;
			case R.id.c_dir_container:
				hideKeyboard();
				if (!addressPicker.e()) {
					addressPicker.d();
				}
				break;
			case R.id.submit_btn:
				submitUserInfo();
				break;
			default:
				break;
		}
	}

	private void loadRegionData() {
		SystemRuntime.getInstance.getExecutors().execute(new RegionLoadTask(this));
	}

	private void submitUserInfo() {
		RequestParams params = new RequestParams();
		addAccountParams(params);
		// Order matters: a nickname that is too long stops before the birthday is added, and a bad
		// email stops after it; either way a toast is shown and no request or progress dialog
		// follows.
		if (!addNicknameParam("nickname", nicknameEdit, params)) return;
		addBirthdayParam("birthday", birthdayText, params);
		if (!addEmailParam("email", emailEdit, params)) return;
		addDistrictParams(params);
		showProgressDialog();
		BaseNetwork request = new BaseNetwork(this,
				Constants.CABS_SERVER_URL,
				"rcuser",
				"updateRcuserInfo");
		request.atomicPost(params, new UpdateInfoCallback(this));
	}

	final void skipToRegister() {
		Intent intent = new Intent(this, RegisterRealActivity.class);
		intent.putExtra("FromRegister", 0);
		startActivity(intent);
		finish();
	}

	private void addAccountParams(RequestParams params) {
		User account = SystemRuntime.getInstance.getAccountManager().getUser();
		// With no signed-in user both values stay empty strings and the request is still sent.
		String userId = "", token = "";
		if (account != null) {
			userId = account.getUserId();
			token = account.getToken();
		}
		params.add("userid", userId);
		params.add("token", token);
	}

	private boolean addNicknameParam(String paramName, EditText editText, RequestParams params) {
		String value = editText.getText().toString();
		// Length counts UTF-16 chars, so 16 is accepted, 17 is rejected, and an empty nickname is
		// sent as an empty value.
		if (value.length() > 16) {
			Toast.makeText(this, "昵称字符太长，最长不超过16个字符", Toast.LENGTH_LONG).show();
			return false;
		} else {
			params.add(paramName, value);
			return true;
		}
	}

	private boolean addEmailParam(String paramName, EditText editText, RequestParams params) {
		String value = editText.getText().toString();
		// An empty email is sent as an empty value; only non-empty text must pass Utils.isEmail.
		if (value.length() == 0 || Utils.isEmail(value)) {
			params.add(paramName, value);
		} else {
			Toast.makeText(this, "请输入正确的电子邮箱", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	private void addBirthdayParam(String paramName, TextView textView, RequestParams params) {
		String value = textView.getText().toString();
		// Unlike nickname and email, an empty birthday is omitted entirely rather than sent empty.
		if (value.length() == 0) return;
		try {
			// Sent as epoch milliseconds at local midnight; a parse failure is only logged and
			// submission continues without the field.
			params.add(paramName, String.valueOf(dateFormat.parse(value).getTime()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	private void addDistrictParams(RequestParams params) {
		String text = dirText.getText().toString();
		if (text.length() == 0) return;
		// 解析成 省、市、区
		String province = "", city = "", district = "";
		// Splits on the first "省" and then the first "市": "广东省广州市天河区" gives "广东省", "广州市", "天河区";
		// "北京市朝阳区" has no "省", so pIdx is -1, rem is the whole text and province stays empty.
		int pIdx = text.indexOf("省");
		if (pIdx != -1) {
			province = text.substring(0, pIdx + 1);
		}
		String rem = text.substring(pIdx + 1);
		int cIdx = rem.indexOf("市");
		if (cIdx != -1) {
			district = rem.substring(cIdx + 1);
			city = rem.substring(0, cIdx + 1);
		} else {
			// Without "市" the whole remainder becomes the city and district stays empty.
			city = rem;
		}
		params.add("province", province);
		params.add("city", city);
		params.add("district", district);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Hides the keyboard first; if a picker reports e(), it gets f() and the key is consumed
		// so the activity stays open, otherwise default back handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			View view = getWindow().peekDecorView();
			if (view != null) {
				InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				view.clearFocus();
			}
			if (timePicker != null && timePicker.e()) {
				timePicker.f();
				return true;
			} else if (addressPicker.e()) {
				addressPicker.f();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void hideKeyboard() {
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
			view.clearFocus();
		}
	}
}
