package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.PayInfo;
import com.evnera.cabs.data.User;
import com.evnera.cabs.wxapi.WXPayEntryActivity;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Scanner;

import server.CabsServer;

public class PayingTest extends AppTest {

    /** A request straight to the server, as the other screens of the app would send it; returns the reply. */
    static JSONObject api(String path, Object... kv) throws Exception {
        RequestParams p = new RequestParams();
        for (int i = 0; i < kv.length; i += 2) {
            if (kv[i + 1] instanceof File) p.put((String) kv[i], (File) kv[i + 1]);
            else p.put((String) kv[i], kv[i + 1]);
        }
        final String[] out = new String[1];
        new SyncHttpClient().post(server().baseUrl() + "/microcabs/" + path + ".htm", p, new TextHttpResponseHandler() {
            public void onSuccess(int code, Header[] h, String body) { out[0] = body; }
            public void onFailure(int code, Header[] h, String body, Throwable t) { out[0] = body; }
        });
        return new JSONObject(out[0]);
    }

    static JSONObject userApi(String path, Object... kv) throws Exception {
        User u = SystemRuntime.getInstance.getAccountManager().getUser();
        Object[] all = new Object[kv.length + 4];
        all[0] = "userid"; all[1] = u.getUserId(); all[2] = "token"; all[3] = u.getToken();
        System.arraycopy(kv, 0, all, 4, kv.length);
        JSONObject reply = api(path, all);
        return (reply.getJSONObject("header").getInt("code") & 0xff) == 255 ? reply.getJSONObject("body") : null;
    }

    /** A new user, registered and logged in. */
    static void signUp() throws Exception {
        String phone = "138" + String.format("%08d", (int) (Math.random() * 1e8));
        api("utils/getAuthcode", "phone", phone, "servicename", "RegisterRcuser");
        JSONObject u = api("rcuser/registerRcuser", "phone", phone, "loginpwd", "e10adc3949ba59abbe56e057f20f883e",
                "authcode", server().authCode(phone, "RegisterRcuser")).getJSONObject("body");
        SystemRuntime.getInstance.getAccountManager().setUser(User.create(u));
    }

    /** Signs up, gets verified, pays the deposit, rents a car and returns it: an unpaid bill. */
    static String unpaidBill() throws Exception {
        signUp();
        File photo = File.createTempFile("licence", ".jpg");
        Files.write(photo.toPath(), new byte[] {1, 2, 3});
        userApi("rcuser/uploadCertifyLicence", "realname", "张三", "licenceno", "420102199001011234",
                "frontpht", photo, "backpht", photo);
        server().markPaid(userApi("rcuser/payDesposite", "paytype", "0").getString("orderid"));
        JSONArray cars = new JSONObject(new Scanner(CabsServer.class.getResourceAsStream("seed.json"), "UTF-8")
                .useDelimiter("\\A").next()).getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (userApi("rcorder/bookingRccar", "carid", cars.getJSONObject(i).getString("id")) != null) {
                String id = userApi("rcorder/queryActivedRcorderid").getString("rcorderid");
                userApi("rcorder/scanCodePickCar", "rcorderid", id, "skid", cars.getJSONObject(i).getString("skid"));
                userApi("rcorder/scanCodeReturnCar", "rcorderid", id);
                return id;
            }
        }
        throw new AssertionError("no free car");
    }

    /** WeChat's answer to a payment, as the WeChat app delivers it to the app's WXPayEntryActivity. */
    static void weixinAnswers(int errCode) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).create().get().isFinishing());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The pay type list's row, the list laid out tall enough to hold every row. */
    static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.pay_type_list);
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 400);
        return list.getChildAt(i);
    }

    static String dialogMessage() {
        return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
    }

    public static class Events {
        final List<String> paid = new ArrayList<>();

        @Subscriber(tag = "bussiness_pay_success")
        public void paid(String s) {
            paid.add(s);
        }
    }

    @Test
    public void tripBillShowsTheServerFiguresAndIsPaidThroughWeixin() throws Exception {
        String rcorderid = unpaidBill();
        JSONObject bill = userApi("rcorder/previewRcorderPayinfo", "rcorderid", rcorderid).getJSONObject("rccarusageoutline");
        Intent intent = new Intent().putExtra("intent_pay_type", 1).putExtra("intent_pay_rcorderid", rcorderid);
        PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.text_pay).length() > 0);
        assertEquals(bill.getString("platenum"), text(a, R.id.text_car_plate));
        assertEquals(rcorderid, text(a, R.id.text_rcorderid));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bill.getLong("returncartime"))),
                text(a, R.id.text_returncar_time));
        assertEquals("1分钟", text(a, R.id.text_total_time));
        assertEquals(String.format("%.2f元/小时", bill.getDouble("price")), text(a, R.id.text_price));
        assertEquals(String.format("%.2f元", bill.getDouble("paymoney")), text(a, R.id.text_pay));

        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(a.isFinishing());

        Events events = new Events();
        EventBus.getDefault().register(events);
        row(a, 1).findViewById(R.id.list_item_select).performClick();
        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> a.wxPayReq.prepayId != null);
        server().markPaid(((PayInfo) ReflectionHelpers.getField(a, "mPayInfo")).orderid);
        weixinAnswers(0);
        waitFor(a::isFinishing);
        assertEquals("支付账单成功！", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, events.paid.size());
        EventBus.getDefault().unregister(events);
    }
}
