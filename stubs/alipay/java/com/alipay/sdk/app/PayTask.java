// Stand-in for Alipay's PayTask: billing is not rebuilt, so every payment answers "unpaid: the user left the payment" (6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /** Returns the result string {@code resultStatus={..};memo={..};result={..}}; nothing is ever paid. */
    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }

    public String getVersion() {
        return "stand-in";
    }
}
