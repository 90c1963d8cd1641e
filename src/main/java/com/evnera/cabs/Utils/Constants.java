/*
 * Holds app-wide constants: server addresses, the station database file name, intent extra keys,
 * request and flag codes, and event-bus tag strings. None of it changes at run time. The server
 * address is read from a system property once, when the class is first loaded, so setting the
 * property after that has no effect.
 */
package com.evnera.cabs.Utils;

public class Constants {
	
	/** 服务器地址，可用系统属性 cabs.server 指定 */
	public static final String SERVER_ADDRESS = System.getProperty("cabs.server", "http://203.0.113.10:8080");
	/**
	 * Built from SERVER_ADDRESS: with cabs.server unset, this is the default address followed by
	 * "/microcabs".
	 */
	public static final String CABS_SERVER_URL = SERVER_ADDRESS + "/microcabs";
	public static final String CAB_STATION_DB = "pilenet_20151127.sqlite";

	/** 调试模式：错误以弹框显示错误码 */
	public static final boolean DEBUG = false;

	public static final String INTENT_WEB_TITLE_KEY = "title";
	public static final String INTENT_WEB_WEBVIEW_KEY = "webview";

	public final static int IMAGE_SELECT_FLAG_USER_PHOTO = 1;// 相册里选头像
	public final static int IMAGE_SELECT_FLAG_USER_PLATE = 2;// 相册里选照片

	public static final int LIMIT_GET_AUTHCODE_DUARING = 90;
	public static final String ISEMULATOR = "isemulator";

	/**
	 * 设置提现密碼，如果是通过邮箱过去来的，则忘记原密码
	 */
	public static final int CHANGE_PSD_MOBILE_KEEP = 0;
	public static final int CHANGE_PSD_OLD_PSD_KEEP = 1;
	public static final String CHANGE_PSD_KEY = "change_psd_key";
	/**
	 * String tags that name events sent over the event bus. Senders and receivers must use the
	 * same string.
	 */
	public interface EventBusTag{
		/** eventbus 訂單界面狀態刷新請求 */
		public final static String LOOK_ORDER_STATE = "look_order";
		/** eventbus 登陆成功通知 */
		public final static String LOGIN_SUCCESS = "login_sucess";
		/** eventbus 微信支付成功通知 */
		public final static String PAY_SUCCESS_WX = "pay_success_wx";
		/** 自定义GPS回调 */
		public final static String RECEIVE_GPS = "receive_gps";
		/** 报文返回被顶掉了 */
		public static final String OTHER_LOGIN = "other_login";
		public static final String BUSSINESS_PAY_SUCCESS = "bussiness_pay_success";
		public static final String PREVIEW_CAR_SUCCESS = "preview_car_success";
	}

	public static final int REQUEST_CODE_REGISTER = 1026;


	public static final String INTENT_RESULT_FROM = "intent_result_from";
}
