/*
 * Handles the latest-version reply. The update dialog, with a view intent for apkurl, is shown
 * only when the low byte of the header code is 255, a body exists and isNewerVersion reports
 * versioncode as newer. Otherwise, unless silent is set, it shows either an up-to-date note or the
 * header info. With silent set, both failures and no-update replies show nothing.
 */
package com.evnera.cabs.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 最新版本的返回：比本机新则提示下载，否则（不静默时）提示已是最新
 */
class UpdateCheckCallback extends JsonHttpResponseHandler {
	private UpdateIntentService service;
	private Context context;
	private boolean silent;

	UpdateCheckCallback(UpdateIntentService service, Context context, boolean silent) {
		this.service = service;
		this.context = context;
		this.silent = silent;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
		JSONObject header = response.optJSONObject("header");
		JSONObject body = response.optJSONObject("body");
		if ((header.optInt("code") & 0xff) == 255 && body != null
				&& service.isNewerVersion(context, body.optString("versioncode"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(body.optString("apkurl")));
			UpdateIntentService.showUpdateDialog(context, intent);
		} else if (!silent) {
			// Reaching this branch with code 255 means the body was missing or the version was not
			// newer, so the up-to-date text is shown.
			UpdateIntentService.showMessageDialog(context, (header.optInt("code") & 0xff) == 255
					? "当前已是最新版本" : header.optString("info"));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		if (!silent) {
			UpdateIntentService.showMessageDialog(context, "检查更新失败，请检查网络后重试");
		}
	}
}
