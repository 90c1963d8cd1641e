/*
 * Reuses the friend-share flow of ContactThumbLoadListener and only passes the WeChat timeline
 * scene.
 */
package com.evnera.cabs.ui;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 分享图片加载完成后，把邀请网页发到微信朋友圈
 */
class MomentsThumbLoadListener extends ContactThumbLoadListener {

    MomentsThumbLoadListener(InviteActivity activity) {
        super(activity, SendMessageToWX.Req.WXSceneTimeline);
    }
}
