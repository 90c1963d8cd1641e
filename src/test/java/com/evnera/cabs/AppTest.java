package com.evnera.cabs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import com.evnera.cabs.Utils.Utils;
import com.evnera.cabs.data.User;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import org.simple.eventbus.EventBus;

import server.CabsServer;

/**
 * Base of the app's tests and their shared fixture: one replacement server per JVM, a fresh
 * runtime per test, users and orders made through the server's own requests, and waits on the
 * main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** Every fixture user's password. */
    protected static final String PASSWORD = "123456";
    private static boolean cleaned;
    private static int phones;

    @BeforeClass
    public static void startServer() {
        if (!cleaned) {
            deleteTree(new File("/data/data/com.evnera.cabs"));
            cleaned = true;
        }
        CabsServer.start();
    }

    /**
     * Lets the runtime's background loading finish, then marks it uninitialised so that the next
     * test's Application sets it up afresh (the app itself initialises it once per process).
     */
    @After
    public void resetRuntime() throws Exception {
        final ThreadPoolExecutor executor = (ThreadPoolExecutor) SystemRuntime.getInstance.getExecutors();
        long end = System.currentTimeMillis() + 10000;
        while ((executor.getActiveCount() > 0 || !executor.getQueue().isEmpty()) && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        // Windows left open would still lay out when a late reply or timer touches their views.
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            windows.removeView(windows.getRootView(name), true);
        }
        // Screens of earlier tests are never destroyed: their subscriptions go with them.
        Field subscribers = EventBus.class.getDeclaredField("subscribers");
        subscribers.setAccessible(true);
        ((Map<?, ?>) subscribers.get(EventBus.getDefault())).clear();
        Field initanized = SystemRuntime.class.getDeclaredField("initanized");
        initanized.setAccessible(true);
        initanized.setBoolean(SystemRuntime.getInstance, false);
    }

    protected static CabsServer server() {
        return CabsServer.start();
    }

    protected static AccountManager account() {
        return SystemRuntime.getInstance.getAccountManager();
    }

    protected static String newPhone() {
        return String.format("139%08d", ++phones);
    }

    /** A new user, registered through the server and logged in: verified and with the deposit paid when asked. */
    protected static User user(boolean verified, boolean deposit) throws Exception {
        String phone = newPhone();
        call(null, "utils/getAuthcode", "phone", phone, "servicename", "RegisterRcuser");
        User user = User.create(call(null, "rcuser/registerRcuser", "phone", phone,
                "loginpwd", Utils.stringToMD5(PASSWORD), "authcode", server().authCode(phone, "RegisterRcuser")));
        if (verified) {
            File photo = File.createTempFile("licence", ".jpg");
            Files.write(photo.toPath(), new byte[] {1, 2, 3});
            call(user, "rcuser/uploadCertifyLicence", "realname", "张三", "licenceno", "420103199001011234",
                    "frontpht", photo, "backpht", photo);
        }
        if (deposit) {
            server().markPaid(call(user, "rcuser/payDesposite", "paytype", "0").getString("orderid"));
        }
        user = User.create(call(user, "rcuser/getRcuserInfo"));
        account().setUser(user);
        return user;
    }

    /**
     * An action sent to the server as the app sends it (a File goes as an upload), for the user
     * when one is given; the reply's body, or an IllegalStateException that holds the reply.
     */
    protected static JSONObject call(User user, String action, Object... kv) throws Exception {
        RequestParams params = new RequestParams("ostype", "0");
        if (user != null) {
            params.put("userid", user.getUserId());
            params.put("token", user.getToken());
        }
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof File) params.put((String) kv[i], (File) kv[i + 1]);
            else params.put((String) kv[i], String.valueOf(kv[i + 1]));
        }
        JSONObject reply = new JSONObject(fetch("/microcabs/" + action + ".htm", params));
        if ((reply.getJSONObject("header").getInt("code") & 0xFF) != 255) {
            throw new IllegalStateException(reply.toString());
        }
        return reply.optJSONObject("body");
    }

    /** The text the server answers at the URL (or at the path under its address): a GET, or a POST of the parameters. */
    protected static String fetch(String url, RequestParams params) {
        final String[] text = new String[1];
        TextHttpResponseHandler handler = new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                text[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                text[0] = body;
            }
        };
        String full = url.startsWith("http") ? url : server().baseUrl() + url;
        if (params == null) new SyncHttpClient().get(full, handler);
        else new SyncHttpClient().post(full, params, handler);
        return text[0];
    }

    /** Books the car for the user through the server; the new order's id. */
    protected static String book(User u, String carId) throws Exception {
        call(u, "rcorder/bookingRccar", "carid", carId, "renttype", "0");
        return call(u, "rcorder/queryActivedRcorderid").getString("rcorderid");
    }

    /** Books the car, picks it up with its key and returns it: the order's bill is left unpaid. */
    protected static String unpaidBill(User u, String carId) throws Exception {
        String order = book(u, carId);
        call(u, "rcorder/scanCodePickCar", "rcorderid", order, "skid", skid(carId));
        call(u, "rcorder/scanCodeReturnCar", "rcorderid", order);
        return order;
    }

    /** The first free car the station lists show, as the app sees it. */
    protected static JSONObject freeCar() throws Exception {
        return car(0);
    }

    /** The first car in the given state the station lists show. */
    protected static JSONObject car(int state) throws Exception {
        for (int s = 1001; s <= 1006; s++) {
            JSONArray cars = new JSONObject(fetch("/microcabs/rccar/searchStationCarList.htm?stationid=S" + s, null))
                    .getJSONArray("body");
            for (int i = 0; i < cars.length(); i++) {
                if (cars.getJSONObject(i).getInt("state") == state) {
                    return cars.getJSONObject(i);
                }
            }
        }
        throw new IllegalStateException("no car in state " + state);
    }

    /** The car's pick-up key, as printed in its QR code (the server's seed file). */
    protected static String skid(String carId) throws Exception {
        JSONArray cars = new JSONObject(new Scanner(CabsServer.class.getResourceAsStream("seed.json"), "UTF-8")
                .useDelimiter("\\A").next()).getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (cars.getJSONObject(i).getString("id").equals(carId)) {
                return cars.getJSONObject(i).getString("skid");
            }
        }
        throw new IllegalArgumentException(carId);
    }

    /** Runs the main looper until the condition holds; fails after thirty seconds (the machine may be busy). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            Thread.sleep(20);
        }
        assertTrue("timed out", false);
    }

    /**
     * Like waitFor, but the app's clock goes ten milliseconds a step: the pull-to-refresh frames
     * post their scroll again at once until its time is up.
     */
    protected static void step(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            for (int i = 0; i < 50 && !shadowOf(Looper.getMainLooper()).isIdle(); i++) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
            Thread.sleep(2);
        }
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The latest alert dialog's message ("" when none was shown). */
    protected static String dialog() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? "" : shadowOf(d).getMessage().toString();
    }

    /** Presses a button of the latest alert dialog. */
    protected static void clickDialog(int which) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
        ShadowAlertDialog.reset();
    }

    /** The shown text view under the root that says the text. */
    protected static TextView findText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView t = findText(((ViewGroup) v).getChildAt(i), text);
                if (t != null) return t;
            }
        }
        return null;
    }

    private static void deleteTree(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }
}
