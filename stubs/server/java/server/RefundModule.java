// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** Deposit refunds: a user applies for one and may cancel it. */
class RefundModule {
    static final int APPLIED = 0, CANCELLED = 2;
    /** Reply status of queryUserRefundInfo while a refund is open. */
    static final int OPEN = 1;
    /** The latest refund of each user, by userid. */
    private final Map<String, JSONObject> refunds = new HashMap<>();

    RefundModule(CabsServer s) {
        s.on("refund/queryUserRefundInfo", 0x20A01, c -> {
            JSONObject u = c.user();
            JSONObject open = open(u);
            if (open != null) throw Call.reply(OPEN, "退款申请处理中", Call.obj("refundApply", open));
            double deposit = u.getDouble("deposit"), due = Math.max(0, UserModule.DEPOSIT - deposit);
            return Call.obj("refundable", deposit > 0 && OrderModule.active(s, u) == null ? 1 : 0,
                    "userinfo", Call.obj("realname", u.optString("realname"), "mobile", u.optString("mobile"),
                            "licenceno", u.optString("licenceno"), "deposit", deposit,
                            "depositstatus", due > 0 ? 1 : 2, "rechagdeposite", due));
        });
        s.on("refund/applyRefund", 0x20A02, c -> {
            JSONObject u = c.user();
            String bank = c.need("bankname"), card = c.need("cardno"), reason = c.need("arinfo");
            if (open(u) != null) throw Call.fail("您已有退款申请在处理中");
            if (u.getDouble("deposit") <= 0) throw Call.fail("您没有可退的保证金");
            if (OrderModule.active(s, u) != null) throw Call.fail("您有未完成的订单，暂不能退款");
            JSONObject r = Call.obj("arid", s.nextId("AR"), "userid", u.getString("userid"), "arstatus", APPLIED,
                    "refundfee", u.getDouble("deposit"), "arinfo", reason, "bankname", bank, "cardno", card,
                    "applyTime", System.currentTimeMillis(), "handleTime", 0L, "finishTime", 0L);
            refunds.put(u.getString("userid"), r);
            return Call.obj("refundApply", r);
        });
        s.on("refund/cancelRefund", 0x20A03, c -> {
            JSONObject u = c.user();
            JSONObject r = open(u);
            if (r == null || !r.getString("arid").equals(c.need("arid"))) throw Call.fail("没有这条退款申请");
            r.put("arstatus", CANCELLED).put("finishTime", System.currentTimeMillis());
            throw Call.reply(255, "退款申请已取消", Call.obj("refundApply", r));
        });
    }

    /** The user's refund that is applied, or null. */
    private JSONObject open(JSONObject u) {
        JSONObject r = refunds.get(u.optString("userid"));
        return r != null && r.optInt("arstatus") == APPLIED ? r : null;
    }
}
