/*
 * Wraps the user account actions of the "rcuser" server module: register, login, password change
 * and reset, profile and photo updates, and deposit status and payment. Each method packs its
 * arguments into a fresh RequestParams and sends them with the base class's get or post. The
 * caller's JSON handler receives the reply. Calls made before login identify the user by phone and
 * auth code. The calls made after login carry userid and token.
 */
package com.evnera.cabs.http.asyn.usermodule;

import android.content.Context;

import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Iterator;
import java.util.Map;

public class AccountNetwork extends BaseNetwork {

	public AccountNetwork(Context context) {
		super(context, Constants.CABS_SERVER_URL, "rcuser");
	}

	// 注册请求
	public void register(String mobile, String authCode, String loginPW,
			JsonHttpResponseHandler response) {
		RequestParams requests = new RequestParams();
		requests.put("phone", mobile);
		requests.put("authcode", authCode);
		requests.put("loginpwd", loginPW);
		get("registerRcuser", requests, response);
	}

	// 登陆请求
	public void login(String phone, String loginPW,
			JsonHttpResponseHandler response) {
		RequestParams requests = new RequestParams();
		requests.put("phone", phone);
		requests.put("loginpwd", loginPW);
		get("rcuserlogin", requests, response);
	}

	// 修改用户头像
	public void updateRcuserPhoto(String userId, String token, File file,
			JsonHttpResponseHandler response) throws FileNotFoundException {
		RequestParams requests = new RequestParams();
		requests.add("userid", userId);
		requests.add("token", token);
		// Putting a File makes the request a multipart upload. With loopj this put throws
		// FileNotFoundException when the file is null or missing, which is why the method declares
		// that exception.
		requests.put("rcuserphoto", file);
		post("updateRcuserPhoto", requests, response);
	}

	// 修改会员相关信息
	public void updateRcuserInfo(String userId, String token,
			Map<String, String> userinfoMap, JsonHttpResponseHandler response) {
		RequestParams requests = new RequestParams();
		requests.add("userid", userId);
		requests.add("token", token);
		// Each map entry becomes one extra field next to userid and token. An empty map sends only
		// those two fields. Entry order follows the map's own iteration order.
		Iterator<Map.Entry<String, String>> iter = userinfoMap.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			requests.add(entry.getKey(), entry.getValue());
		}
		post("updateRcuserInfo", requests, response);
	}

	// 修改登陆密码
	public void modifyLoginPsd(String userId, String token, String oldPsd,
			String newPsd, JsonHttpResponseHandler response) {
		RequestParams requests = new RequestParams();
		requests.add("userid", userId);
		requests.add("token", token);
		requests.add("oldloginpwd", oldPsd);
		requests.add("newloginpwd", newPsd);
		get("modifyRcuserLoginpwd", requests, response);
	}

	// 忘记登录密码,重置登录密码
	public void resetLoginPsd(String mobile, String resetPsdVerifyCode,
			String newLoginPwd, JsonHttpResponseHandler response) {
		RequestParams requests = new RequestParams();
		requests.add("phone", mobile);
		requests.add("authcode", resetPsdVerifyCode);
		requests.add("loginpwd", newLoginPwd);
		get("resetLoginpwd", requests, response);
	}

	/**
	 * Posts caller-built params to any action name as given. Unlike the other methods, it adds
	 * neither userid nor token.
	 */
	public void postPhoto(String action, RequestParams params,
			JsonHttpResponseHandler responseHandler) {
		post(action, params, responseHandler);
	}
	
	//获得押金状态
	public void getDespositeStatus(String usrid,String token,JsonHttpResponseHandler response){
		RequestParams requests = new RequestParams();
		requests.add("userid", usrid);
		requests.add("token", token);
		get("getDepositeInfo", requests, response);
	}
	
	//支付押金
	public void payDesposite(String usrid,String token,int paytype,JsonHttpResponseHandler response){
		RequestParams requests = new RequestParams();
		requests.add("userid", usrid);
		requests.add("token", token);
		// The int overload of put stores the value as its decimal text, so a paytype of 2 is sent
		// as "2".
		requests.put("paytype", paytype);
		get("payDesposite", requests, response);
	}

}
