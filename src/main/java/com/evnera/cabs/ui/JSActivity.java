/*
 * Shows the activity page from the cpurl intent extra in a WebView with JavaScript enabled, and
 * exposes a bridge named cabs to the page's scripts. When the page calls buyPromotion, the
 * promotion details are passed as extras to the promotion payment screen. The WebView is destroyed
 * together with the activity.
 */
package com.evnera.cabs.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evnera.cabs.R;

/**
 * 活动页面：用WebView打开活动地址，页面脚本通过 cabs.buyPromotion(...) 进入活动支付
 */
public class JSActivity extends BaseActivity implements View.OnClickListener {

	WebView webView;
	TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_js);

		ImageButton back = (ImageButton) findViewById(R.id.back_btn);
		back.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.title_value_text);
		titleView.setText("精彩活动");

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// Registered before loadUrl so the bridge already exists when the page's scripts run.
		webView.addJavascriptInterface(new PromotionScript(), "cabs");
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing links
		// to a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("cpurl"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		webView.destroy();
	}

	/** 页面脚本可调用的方法 */
	class PromotionScript {

		/**
		 * Only methods with this annotation can be called from page scripts.
		 */
		@JavascriptInterface
		public void buyPromotion(String cpid, String title, String info, double fee, String content, long enddate) {
			Intent intent = new Intent(JSActivity.this, PromotionPayActivity.class);
			intent.putExtra("cpid", cpid);
			intent.putExtra("cptitle", title);
			intent.putExtra("cpinfo", info);
			intent.putExtra("cpfee", fee);
			intent.putExtra("cpcontent", content);
			intent.putExtra("enddate", enddate);
			startActivity(intent);
		}
	}
}
