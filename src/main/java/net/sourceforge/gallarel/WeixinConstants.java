/*
 * Holds one static string constant, APP_ID, that other classes read directly.
 */
package net.sourceforge.gallarel;

public class WeixinConstants {

    public final static String APP_ID = "YOUR_WECHAT_APP_ID";
}
