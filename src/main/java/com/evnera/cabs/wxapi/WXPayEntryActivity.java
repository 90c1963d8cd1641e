/*
 * Receives WeChat SDK results. Each intent, first or new, goes to handleIntent, and the activity
 * finishes when the intent is not handled. A pay response is mapped to 1, 0 or -1 and posted on
 * the event bus. The activity then finishes.
 */
package com.evnera.cabs.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evnera.cabs.Utils.Constants;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

/**
 * 微信支付结果回调：支付成功时通知账单界面（String），并把结果 1 成功、0 取消、-1 失败通知押金和活动支付界面（Integer）
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that getIntent returns it as well.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    /**
     * Requests coming from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // ERR_OK maps to 1, ERR_USER_CANCEL to 0, and any other code to -1.
            int status = resp.errCode == BaseResp.ErrCode.ERR_OK ? 1
                    : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 0 : -1;
            if (status == 1) {
                // On success a String of the error code is posted first, then the Integer, both
                // under the same tag. Subscribers tell them apart by type.
                EventBus.getDefault().post(String.valueOf(resp.errCode), Constants.EventBusTag.PAY_SUCCESS_WX);
            }
            EventBus.getDefault().post(Integer.valueOf(status), Constants.EventBusTag.PAY_SUCCESS_WX);
        }
        // Finishes for every response type, pay or not.
        finish();
    }
}
