// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** Coupon promotions (from seed.json) and the orders that buy them. */
class CouponOrderModule {
    static final int UNPAID = 0, PAID = 1;
    final Map<String, JSONObject> promotions = new LinkedHashMap<>();
    final Map<String, JSONObject> cporders = new LinkedHashMap<>();

    CouponOrderModule(CabsServer s) throws Exception {
        JSONArray seed = new JSONObject(new String(CabsServer.readAll(CabsServer.class.getResourceAsStream("seed.json")),
                StandardCharsets.UTF_8)).getJSONArray("couponpromotions");
        for (int i = 0; i < seed.length(); i++) promotions.put(seed.getJSONObject(i).getString("cpid"), seed.getJSONObject(i));
        s.on("cporder/createCouponPromotionOrderAndPayOrder", 0x20701, c -> {
            JSONObject u = c.user();
            int type = UserModule.payType(c);
            JSONObject cp = promotions.get(c.need("cpid"));
            if (cp == null) throw Call.fail("no such promotion");
            if (cp.getLong("enddate") < System.currentTimeMillis()) throw Call.fail("this promotion has ended");
            String id = s.nextId("CO");
            cporders.put(id, Call.obj("cporderid", id, "cpid", cp.getString("cpid"), "userid", u.getString("userid"),
                    "fee", cp.getDouble("cpfee"), "createtime", System.currentTimeMillis(), "status", UNPAID, "paytime", 0L));
            return s.newPayOrder("cporder", u.getString("userid"), id, cp.getDouble("cpfee"), type);
        });
        s.onPaid("cporder", po -> cporders.get(po.getString("ref")).put("status", PAID).put("paytime", System.currentTimeMillis()));
    }
}
