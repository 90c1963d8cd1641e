/*
 * Shows the user's invite code and offers sharing to WeChat contacts or Moments as a web-page
 * link. On creation it reads the cached account, builds the views, then requests share details
 * from the server. parseShareInfo turns a reply body into inviteInfo and stores the server's share
 * code when the account has none. loadContactThumb and loadMomentsThumb fetch the share image for
 * their own listener, and buildWebpageMessage wraps the link, texts and thumbnail into a WeChat
 * message.
 */
package com.evnera.cabs.ui;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.Utils.Constants;
import com.evnera.cabs.data.User;
import com.evnera.cabs.http.asyn.BaseNetwork;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity {
    //注册微信
    IWXAPI wxApi;
    private RequestHandle requestHandle;
    DisplayImageOptions imageOptions;

    String userId, token;
    TextView inviteCodeText;

    private String shareCode;
    private ImageButton backButton;
    private ImageView contactButton, momentsButton;
    InviteInfo inviteInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite);
        // Must run before initViews, which shows the cached shareCode.
        readUserInfo();
        wxApi = WXAPIFactory.createWXAPI(this.getApplicationContext(),
                "YOUR_WX_APP_ID");
        // Images are cached in memory and on disk, so both share targets can reuse one download of
        // the same URL.
        imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
                .cacheOnDisk(true).build();

        initViews();

        requestShareLink();
    }

    private void readUserInfo() {
        User user = SystemRuntime.getInstance.getAccountManager().getUser();
        if (user != null) {
            userId = user.getUserId();
            token = user.getToken();
            shareCode = user.getShareCode();
        }
    }

    /**
     * userid and token are null when no account is cached. The handle is kept so onDestroy can
     * cancel a request still in flight.
     */
    private void requestShareLink() {
        BaseNetwork apiReq = new BaseNetwork(this,
                Constants.CABS_SERVER_URL, "rcuser", "createShareLink");
        showProgressDialog();
        RequestParams params = new RequestParams();
        params.add("userid", userId);
        params.add("token", token);
        requestHandle = apiReq.atomicGet(params, new ShareLinkCallback(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a request still running is cancelled; true lets it be interrupted mid-flight.
        if ((requestHandle != null) && (!requestHandle.isFinished())
                && (!requestHandle.isCancelled())) {
            requestHandle.cancel(true);
            requestHandle = null;
        }
    }

    /**
     * Requires a cached account, since its share code is read without a null check. The server's
     * code is saved to the account and shown only when the local code is null or blank. An
     * existing local code is kept, and the text view is left as it was.
     */
    final void parseShareInfo(JSONObject bodyObj) {
        inviteInfo = new InviteInfo();
        inviteInfo.linkUrl = bodyObj
                .optString("linkurl");
        inviteInfo.title = bodyObj.optString("title");
        inviteInfo.imageUrl = bodyObj
                .optString("imageurl");
        inviteInfo.shareCode = bodyObj
                .optString("sharecode");
        inviteInfo.description = bodyObj
                .optString("description");
        User account = SystemRuntime.getInstance.getAccountManager()
                .getUser();

        String localsharecode = account.getShareCode();

        if ((localsharecode == null)
                || (localsharecode.trim().length() == 0)) {
            account.setShareCode(inviteInfo.shareCode);
            SystemRuntime.getInstance.getAccountManager().setUser(
                    account);
            inviteCodeText.setText(inviteInfo.shareCode);
        }
    }

    /**
     * Not cancelable, so Back cannot close it; only the button, through
     * NetworkErrorDismissListener, dismisses it.
     */
    final void showNetworkErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("网络错误");
        builder.setMessage("网络错误，请稍后重试");
        builder.setNegativeButton(
                "确定",
                new NetworkErrorDismissListener(this)).setCancelable(
                false).create().show();
    }


    /**
     * Account data is cleared before the dialog appears. Because the dialog is not cancelable, the
     * user must go through ReloginDismissListener.
     */
    final void showReloginDialog() {
        SystemRuntime.getInstance.getAccountManager().clearData();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("重新登录");
        builder.setMessage("您的登录已失效，请重新登录");
        builder.setNegativeButton("确定",
                new ReloginDismissListener(this)).setCancelable(false)
                .create().show();
    }


    private void initViews() {
        backButton = (ImageButton) findViewById(R.id.back_btn);
        backButton.setOnClickListener(new BackClickListener(this));
        TextView titleTxt = (TextView) findViewById(R.id.title_value_text);
        titleTxt.setText("邀请有礼");
        inviteCodeText = (TextView) findViewById(R.id.invite_code_text);
        // Shows the cached code, which stays null until parseShareInfo fills it for an account
        // that had none.
        inviteCodeText.setText(shareCode);

        inviteCodeText
                .setOnLongClickListener(new InviteCodeLongClickListener(this));

        contactButton = (ImageView) findViewById(R.id.weixin_contact);
        contactButton.setOnClickListener(new ShareToContactListener(this));
        momentsButton = (ImageView) findViewById(R.id.weixin_quan);
        momentsButton.setOnClickListener(new ShareToMomentsListener(this));
    }

    /**
     * Does nothing until parseShareInfo has set inviteInfo; the loaded bitmap is delivered to
     * ContactThumbLoadListener.
     */
    final void loadContactThumb() {
        if (inviteInfo != null) {
            ImageLoader.getInstance().loadImage(inviteInfo.imageUrl,
                    imageOptions,
                    new ContactThumbLoadListener(this));
        }
    }


    /**
     * Performs the same load as loadContactThumb but delivers to MomentsThumbLoadListener, so the
     * listener decides the share target.
     */
    final void loadMomentsThumb() {
        if (inviteInfo != null) {
            ImageLoader.getInstance().loadImage(inviteInfo.imageUrl,
                    imageOptions,
                    new MomentsThumbLoadListener(this));
        }
    }


    /**
     * Wraps linkUrl in a WeChat web-page object and sets the message title, description and
     * thumbnail from the given values.
     */
    final WXMediaMessage buildWebpageMessage(InviteInfo info,
                                             Bitmap thumbBmp) {
        WXMediaMessage msg;
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = info.linkUrl;
        msg = new WXMediaMessage(webpage);
        msg.title = info.title;
        msg.description = info.description;
        msg.setThumbImage(thumbBmp);
        return msg;
    }

    /**
     * Every field starts empty, and parseShareInfo overwrites all five from the reply body.
     */
    class InviteInfo {
        String shareCode = "", linkUrl = "", title = "", description = "", imageUrl = "";
    }
}
