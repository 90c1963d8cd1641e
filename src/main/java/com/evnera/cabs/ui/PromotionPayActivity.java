/*
 * Shows a promotion that was passed in through intent extras, lets the user choose a pay type and
 * pays for it through either the WeChat SDK or PayUtils. The confirm path goes through submitOrder
 * to the server, and the reply comes back to handleResponse. On code 255, that method builds
 * orderInfo and starts the payment chosen in payTypeSelected. Alipay results come back through
 * notifyView and WeChat results through getWeixinInfo on the event bus, and a success result in
 * either leads to queryOrderStatus. The progress dialog shown in submitOrder stays up until one of
 * these paths hides it.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.alipay.PayUtils;
import com.evnera.cabs.data.User;
import com.evnera.cabs.data.PayInfo;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.evnera.cabs.listener.PayNotifyListener;
import com.evnera.cabs.listener.ViewClickListener;
import com.evnera.cabs.ui.adapter.PayTypeAdapter;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class PromotionPayActivity extends BaseActivity implements PayNotifyListener
{
	/**
	 * Used only in the WeChat branch of handleResponse, to check that the app is installed, open
	 * it and send payReq.
	 */
	IWXAPI wxApi;

	/**
	 * Created once in onCreate, then filled from the server body on each WeChat payment before
	 * sendReq.
	 */
	PayReq payReq;

	private ListView payTypeList;

	PayTypeAdapter payTypeAdapter;

	private int[] payTypeImages;

	String[] payTypes;

	/**
	 * Holds a selection flag for each pay-type index and is shared with PayTypeAdapter. Index 0
	 * selects the Alipay path and index 1 the WeChat path. attachPayType and handleResponse unbox
	 * keys 0 and 1, so the pay_types array needs at least two entries.
	 */
	HashMap<Integer, Boolean> payTypeSelected;

	/**
	 * Stays null until handleResponse gets code 255. queryOrderStatus reads its orderid.
	 */
	private PayInfo orderInfo;

	/**
	 * Shows at most two decimals and adds no trailing zeros. For example, 12.5 becomes "12.5" and
	 * 10.0 becomes "10".
	 */
	private DecimalFormat feeFormat;

	private SimpleDateFormat dateFormat;

	private ImageButton backButton;

	/**
	 * Reset to 0 before the first status query of a successful payment, then increased by one on
	 * each queryOrderStatus call.
	 */
	int queryCount = 0;

	String promotionId = null;

	private String promotionTitle = null;

	private String promotionContent = null;

	private String promotionInfo = null;

	private double promotionFee = 0.0;

	private long endDate = 0L;

	private TextView feeText;

	private TextView contentText;

	private TextView infoText;

	private TextView endDateText;

	private Button confirmButton;

	RequestParams params = null;

	/**
	 * One instance serves both the back button and the confirm button.
	 */
	private ViewClickListener clickListener = new PromotionClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_promotion_pay);
		// Must run before initViews, which copies the promotion fields into the text views.
		readIntent();
		// Registering lets getWeixinInfo receive "pay_success_wx" events on the main thread.
		// onDestroy unregisters it.
		EventBus.getDefault().register(this);
		feeFormat = new DecimalFormat();
		feeFormat.setMaximumFractionDigits(2);
		feeFormat.setMinimumFractionDigits(0);
		dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		payReq = new PayReq();
		wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), "YOUR_WECHAT_APP_ID");
		initViews();
	}

	private void initViews()
	{
		backButton = (ImageButton) findViewById(R.id.back_btn);
		backButton.setOnClickListener(clickListener);
		TextView titleText = (TextView) findViewById(R.id.title_value_text);
		titleText.setText(promotionTitle);
		feeText = (TextView) findViewById(R.id.fee_id);
		// For example, a fee of 10.0 is shown as "支付 10 元".
		feeText.setText(String.format("支付 %1$s 元", feeFormat.format(promotionFee)));
		contentText = (TextView) findViewById(R.id.content_id);
		contentText.setText(promotionContent);
		endDateText = (TextView) findViewById(R.id.enddate_id);
		// endDate is in epoch milliseconds. If the extra is missing it stays 0, and the text shows
		// the epoch instant in local time.
		endDateText.setText(String.format("截止日期 %1$s", dateFormat.format(new Date(endDate))));
		infoText = (TextView) findViewById(R.id.info_id);
		infoText.setText(promotionInfo);
		payTypeImages = loadPayTypeImages();
		payTypes = getResources().getStringArray(R.array.pay_types);
		payTypeSelected = new HashMap();
		// Preselects only index 0, so the first pay type is selected by default.
		for (int i = 0; i < payTypes.length; i++) {
			if (i == 0) {
				payTypeSelected.put(i, true);
			} else {
				payTypeSelected.put(i, false);
			}
		}
		payTypeList = (ListView) findViewById(R.id.pay_type_list);
		payTypeAdapter = new PayTypeAdapter(this, payTypes, payTypeImages, payTypeSelected);
		payTypeList.setAdapter(payTypeAdapter);
		// Must follow setAdapter, because fixListViewHeight measures the rows through the list's
		// adapter.
		fixListViewHeight(payTypeList);
		payTypeList.setOnItemClickListener(new PayTypeItemClickListener(this));
		confirmButton = (Button) findViewById(R.id.btn_pay_confirm);
		confirmButton.setOnClickListener(clickListener);
	}

	private void readIntent()
	{
		Intent intent = getIntent();
		// A missing string extra leaves its field null. A missing fee becomes 0.0 and a missing
		// end date becomes 0.
		promotionId = intent.getStringExtra("cpid");
		promotionTitle = intent.getStringExtra("cptitle");
		promotionInfo = intent.getStringExtra("cpinfo");
		promotionFee = intent.getDoubleExtra("cpfee", 0.0D);
		promotionContent = intent.getStringExtra("cpcontent");
		endDate = intent.getLongExtra("enddate", 0L);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	// Resolves the drawable names of the pay types to resource ids; empty names map to 0.
	private int[] loadPayTypeImages()
	{
		String[] imageNames = getResources().getStringArray(R.array.pay_type_image);
		int[] imageRes = new int[imageNames.length];
		String packagename = getPackageName();
		for (int i = 0; i < imageNames.length; i++)
		{
			if (imageNames[i].length() == 0) {
				imageRes[i] = 0;
			} else {
				imageRes[i] = Utils.getResourceId(this, packagename + ":" + imageNames[i], null, null);
			}
		}
		return imageRes;
	}

	public void attachUser(RequestParams params)
	{
		// Adds userid and token only when an account is signed in; otherwise params is left
		// unchanged.
		User account = SystemRuntime.getInstance.getAccountManager().getUser();
		if (account != null)
		{
			params.put("userid", account.getUserId());
			params.put("token", account.getToken());
		}
	}

	public void attachPayType(RequestParams params)
	{
		// Sends paytype "0" when index 0 is selected and "1" in every other case.
		if (this.payTypeSelected.get(Integer.valueOf(0)).booleanValue()) {
			params.put("paytype", String.valueOf(0));
		} else {
			params.put("paytype", String.valueOf(1));
		}
	}

	public void submitOrder(RequestParams params)
	{
		showProgressDialog();
		// The progress dialog shown above stays up through the request. The reply goes to
		// PaymentRequestCallback.
		BaseNetwork request = new BaseNetwork(this, Constants.CABS_SERVER_URL, "cporder", "createCouponPromotionOrderAndPayOrder");
		request.atomicGet(params, new PaymentRequestCallback(this));
	}

	public void handleResponse(int code, String msg, JSONObject data)
	{
		// Code 252 shows an alert that needs confirming. Code 255 starts a payment. Any other code
		// hides the dialog and shows msg.
		switch (code)
		{
			case 252:
				hideProgressDialog();
				showAlert(msg);
				break;
			case 255:
			{
				JSONObject body = data.optJSONObject("body");
				this.orderInfo = new PayInfo();
				this.orderInfo.type = body.optString("type");
				this.orderInfo.orderid = body.optString("orderid");
				// The WeChat branch is checked first, and its break skips the Alipay check below.
				if (this.payTypeSelected.get(Integer.valueOf(1)).booleanValue())
				{
					this.orderInfo.nonceStr = body.optString("nonceStr");
					this.orderInfo.pack = body.optString("pack");
					this.orderInfo.partnerId = body.optString("partnerId");
					this.orderInfo.prepayId = body.optString("prepayId");
					this.orderInfo.sign = body.optString("sign");
					this.orderInfo.timeStamp = body.optString("timeStamp");
					this.orderInfo.appId = body.optString("appId");
					this.payReq.appId = this.orderInfo.appId;
					this.payReq.partnerId = this.orderInfo.partnerId;
					this.payReq.prepayId = this.orderInfo.prepayId;
					this.payReq.packageValue = this.orderInfo.pack;
					this.payReq.nonceStr = this.orderInfo.nonceStr;
					this.payReq.timeStamp = this.orderInfo.timeStamp;
					this.payReq.sign = this.orderInfo.sign;
					// If WeChat is not installed, the activity stays open so the user can retry
					// after installing it.
					if (!this.wxApi.isWXAppInstalled()) {
						hideProgressDialog();
						showMessage("请安装微信App后，重试");
					} else if (this.wxApi.openWXApp() && this.wxApi.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
						if (!this.wxApi.sendReq(this.payReq))
						{
							hideProgressDialog();
							finish();
						}
					}
					else {
						hideProgressDialog();
						finish();
					}
					break;
				}
				if (this.payTypeSelected.get(Integer.valueOf(0)).booleanValue()) {
					this.orderInfo.alipayurl = body.optString("alipayurl");
					if ((this.orderInfo.alipayurl != null) && (!this.orderInfo.alipayurl.isEmpty())) {
						// Passing this makes PayUtils report the outcome through notifyView. An
						// empty alipayurl only hides the dialog, with no message.
						PayUtils.getInstance.pay(this, this.orderInfo.alipayurl, this);
					} else {
						hideProgressDialog();
					}
				}
				break;
			}
			default:
				hideProgressDialog();
				showMessage(msg);
				break;
		}
	}

	@Override
	public void notifyView(int code)
	{
		// Codes 1 and 2 are treated alike and start the status query. Codes 0 and -1 through -4
		// each hide the dialog and show their own message. Any other code does nothing, so the
		// dialog stays up.
		if (code == 1)
		{
			queryCount = 0;
			queryOrderStatus();
		}
		else if (code == 2)
		{
			queryCount = 0;
			queryOrderStatus();
		}
		else if (code == -1)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("支付失败")
					.setPositiveButton("确认", new PaymentFailedOkListener(this))
					.create().show();
		}
		else if (code == 0)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您已取消支付")
					.setPositiveButton("确认", new PaymentCancelledOkListener(this))
					.create().show();
		}
		else if (code == -2)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("支付宝发生网络链接错误，请稍候再支付")
					.setPositiveButton("确认", new NetworkErrorOkListener(this))
					.create().show();
		}
		else if (code == -3)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您已支付了，不要再支付")
					.setPositiveButton("确认", new AlreadyPaidOkListener(this))
					.create().show();
		}
		else if (code == -4)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("支付宝发生未知错误")
					.setPositiveButton("确认", new UnknownErrorOkListener(this))
					.create().show();
		}
	}

	@Subscriber(tag="pay_success_wx", mode=ThreadMode.MAIN)
	public void getWeixinInfo(Integer info)
	{
		// Mirrors notifyView for WeChat: 1 starts the status query, 0 means cancelled and -1 means
		// failed. Other values leave the dialog up.
		if (info.intValue() == 1)
		{
			queryCount = 0;
			queryOrderStatus();
		}
		else if (info.intValue() == 0)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("您已取消支付").setPositiveButton("确认", new WeixinCancelledOkListener(this))
					.create().show();
		}
		else if (info.intValue() == -1)
		{
			hideProgressDialog();
			new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage("支付失败")
					.setPositiveButton("确认", new WeixinFailedOkListener(this))
					.create().show();
		}
	}

	public void showAlert(String message)
	{
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message).setPositiveButton("好", new AlertOkListener(this)).create().show();
	}

	final void queryOrderStatus()
	{
		// Depends on orderInfo set by a code-255 response, so it can only follow a started
		// payment. The count goes up before each request to queryPayResult.
		this.queryCount += 1;
		SystemRuntime.getInstance.getBussinessManager().queryPayResult(this.orderInfo.orderid, new PromotionOrderStatusCallback(this));
	}

	// Sets the list's height to the sum of its item heights plus the dividers between them.
	public static void fixListViewHeight(ListView listView)
	{
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();

		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++)
		{
			View listItem = listAdapter.getView(i, null, listView);

			// Measuring with 0, 0 (unspecified) gives each row its natural height.
			listItem.measure(0, 0);

			totalHeight += listItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// For example, three rows of 60 px each with a 1 px divider give 180 + 1 × 2 = 182 px.
		params.height = (totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1));

		listView.setLayoutParams(params);
	}
}
