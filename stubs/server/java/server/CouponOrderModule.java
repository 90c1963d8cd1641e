// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

/** Buying a coupon promotion (from seed.json): a pay order for its fee. */
class CouponOrderModule {
    CouponOrderModule(CabsServer s) {
        s.on("cporder/createCouponPromotionOrderAndPayOrder", 0x20701, c -> {
            JSONObject u = c.user();
            int type = UserModule.payType(c);
            JSONObject cp = s.couponPromotions.get(c.need("cpid"));
            if (cp == null) throw Call.fail("no such promotion");
            if (cp.getLong("enddate") < System.currentTimeMillis()) throw Call.fail("this promotion has ended");
            return s.newPayOrder("cporder", u.getString("userid"), s.nextId("CO"), cp.getDouble("cpfee"), type);
        });
        // the app learns of the payment from the pay order alone
        s.onPaid("cporder", po -> { });
    }
}
