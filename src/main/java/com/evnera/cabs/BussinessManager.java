/*
 * Holds the current business status as an Observable and sends order requests for the logged-in
 * user. returnCar and queryPayResult read the user id and token from the account manager, using
 * empty strings when nobody is logged in. Both pass the caller's response handler straight to the
 * order network. setStatus notifies observers only on a real change, and handleResponse handles
 * replies routed through its own BaseResponse, selected by method number.
 */
package com.evnera.cabs;

import android.content.Context;
import android.widget.Toast;

import com.evnera.cabs.data.CabUsageOutline;
import com.evnera.cabs.data.Recharge;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseResponse;
import com.evnera.cabs.http.asyn.bussinessmodule.OrderCarNetwork;
import com.evnera.cabs.listener.OnResponseListener;
import com.loopj.android.http.ResponseHandlerInterface;

import java.util.Observable;

import org.json.JSONObject;

/**
 * 业务管理
 */

public class BussinessManager extends Observable implements OnResponseListener  {
	
	/**
	 * Status values kept in mStatus; setStatus accepts any int, not only these.
	 */
	public static final int STATUS_NONE = 0;
	public static final int STATUS_PREVIEW = 1;
	public static final int STATUS_DRIVING = 2;
	public static final int STATUS_BREAKDOWN = 3;
	public static final int STATUS_TRAFFIC_ACCIDENT = 4;
	public static final int STATUS_NOT_PAY =5;
	private Context mContext;

	private int mStatus = STATUS_NONE;
	
	private OrderCarNetwork mOrderCarNetwork;
	private BaseResponse mOrderCarResponse;
	
	private String mCurrMainOrderid = "";

	public BussinessManager(Context context) {
		mContext = context;
		
		mOrderCarNetwork = new OrderCarNetwork(context);
		mOrderCarResponse = new BaseResponse(context);
		
		mOrderCarResponse.setOnResponseListener(this);
	}

	@Override
	public void handleResponse(int mothedSN,String info, JSONObject response,
			JSONObject... args) {
		// Replies are told apart by method number, and any other number is ignored.
		if (mothedSN == 131853) {
			JSONObject body = response.optJSONObject("body");
			CabUsageOutline.create(body.optJSONObject("rccarusageoutline"));
			body.optJSONArray("coupons");
		} else if (mothedSN == 131850) {
			
			Toast.makeText(mContext, "\u67e5\u8be2\u8ba2\u5355\u6210\u529f", Toast.LENGTH_LONG).show();
			
			Recharge.create(response.optJSONObject("body").optJSONObject("recharge"));
			
		}

		
   }

   
	/**
	 * 还车
	 */
	public void returnCar(String rcOrderid, ResponseHandlerInterface responseHandler){
		String usrid = "";
		String token = "";
		
		// A null user is not treated as an error: the request is still sent, with an empty id and
		// token.
		User user = SystemRuntime.getInstance.getAccountManager().getUser();
		if (user != null) {
			usrid = user.getUserId();
			token = user.getToken();
		}
		mOrderCarNetwork.scanCodeReturnCar(usrid, token, rcOrderid, responseHandler);
	}
	
	/**
	 * 查询支付结果
	 */
	public void queryPayResult(String payorderid,ResponseHandlerInterface responseHandler){
		String usrid = "";
		String token = "";
		
		User user = SystemRuntime.getInstance.getAccountManager().getUser();
		if (user != null) {
			usrid = user.getUserId();
			token = user.getToken();
		}
		mOrderCarNetwork.queryPayResult(usrid, token, payorderid, responseHandler);
	}

	public void setStatus(int status) {

		// Setting the same status again sends no notification. Going from STATUS_NONE to
		// STATUS_DRIVING notifies once, and a repeated STATUS_DRIVING does not.
		if (mStatus != status) {
			mStatus = status;
			setChanged();
			notifyObservers();
		}

	}

	public int getStatus() {
		return mStatus;
	}


}
