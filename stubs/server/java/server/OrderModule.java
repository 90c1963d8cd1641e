// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

class OrderModule {
    static final int RESERVED = 0, DRIVING = 1, UNPAID = 2, FINISHED = 5, CANCELLED = 6;
    static final long HOLD_MS = 15 * 60 * 1000L;
    private final CabsServer s;

    OrderModule(CabsServer server) {
        s = server;
        s.beforeEach(this::expire);
        s.on("rccar/previewRccar", 0x20301, c -> {
            JSONObject u = c.user();
            JSONObject car = car(c.need("carid"));
            JSONObject active = active(s, u);
            int verify = u.getInt("verifystatus");
            return Call.obj("carinfo", StationModule.car(car), "serviceinfo", new JSONArray(),
                    "usererrorstatus", Call.obj("lockstate", -1,
                            "identityauthority", verify == 3 ? -1 : 0,
                            "depositstate", u.getInt("depositstatus") == 1 ? -1 : 0,
                            "orderstate", active == null ? -1 : active.getInt("orderstatus"), "trafficoffence", -1));
        });
        s.on("rcorder/bookingRccar", 0x20302, c -> {
            JSONObject u = c.user();
            JSONObject car = car(c.need("carid"));
            if (u.getInt("verifystatus") != 3) throw Call.fail("your driving licence is not verified");
            if (u.getInt("depositstatus") != 1) throw Call.fail("please pay the deposit first");
            if (active(s, u) != null) throw Call.fail("you already have an order in progress");
            if (car.getInt("state") != 0) throw Call.fail("this car is not free");
            String id = s.nextId("RC"), reservation = s.nextId("RS");
            car.put("state", 1);
            s.orders.put(id, Call.obj("rcorderid", id, "carid", car.getString("id"), "cduserid", u.getString("userid"),
                    "useraccid", u.optString("useraccid"), "stationid", car.getString("stationid"),
                    "stationname", car.getString("stationname"), "starttime", System.currentTimeMillis(), "endtime", 0L,
                    "orderstatus", RESERVED, "renttype", c.num("renttype", 0), "pickcartype", 0, "returncartype", 0,
                    "assitquery", 0, "ispeccancy", 0, "ifhasaccident", 0, "ifhasfaulty", 0, "ifusedcoupon", 0,
                    "splitrate", 0.0, "rentmoney", 0.0, "attachmoney", 0.0, "couponmoney", 0.0, "payamount", 0.0,
                    "servicenum", 0, "resorderid", reservation, "activedorderid", reservation, "rurorderid", "", "pickcartime", 0L,
                    "returncartime", 0L, "usagecartime", 0));
            return null;
        });
        s.on("rcorder/cancleBookingRccar", 0x20303, c -> {
            JSONObject o = own(c, RESERVED);
            close(o, CANCELLED);
            return null;
        });
        s.on("rcorder/queryActivedRcorderid", 0x20304, c -> {
            JSONObject o = active(s, c.user());
            if (o == null) throw Call.fail("no active order");
            return Call.obj("rcorderid", o.getString("rcorderid"));
        });
        s.on("rcorder/queryRcorderActivedDetails", 0x20305, c -> {
            JSONObject o = own(c, -1);
            int type = o.getInt("orderstatus");
            if (type > UNPAID) throw Call.fail("this order is no longer active");
            JSONObject car = s.cars.get(o.getString("carid"));
            long now = System.currentTimeMillis();
            JSONObject child;
            if (type == RESERVED) {
                long left = o.getLong("starttime") + HOLD_MS - now;
                child = Call.obj("baseinfo", baseinfo(car), "resorderid", o.getString("resorderid"),
                        "rcorderid", o.getString("rcorderid"), "rescarid", o.getString("carid"),
                        "renttype", o.getInt("renttype"), "pickcartype", 0, "submittime", o.getLong("starttime"),
                        "skconfirmtime", 0L, "finishtime", o.getLong("starttime") + HOLD_MS,
                        "lefttime", (int) Math.max(0, (left + 59999) / 60000), "resordstatus", 0, "resordinfo", "",
                        "resordmoney", 0.0, "closetype", 0);
            } else if (type == DRIVING) {
                long minutes = minutes(o.getLong("pickcartime"), now);
                child = Call.obj("baseinfo", baseinfo(car), "orderstatus", DRIVING, "starttime", o.getLong("pickcartime"),
                        "rurorderid", o.getString("rurorderid"), "ordertype", o.getInt("renttype"), "splitrate", 0.0,
                        "rentoutskid", car.getString("skid"), "stationid", o.getString("stationid"),
                        "usagecartime", minutes, "ordername", "", "usageorder", 0, "rcorderid", o.getString("rcorderid"),
                        "rentcost", fee(minutes, car), "reducetime", 0, "carid", o.getString("carid"));
            } else {
                child = outline(o, car);
            }
            return Call.obj("serialno", c.num("serialno", 0),
                    "ordertype", type, "rcorder", order(o), "childorder", child);
        });
        s.on("rcorder/scanCodePickCar", 0x20306, c -> {
            JSONObject o = own(c, RESERVED);
            JSONObject car = s.cars.get(o.getString("carid"));
            if (!car.getString("skid").equals(c.need("skid"))) throw Call.fail("this code does not belong to your car");
            String usage = s.nextId("RU");
            car.put("state", 2);
            o.put("orderstatus", DRIVING).put("pickcartime", System.currentTimeMillis()).put("rurorderid", usage)
                    .put("activedorderid", usage);
            return null;
        });
        s.on("rcorder/scanCodeReturnCar", 0x20307, c -> {
            JSONObject o = own(c, DRIVING);
            JSONObject car = s.cars.get(o.getString("carid"));
            long now = System.currentTimeMillis();
            long minutes = minutes(o.getLong("pickcartime"), now);
            double money = fee(minutes, car);
            close(o, UNPAID);
            o.put("returncartime", now).put("usagecartime", minutes).put("rentmoney", money).put("payamount", money);
            return Call.obj("rcorderid", o.getString("rcorderid"));
        });
        s.on("rcorder/queryPayResult", 0x20308, c -> {
            JSONObject u = c.user();
            JSONObject po = s.payOrders.get(c.need("payorderid"));
            if (po == null || !po.getString("userid").equals(u.getString("userid"))) throw Call.fail("no such pay order");
            if (!po.getBoolean("paid")) throw Call.fail("not paid yet");
            return null;
        });
        s.on("rcorder/payRcorder", 0x20309, c -> {
            JSONObject o = own(c, UNPAID);
            int type = UserModule.payType(c);
            return s.newPayOrder("rcorder", o.getString("cduserid"), o.getString("rcorderid"), o.getDouble("payamount"), type);
        });
        s.on("rcorder/queryRcorderList", 0x2030B, "{\"rcorderlist\":[]}", c -> {
            String userid = c.user().getString("userid");
            long type = c.num("type", 0);
            List<JSONObject> out = new ArrayList<>();
            for (JSONObject o : s.orders.values()) {
                int st = o.getInt("orderstatus");
                if (o.getString("cduserid").equals(userid) && (type == 0 || type == 1 && st >= FINISHED || type == 2 && st == UNPAID)) {
                    out.add(order(o));
                }
            }
            Collections.reverse(out);
            return Call.obj("rcorderlist", c.page(out));
        });
        s.on("rcorder/previewRcorderPayinfo", 0x2030D, c -> {
            JSONObject o = own(c, -1);
            if (o.getLong("returncartime") == 0) throw Call.fail("the car is not returned yet");
            return Call.obj("rccarusageoutline", outline(o, s.cars.get(o.getString("carid"))));
        });
        s.onPaid("rcorder", po -> {
            JSONObject o = s.orders.get(po.getString("ref"));
            if (o.getInt("orderstatus") != UNPAID) return;
            o.put("orderstatus", FINISHED);
            JSONObject u = s.users.get(o.getString("cduserid"));
            u.put("aggamount", u.getDouble("aggamount") + po.getDouble("amount"));
            u.put("consumertimes", u.getInt("consumertimes") + 1);
        });
    }

    private void expire() throws Exception {
        long now = System.currentTimeMillis();
        for (JSONObject o : s.orders.values()) {
            if (o.getInt("orderstatus") == RESERVED && o.getLong("starttime") + HOLD_MS <= now) close(o, CANCELLED);
        }
    }

    private void close(JSONObject o, int status) throws Exception {
        o.put("orderstatus", status).put("endtime", System.currentTimeMillis());
        s.cars.get(o.getString("carid")).put("state", 0);
    }

    private JSONObject car(String id) {
        JSONObject car = s.cars.get(id);
        if (car == null) throw Call.fail("no such car");
        return car;
    }

    /** The user's order that is reserved, driving or unpaid, or null. */
    static JSONObject active(CabsServer s, JSONObject u) throws Exception {
        for (JSONObject o : s.orders.values()) {
            if (o.getString("cduserid").equals(u.getString("userid")) && o.getInt("orderstatus") <= UNPAID) return o;
        }
        return null;
    }

    private JSONObject own(Call c, int status) throws Exception {
        JSONObject u = c.user();
        JSONObject o = s.orders.get(c.need("rcorderid"));
        if (o == null || !o.getString("cduserid").equals(u.getString("userid"))) throw Call.fail("no such order");
        if (status >= 0 && o.getInt("orderstatus") != status) throw Call.fail("the order is not in the right state");
        return o;
    }

    private JSONObject order(JSONObject o) throws Exception {
        return Call.copy(o).put("carinfo", StationModule.car(s.cars.get(o.getString("carid"))));
    }

    private static JSONObject baseinfo(JSONObject car) throws Exception {
        return Call.obj("carmodel", car.getString("carmodel"), "carbrand", car.getString("carbrand"),
                "stationname", car.getString("stationname"), "currentkm", car.getDouble("currentkm"),
                "milesrange", car.getDouble("milesrange"), "priceperhour", car.getDouble("priceperhour"),
                "maxfeeoneday", car.getDouble("maxfeeoneday"), "platenumber", car.getString("platenumber"));
    }

    private static JSONObject outline(JSONObject o, JSONObject car) throws Exception {
        return Call.obj("pickcartime", o.getLong("pickcartime"), "returncartime", o.getLong("returncartime"),
                "price", car.getDouble("priceperhour"), "rurorderid", o.getString("rurorderid"),
                "rcorderid", o.getString("rcorderid"), "usagecartime", o.getInt("usagecartime"),
                "platenum", car.getString("platenumber"), "paymoney", o.getDouble("payamount"));
    }

    private static long minutes(long from, long to) {
        return Math.max(1, (to - from + 59999) / 60000);
    }

    private static double fee(long minutes, JSONObject car) throws Exception {
        long hours = (minutes + 59) / 60;
        double cap = car.getDouble("maxfeeoneday");
        double money = (hours / 24) * cap + Math.min((hours % 24) * car.getDouble("priceperhour"), cap);
        return Math.round(money * 100) / 100.0;
    }
}
