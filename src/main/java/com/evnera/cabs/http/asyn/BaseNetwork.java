/*
 * Builds request URLs against a server address and sends GET or POST calls through one static
 * AsyncHttpClient shared by every instance, with a 21-second timeout set once when the class
 * loads. Each call appends ostype, version and versionCode to the caller's RequestParams before
 * sending. The three-argument constructor supports get and post, which join server, module and a
 * per-call action into server/module/action.htm. The four-argument constructor fixes one such URL
 * up front for atomicGet and atomicPost. Subclasses pick a constructor and supply only their own
 * request fields.
 */
package com.evnera.cabs.http.asyn;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.evnera.cabs.Utils.Utils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

public class BaseNetwork {
	private static final String TAG = BaseNetwork.class.getSimpleName();
	protected Context mContext;

	/**
	 * Static, so the timeout and any other client setting apply to requests from every subclass at
	 * once.
	 */
	protected static final AsyncHttpClient httpClient = new AsyncHttpClient();
	private String baseUrl;
	private String serviceUrl = "";
	private String serviceModule = "";
	private String appVersion = "";
	private int appVersionCode = 0;
	static {
		httpClient.setTimeout(21000);
	}

	/**
	 * Leaves baseUrl null, so atomicGet and atomicPost need an instance built with the
	 * four-argument constructor.
	 */
	public BaseNetwork(Context ctx, String ser_url, String module) {
		mContext = ctx;
		this.appVersion = Utils.getAppVersion(mContext);
		this.appVersionCode = Utils.getAppVersionCode(mContext);
		serviceUrl = ser_url;
		serviceModule = module;
	}

	/**
	 * Leaves serviceUrl and serviceModule at their empty defaults, so instances built here are
	 * meant for atomicGet and atomicPost; for module rcorder and atomicModule bookingRccar,
	 * baseUrl becomes the server URL followed by /rcorder/bookingRccar.htm.
	 */
	public BaseNetwork(Context ctx, String ser_url, String module, String atomicModule) {
		mContext = ctx;
		this.appVersion = Utils.getAppVersion(mContext);
		this.appVersionCode = Utils.getAppVersionCode(mContext);
		Uri.Builder builder = Uri.parse(ser_url).buildUpon();
		builder.appendPath(module);
		builder.appendPath(atomicModule);
		baseUrl = builder.toString() + ".htm";
	}

	
	/**
	 * appendPath percent-encodes each segment, so an action is always added as a single path
	 * segment.
	 */
	private String formatUrl(String action) {
		Uri.Builder builder = Uri.parse(serviceUrl).buildUpon();
		builder.appendPath(serviceModule);
		builder.appendPath(action);
		return builder.toString();
	}

	public void get(String action, RequestParams params, ResponseHandlerInterface handle) {
		// Adds to the caller's params object itself rather than to a copy.
		params.add("ostype", "0");
		params.add("version", appVersion);
		params.add("versionCode", String.valueOf(appVersionCode));
		String url = formatUrl(action) + ".htm";
		Log.d(TAG,
				String.format("module = %s; action = %s; url = %s", serviceModule, action, url));
		httpClient.get(mContext, url, params, handle);
	}
	
	/**
	 * Returns the RequestHandle so the caller can cancel the request; atomicPost and the
	 * action-based methods return nothing.
	 */
	public RequestHandle atomicGet(RequestParams params, ResponseHandlerInterface handle){
		params.add("ostype", "0");
		params.add("version", appVersion);
		params.add("versionCode", String.valueOf(appVersionCode));
		Log.d(TAG,
				String.format("url = %s", baseUrl));
		return httpClient.get(mContext, baseUrl, params, handle);
	}
	
	public void atomicPost(RequestParams params, ResponseHandlerInterface handle){
		params.add("ostype", "0");
		params.add("version", appVersion);
		params.add("versionCode", String.valueOf(appVersionCode));
		Log.d(TAG,
				String.format("url = %s", baseUrl));
		httpClient.post(mContext, baseUrl, params, handle);
	}

	public void post(String action, RequestParams params, ResponseHandlerInterface handle) {
		params.add("ostype", "0");
		params.add("version", appVersion);
		params.add("versionCode", String.valueOf(appVersionCode));
		String url = formatUrl(action) + ".htm";
		Log.d(TAG,
				String.format("module = %s; action = %s; url = %s", serviceModule, action, url));
		httpClient.post(mContext, url, params, handle);
	}

	/**
	 * Sends to the full URL as given, without the version fields or a Context.
	 */
	public static void get(String url, ResponseHandlerInterface handle) {
		httpClient.get(url, handle);
	}
}
