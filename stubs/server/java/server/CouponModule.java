// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Coupons held by each user: a new user's gift on first look, and those issued with issue(). */
public class CouponModule {
    static final int VOUCHER = 0, REDUCTION = 1;
    static final long DAY = 24 * 3600 * 1000L;
    private static CouponModule instance;
    private final CabsServer s;
    private final Map<String, List<JSONObject>> coupons = new HashMap<>();

    CouponModule(CabsServer server) {
        s = server;
        instance = this;
        s.on("coupon/getCouponsWithConditions", 0x20B01, c -> {
            return Call.obj("coupons", c.page(held(c.user().getString("userid"))));
        });
    }

    /** Gives the user a coupon valid from now for the given days. */
    public static void issue(String userid, int type, double discount, double sum, String description, int days)
            throws Exception {
        synchronized (instance.s) {
            instance.add(instance.held(userid), type, discount, sum, description, days);
        }
    }

    private List<JSONObject> held(String userid) throws Exception {
        List<JSONObject> list = coupons.get(userid);
        if (list == null) {
            list = new ArrayList<>();
            coupons.put(userid, list);
            add(list, VOUCHER, 10, 0, "新用户专享，租车时可抵扣10元", 30);
            add(list, REDUCTION, 20, 100, "租车费用满100元减20元", 30);
        }
        return list;
    }

    private void add(List<JSONObject> list, int type, double discount, double sum, String description, int days)
            throws Exception {
        long now = System.currentTimeMillis();
        list.add(Call.obj("couponid", s.nextId("CP"), "type", type, "description", description,
                "discountmoney", discount, "summoney", sum, "starttime", now, "endtime", now + days * DAY,
                "showicon", 0, "iconurl", ""));
    }
}
