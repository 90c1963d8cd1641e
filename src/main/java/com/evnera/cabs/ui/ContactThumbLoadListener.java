/*
 * Once the share image has loaded, builds a web page message from the activity's invite info with
 * a 120x120 thumbnail and sends it to WeChat in the chosen scene. The default scene is a chat with
 * a contact. If WeChat is not installed, the send is refused, or the image fails to load, the user
 * sees a long toast.
 */
package com.evnera.cabs.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享图片加载完成后，把邀请网页发给微信好友
 */
class ContactThumbLoadListener extends SimpleImageLoadingListener {
    private final InviteActivity activity;
    private final int scene;

    ContactThumbLoadListener(InviteActivity activity) {
        this(activity, SendMessageToWX.Req.WXSceneSession);
    }

    ContactThumbLoadListener(InviteActivity activity, int scene) {
        this.activity = activity;
        this.scene = scene;
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        if (!activity.wxApi.isWXAppInstalled()) {
            Toast.makeText(activity, "您还没有安装微信，无法分享", Toast.LENGTH_LONG).show();
            return;
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction id.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = activity.buildWebpageMessage(activity.inviteInfo,
                Bitmap.createScaledBitmap(loadedImage, 120, 120, true));
        req.scene = scene;
        if (!activity.wxApi.sendReq(req)) {
            Toast.makeText(activity, "分享失败，请稍后重试", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        Toast.makeText(activity, "分享图片加载失败，请稍后重试", Toast.LENGTH_LONG).show();
    }
}
