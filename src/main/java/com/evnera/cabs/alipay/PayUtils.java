/*
 * Runs an Alipay payment for an activity and reports the result on a Handler. pay stores the
 * activity and listener in the enum singleton, then calls the blocking PayTask.pay on a new
 * thread. That thread posts the raw result as an SDK_PAY_FLAG message. handleMessage parses it
 * with PayResult and calls the PayNotifyListener with a code from notifyCode when one was given.
 * Otherwise it shows a toast and calls the INotifyData listener on success. Only one payment is
 * tracked at a time: a new pay call replaces the stored activity and listeners, and handling a pay
 * result clears them.
 */
package com.evnera.cabs.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evnera.cabs.listener.INotifyData;
import com.evnera.cabs.listener.PayNotifyListener;

/***
 * 支付宝支付工具类
 * 
 * 
 */
public enum PayUtils {
	getInstance;
	Activity mContext;
	private INotifyData listener = null;
	private PayNotifyListener payListener = null;

	public void pay(final Activity context, final String payInfo,
			INotifyData listener) {
		mContext = context;
		this.listener = listener;
		this.payListener = null;
		final String mPayInfo = payInfo;
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(mContext);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(mPayInfo);

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * 支付结果以状态码通知：1 成功，2 确认中，0 取消，-1 失败，-2 网络错误，-3 重复请求，-4 未知错误
	 */
	public void pay(Activity context, String payInfo, PayNotifyListener listener) {
		// The delegate sets payListener to null, so the listener has to be assigned after it
		// returns.
		pay(context, payInfo, (INotifyData) null);
		this.payListener = listener;
	}

	/**
	 * Maps Alipay's resultStatus string to the code listed above. For example, "6001" gives 0
	 * (cancelled), and any string not listed, such as "7000", gives -4.
	 */
	private static int notifyCode(String resultStatus) {
		switch (resultStatus) {
		case "9000": return 1;
		case "8000": return 2;
		case "6001": return 0;
		case "4000": return -1;
		case "6002": return -2;
		case "5000": return -3;
		default: return -4;
		}
	}

	/**
	 * 获取SDK版本号
	 * 
	 */
	public String getSDKVersion(Activity context) {
		// A PayTask built for the given activity reports the SDK version. It does not touch the
		// stored payment state.
		PayTask payTask = new PayTask(context);
		String version = payTask.getVersion();
		return version;
	}

	public static final int SDK_PAY_FLAG = 1;

	public static final int SDK_CHECK_FLAG = 2;

	private Handler mHandler = new Handler() {
		@Override
		@SuppressWarnings("unused")
		public void handleMessage(Message msg) {
			// Once a pay result has cleared mContext, any message that arrives later is dropped
			// here.
			if (mContext == null)
				return;
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对此进行验证
				String resultInfo = payResult.getResult();// 同步返回需要验证的信息
				String resultStatus = payResult.getResultStatus();
				// When a code listener is set, it receives every outcome and no toast is shown.
				// The break skips the toast branch.
				if (payListener != null) {
					payListener.notifyView(notifyCode(resultStatus));
					break;
				}
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
					if (listener != null) {
						listener.notifyView();
					}
				} else {
					// 判断resultStatus 为非“9000”则代表可能支付失败
					// “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						Toast.makeText(mContext, "支付结果确认中",
								Toast.LENGTH_SHORT).show();

					} else {
						// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
						Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT)
								.show();

					}
				}
				break;
			}
			case SDK_CHECK_FLAG: {
				Toast.makeText(mContext, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();
				break;
			}
			default:
				break;
			}
			// The result is delivered once, so the screen and its listeners are let go.
			if (msg.what == SDK_PAY_FLAG) {
				mContext = null;
				listener = null;
				payListener = null;
			}
		};
	};

}
