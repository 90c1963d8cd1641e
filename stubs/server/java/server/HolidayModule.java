// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holiday promotions (holidayPromotion/*, hporder/*): a rental for the holiday at a fixed fee, picked up at one of
 * the promotion's stations, each with a number of cars; joining takes one of the station's cars.
 */
class HolidayModule {
    private final CabsServer s;
    private final Map<String, JSONObject> promotions = new LinkedHashMap<>();
    private final Map<String, JSONObject> hporders = new LinkedHashMap<>();

    HolidayModule(CabsServer server) throws Exception {
        s = server;
        // 2027-02-05 10:00 to 2027-02-13 18:00, Beijing time
        JSONObject hp = Call.obj("hpid", "HP1001", "title", "春节租车", "fee", 1999.0, "starttime", 1801792800000L,
                "endtime", 1802512800000L, "stations", new JSONObject());
        for (String id : new String[] {"S1001", "S1002", "S1003"}) {
            hp.getJSONObject("stations").put(id, Call.obj("total", 3, "rented", 0));
        }
        promotions.put("HP1001", hp);
        s.on("holidayPromotion/queryHolidayPromotion", 0x20911, c -> {
            JSONObject p = promotion(c.need("hpid"));
            return reply(p, c.has("userid") ? joined(c.user(), p) : null);
        });
        s.on("holidayPromotion/queryHpromotionStations", 0x20912, "{\"stationlist\":[]}", c -> {
            JSONObject p = promotion(c.need("hpid"));
            JSONArray list = new JSONArray();
            for (String id : p.getJSONObject("stations").keySet()) list.put(station(p, id));
            return Call.obj("stationlist", list);
        });
        s.on("hporder/queryHporder", 0x20913, c -> {
            String userid = c.user().getString("userid");
            JSONObject o = hporders.get(c.need("hporderid"));
            if (o == null || !o.getString("userid").equals(userid)) throw Call.fail("no such order");
            return reply(promotion(o.getString("hpid")), o);
        });
        s.on("hporder/createHporder", 0x20914, c -> {
            JSONObject u = c.user();
            JSONObject p = promotion(c.need("hpid"));
            JSONObject counts = p.getJSONObject("stations").optJSONObject(c.need("stationid"));
            if (counts == null) throw Call.fail("this station is not in the promotion");
            if (joined(u, p) != null) throw Call.fail("you have already joined");
            if (counts.getInt("rented") >= counts.getInt("total")) throw Call.fail("no car is left at this station");
            counts.put("rented", counts.getInt("rented") + 1);
            String id = s.nextId("HO");
            JSONObject o = Call.obj("hporderid", id, "hpid", p.getString("hpid"), "userid", u.getString("userid"),
                    "stationid", c.opt("stationid"), "carstatus", 0, "createtime", System.currentTimeMillis());
            hporders.put(id, o);
            MsgModule.send(u.getString("userid"), "报名成功", "您已报名" + p.getString("title") + "，请按时到"
                    + s.stations.get(c.opt("stationid")).getString("staname") + "取车");
            return null;
        });
    }

    /** The user's order for the promotion, or null. */
    private JSONObject joined(JSONObject u, JSONObject p) throws Exception {
        for (JSONObject o : hporders.values()) {
            if (o.getString("userid").equals(u.getString("userid")) && o.getString("hpid").equals(p.getString("hpid"))) return o;
        }
        return null;
    }

    private JSONObject promotion(String hpid) {
        JSONObject p = promotions.get(hpid);
        if (p == null) throw Call.fail("no such promotion");
        return p;
    }

    private JSONObject station(JSONObject p, String id) throws Exception {
        JSONObject st = s.stations.get(id), counts = p.getJSONObject("stations").getJSONObject(id);
        int total = counts.getInt("total"), rented = counts.getInt("rented");
        return Call.obj("stationid", id, "staname", st.getString("staname"), "longitude", st.getDouble("longitude"),
                "latitude", st.getDouble("latitude"), "totalCarmun", total, "rentcarnum", rented, "leftCarnum", total - rented);
    }

    private JSONObject reply(JSONObject p, JSONObject order) throws Exception {
        int left = 0;
        for (String id : p.getJSONObject("stations").keySet()) left += station(p, id).getInt("leftCarnum");
        JSONObject body = Call.obj("holidaypromotion", Call.obj("hpid", p.getString("hpid"), "title", p.getString("title"),
                "fee", p.getDouble("fee"), "starttime", p.getLong("starttime"), "endtime", p.getLong("endtime"),
                "restcount", left));
        if (order != null) {
            JSONObject o = Call.copy(order, "userid");
            o.put("station", station(p, order.getString("stationid")));
            body.put("hporder", o);
        }
        return body;
    }
}
