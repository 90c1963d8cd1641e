// Stand-in: replacement for the app's JSON server, used by tests and the start command.
package server;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Coupon promotions on show (cporder/queryCouponPromotions), newest first: each has a banner picture and a page
 * whose button calls the app's script interface {@code cabs.buyPromotion(cpid, title, info, fee, content, enddate)}.
 */
public class PromotionModule {
    private static PromotionModule current;
    private final CabsServer s;
    private final Map<String, JSONObject> promotions;

    /** Lists the promotions that have not ended, from the catalogue the coupon orders sell. */
    PromotionModule(CabsServer server) {
        s = server;
        promotions = s.couponPromotions;
        current = this;
        s.on("cporder/queryCouponPromotions", 0x20901, "{\"couponpromotionlist\":[]}", c -> {
            if (c.has("userid")) c.user();
            List<JSONObject> all = new ArrayList<>();
            for (JSONObject p : promotions.values()) {
                if (p.getLong("enddate") < System.currentTimeMillis()) continue;
                if (p.optString("cpurl").isEmpty()) publishPage(p);
                all.add(0, Call.copy(p));
            }
            return Call.obj("couponpromotionlist", c.page(all));
        });
    }

    /** Adds a promotion to the catalogue, as the operators do; returns its id. */
    public static String add(String title, String info, double fee, String content, long enddate) {
        synchronized (current.s) {
            try {
                String id = current.s.nextId("CP");
                current.promotions.put(id, Call.obj("cpid", id, "cptitle", title, "cpinfo", info, "cpfee", fee,
                        "cpcontent", content, "enddate", enddate));
                return id;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private void publishPage(JSONObject p) throws Exception {
        String id = p.getString("cpid");
        String call = String.format(Locale.US, "cabs.buyPromotion('%s','%s','%s',%.2f,'%s',%d)", id,
                p.getString("cptitle"), p.getString("cpinfo"), p.getDouble("cpfee"), p.getString("cpcontent"),
                p.getLong("enddate"));
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + p.getString("cptitle")
                + "</title></head><body><h2>" + p.getString("cptitle") + "</h2><p>" + p.getString("cpinfo")
                + "</p><p>" + p.getString("cpcontent") + "</p><p>" + String.format(Locale.US, "%.2f", p.getDouble("cpfee"))
                + "元</p><button id=\"buy\" onclick=\"" + call + "\">立即购买</button></body></html>";
        p.put("cpurl", s.saveFile("promotion-" + id + ".html", html.getBytes(StandardCharsets.UTF_8)));
        p.put("picurl", s.saveFile("banner-" + id + ".png", banner(promotions.size() + id.hashCode())));
    }

    /** A 60x20 picture of one solid colour picked by the seed. */
    private static byte[] banner(int seed) throws Exception {
        return CabsServer.png(60, 20, (seed * 0x9E3779B1) | 0x404040);
    }
}
