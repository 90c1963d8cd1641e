package com.evnera.cabs.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.User;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import server.CabsServer;

/** Test fixture: users made through the replacement server's own requests, free cars from its lists. */
final class Renting {
    private static int phones = 0;

    /** A new logged-in user: verified and with the deposit paid when asked. */
    static User user(boolean verified, boolean deposit) throws Exception {
        String phone = String.format("1390%07d", (System.nanoTime() / 1000 + ++phones) % 10000000);
        call("utils/getAuthcode", "phone", phone, "servicename", "RegisterRcuser");
        JSONObject u = call("rcuser/registerRcuser", "phone", phone, "loginpwd", "e10adc3949ba59abbe56e057f20f883e",
                "authcode", CabsServer.start().authCode(phone, "RegisterRcuser"));
        String id = u.getString("userid"), token = u.getString("token");
        if (verified) {
            upload(id, token);
        }
        if (deposit) {
            String po = call("rcuser/payDesposite", "userid", id, "token", token, "paytype", "0").getString("orderid");
            CabsServer.start().markPaid(po);
        }
        User user = User.create(call("rcuser/getRcuserInfo", "userid", id, "token", token));
        SystemRuntime.getInstance.getAccountManager().setUser(user);
        return user;
    }

    /**
     * Like AppTest.waitFor, but runs the main looper one task at a time while its clock moves on:
     * the pull-to-refresh frame re-posts its scroller at once until the scroll's time is up.
     */
    static void step(Callable<Boolean> condition) throws Exception {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (main.isIdle()) {
                Thread.sleep(5);
            } else {
                main.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(2));
        }
    }

    /** Books the car for the user through the server and returns the new order's id. */
    static String book(User u, String carId) throws Exception {
        call("rcorder/bookingRccar", "userid", u.getUserId(), "token", u.getToken(), "carid", carId, "renttype", "0");
        return call("rcorder/queryActivedRcorderid", "userid", u.getUserId(), "token", u.getToken()).getString("rcorderid");
    }

    /** Runs one order action (cancleBookingRccar, scanCodePickCar, scanCodeReturnCar) on the user's order. */
    static void order(User u, String action, String rcorderid, String... more) throws Exception {
        String[] kv = {"userid", u.getUserId(), "token", u.getToken(), "rcorderid", rcorderid};
        String[] all = java.util.Arrays.copyOf(kv, kv.length + more.length);
        System.arraycopy(more, 0, all, kv.length, more.length);
        call("rcorder/" + action, all);
    }

    /** The first free car the station lists show, as the app sees it. */
    static JSONObject freeCar() throws Exception {
        return car(0);
    }

    /** The first car in the given state the station lists show. */
    static JSONObject car(int state) throws Exception {
        for (int s = 1001; s <= 1006; s++) {
            JSONArray cars = (JSONArray) raw("rccar/searchStationCarList?stationid=S" + s, null).get("body");
            for (int i = 0; i < cars.length(); i++) {
                if (cars.getJSONObject(i).getInt("state") == state) {
                    return cars.getJSONObject(i);
                }
            }
        }
        throw new IllegalStateException("no car in state " + state);
    }

    /** The car's pick-up key, as printed in its QR code (the seed file of the server). */
    static String skid(String carId) throws Exception {
        InputStream in = CabsServer.class.getResourceAsStream("seed.json");
        JSONArray cars = new JSONObject(new String(readAll(in), "UTF-8")).getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("id").equals(carId)) {
                return cars.getJSONObject(i).getString("skid");
            }
        }
        throw new IllegalArgumentException(carId);
    }

    static JSONObject call(String action, String... kv) throws Exception {
        StringBuilder q = new StringBuilder(action).append("?ostype=0");
        for (int i = 0; i < kv.length; i += 2) {
            q.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        }
        JSONObject reply = raw(q.toString(), null);
        if ((reply.getJSONObject("header").getInt("code") & 0xFF) != 255) {
            throw new IllegalStateException(reply.toString());
        }
        return reply.optJSONObject("body");
    }

    private static void upload(String id, String token) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"userid", id}, {"token", token}, {"realname", "张三"}, {"licenceno", "420103199001011234"}};
        for (String[] f : fields) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        for (String f : new String[] {"frontpht", "backpht"}) {
            body.write(("--B\r\nContent-Disposition: form-data; name=\"" + f + "\"; filename=\"" + f
                    + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\nJPEG\r\n").getBytes("UTF-8"));
        }
        body.write("--B--\r\n".getBytes("UTF-8"));
        raw("rcuser/uploadCertifyLicence", body.toByteArray());
    }

    private static JSONObject raw(String pathAndQuery, byte[] multipart) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(CabsServer.start().baseUrl() + "/microcabs/" + pathAndQuery.replaceFirst("\\?|$", ".htm$0")).openConnection();
        if (multipart != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "multipart/form-data; boundary=B");
            try (OutputStream out = c.getOutputStream()) {
                out.write(multipart);
            }
        }
        return new JSONObject(new String(readAll(c.getInputStream()), "UTF-8"));
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
