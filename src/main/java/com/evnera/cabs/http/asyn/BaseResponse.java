/*
 * Handles JSON replies from the server, where each reply carries a header object whose integer
 * code packs a method serial number above an 8-bit status. A status of 255 hands the method
 * number, info text and whole reply to the registered OnResponseListener. Any other status goes to
 * onResponseFailture, which shows the info text as a toast. Transport failures show a fixed
 * network-error toast, and onFinish closes an optional progress dialog.
 */
package com.evnera.cabs.http.asyn;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

import com.evnera.cabs.R;
import com.evnera.cabs.listener.OnResponseListener;
import com.loopj.android.http.JsonHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONObject;

public class BaseResponse extends JsonHttpResponseHandler {
	private Context mContext;
	private OnResponseListener mResponseListener;
	public static final int SUCCESS = 255;
	public static final int FAIL_UNKNOWN_REASON = 254;
	public static final int PARAMS_NOT_NULLABLE = 251;
	public static final int ACCOUNT_INVALID = 252;
	private Dialog progressDialog = null;

	public BaseResponse(Context context) {
		this.mContext = context;
	}

	public void setProgressDialog(Dialog pd) {
		this.progressDialog = pd;
	}

	public Context getContext() {
		return mContext;
	}

	public void setOnResponseListener(OnResponseListener l) {
		this.mResponseListener = l;
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

		JSONObject header = response.optJSONObject("header");
		int code = header.optInt("code");
		String info = header.optString("info");
		// Bits 8 and up give the method number and the low byte gives the status: code 511 (0x1FF)
		// yields method 1 and status 255, a success; code 764 (0x2FC) yields method 2 and status
		// 252.
		int serMethodSN = (code >> 8) & 0xFFFFFF;
		int serStatusCode = code & 0xFF;

		if (serStatusCode == SUCCESS) {
			// With no listener set, a successful reply is dropped without any message.
			if (mResponseListener != null) {
				mResponseListener.handleResponse(serMethodSN, info, response);
			}
		} else {
			onResponseFailture(serMethodSN, serStatusCode, info);
		}
	}

	@Override
	public void onFinish() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
			// Cleared so a repeated onFinish does not touch the dialog again.
			progressDialog = null;
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
		Toast.makeText(mContext, R.string.msg_network_error, Toast.LENGTH_LONG).show();
	}

	/**
	 * Every branch, default included, toasts the server's info text; a subclass can override this
	 * to treat statuses differently.
	 */
	public void onResponseFailture(int seqNum, int statusCode, String info) {
		switch (statusCode) {
		case PARAMS_NOT_NULLABLE:
			Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
			break;
		case ACCOUNT_INVALID:
			Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
			break;
		case FAIL_UNKNOWN_REASON:
			Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
			break;
		default:
			Toast.makeText(mContext, info, Toast.LENGTH_LONG).show();
			break;
		}
	}
}
