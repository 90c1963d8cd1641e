/*
 * Drives the trip bill, deposit and promotion payment screens against the test server. Each paying
 * test first confirms with the default pay type and sees it fail or be reported cancelled. It then
 * picks row 1, marks the screen's server order paid and delivers a success answer through
 * WXPayEntryActivity, after which the screen finishes and toasts. The last test checks that a bill
 * for an order the user does not own is refused.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.data.PayInfo;
import com.evnera.cabs.data.User;
import com.evnera.cabs.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PayingTest extends AppTest {
    /** WeChat's answer to a payment, as the WeChat app delivers it to the app's WXPayEntryActivity. */
    static void weixinAnswers(int errCode) {
        // The response travels only as bundle extras; in these tests errCode 0 ends in success and
        // -2 in the cancelled dialog.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        String content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        // The checksum extra is computed from the same content string, sdk version 1 and package
        // as the extras beside it, so changing one of those means changing its argument there too.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), WXPayEntryActivity.class).putExtras(b)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.b.a(content, 1, "com.tencent.mm"));
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class, i).create().get().isFinishing());
    }

    /** The pay type list's row, the list laid out tall enough to hold every row. */
    static View row(Activity a, int i) {
        ListView list = a.findViewById(R.id.pay_type_list);
        // Idling lets the adapter's rows be posted first; a ListView creates child views only
        // during layout, so laying it out 480 by 400 makes row i reachable through getChildAt.
        idle();
        list.layout(0, 0, 480, 400);
        return list.getChildAt(i);
    }

    /** Picks a pay type by tapping its row, as on the deposit and promotion screens. */
    static void choose(Activity a, int i) {
        ((ListView) a.findViewById(R.id.pay_type_list)).performItemClick(row(a, i), i, i);
    }

    public static class Events {
        /**
         * Each post tagged bussiness_pay_success adds its string, so the size counts the success
         * posts after registering.
         */
        final List<String> paid = new ArrayList<>();

        @Subscriber(tag = "bussiness_pay_success")
        public void paid(String s) {
            paid.add(s);
        }
    }

    @Test
    public void tripBillShowsTheServerFiguresAndIsPaidThroughWeixin() throws Exception {
        User u = user(true, true);
        String rcorderid = unpaidBill(u, freeCar().getString("id"));
        JSONObject bill = call(u, "rcorder/previewRcorderPayinfo", "rcorderid", rcorderid).getJSONObject("rccarusageoutline");
        Intent intent = new Intent().putExtra("intent_pay_type", 1).putExtra("intent_pay_rcorderid", rcorderid);
        PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        waitFor(() -> text(a, R.id.text_pay).length() > 0);
        assertEquals(bill.getString("platenum"), text(a, R.id.text_car_plate));
        assertEquals(rcorderid, text(a, R.id.text_rcorderid));
        // The expected time formats the server's millisecond value in the default time zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(bill.getLong("returncartime"))),
                text(a, R.id.text_returncar_time));
        assertEquals("1分钟", text(a, R.id.text_total_time));
        assertEquals(String.format("%.2f元/小时", bill.getDouble("price")), text(a, R.id.text_price));
        assertEquals(String.format("%.2f元", bill.getDouble("paymoney")), text(a, R.id.text_pay));

        // With the default pay type, confirming ends in the 支付失败 toast and the screen stays open
        // for another try.
        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> "支付失败".equals(toast()));
        assertFalse(a.isFinishing());

        Events events = new Events();
        EventBus.getDefault().register(events);
        row(a, 1).findViewById(R.id.list_item_select).performClick();
        a.findViewById(R.id.btn_pay_confirm).performClick();
        // The wait for a prepay id comes before mPayInfo is read; its order id is marked paid on
        // the server before the success answer arrives.
        waitFor(() -> a.wxPayReq.prepayId != null);
        server().markPaid(((PayInfo) ReflectionHelpers.getField(a, "mPayInfo")).orderid);
        weixinAnswers(0);
        waitFor(a::isFinishing);
        assertEquals("支付账单成功！", toast());
        // Running the main looper 100 ms further lets queued posts through before exactly one
        // success event is required.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(1, events.paid.size());
    }

    @Test
    public void depositOnPayActivityShowsTheAmountDueAndIsPaidThroughWeixin() throws Exception {
        User u = user(false, false);
        // intent_pay_type 2 makes PayActivity a deposit screen with no order id.
        PayActivity a = Robolectric.buildActivity(PayActivity.class, new Intent().putExtra("intent_pay_type", 2)).setup().get();
        waitFor(() -> text(a, R.id.text_pay).equals("1000.00元"));
        assertEquals("跳过", text(a, R.id.btn_right));
        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> "支付失败".equals(toast()));

        row(a, 1).findViewById(R.id.list_item_select).performClick();
        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> a.wxPayReq.prepayId != null);
        server().markPaid(((PayInfo) ReflectionHelpers.getField(a, "mPayInfo")).orderid);
        weixinAnswers(0);
        waitFor(a::isFinishing);
        assertEquals("缴纳押金成功！", toast());
        // After paying, the server reports rechagdeposite as 0 within 0.001.
        assertEquals(0.0, call(u, "rcuser/getDepositeInfo").getDouble("rechagdeposite"), 0.001);
    }

    @Test
    public void depositePayActivityReportsUnpaidAndCancelledAnswersThenClosesWhenPaid() throws Exception {
        user(false, false);
        DepositePayActivity a = Robolectric.buildActivity(DepositePayActivity.class, new Intent()).setup().get();
        waitFor(() -> text(a, R.id.deposit_value_txt).equals("1000.00"));
        a.findViewById(R.id.btn_pay_confirm).performClick();
        // This screen reports the default pay type's result in a dialog, not a toast.
        waitFor(() -> "您已取消支付".equals(dialog()));

        choose(a, 1);
        // Tapping row 1 only opens a confirmation dialog; the row is checked after its positive
        // button is pressed and the looper idles.
        assertFalse(a.payTypeChecked.get(1));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.payTypeChecked.get(1));
        a.findViewById(R.id.btn_pay_confirm).performClick();
        // No WeChat app is installed under Robolectric, so the screen asks for it; payOrder, read
        // below, still holds the pay order.
        waitFor(() -> "请安装微信App后，重试".equals(dialog()));
        // An entry intent without extras must also leave the activity finishing.
        assertTrue(Robolectric.buildActivity(WXPayEntryActivity.class).create().get().isFinishing());
        weixinAnswers(-2);
        assertEquals("您已取消支付", dialog());

        server().markPaid(((PayInfo) ReflectionHelpers.getField(a, "payOrder")).orderid);
        weixinAnswers(0);
        waitFor(a::isFinishing);
        assertEquals("缴纳押金成功！", toast());
    }

    @Test
    public void promotionIsBoughtThroughWeixinAfterAnUnpaidAlipayAttempt() throws Exception {
        user(false, false);
        PromotionPayActivity a = Robolectric.buildActivity(PromotionPayActivity.class, new Intent().putExtra("cpid", "CP01")
                .putExtra("cptitle", "新春租车礼包").putExtra("cpinfo", "限本人使用").putExtra("cpfee", 299.0)
                .putExtra("cpcontent", "100元租车券共5张").putExtra("enddate", 1924963140000L)).setup().get();
        assertEquals("新春租车礼包", text(a, R.id.title_value_text));
        // The fee 299.0 is expected without decimals, unlike the two-decimal totals on
        // PayActivity.
        assertEquals("支付 299 元", text(a, R.id.fee_id));
        assertEquals("100元租车券共5张", text(a, R.id.content_id));
        assertEquals("限本人使用", text(a, R.id.info_id));
        assertEquals("截止日期 " + new SimpleDateFormat("yyyy.MM.dd HH:mm").format(new Date(1924963140000L)),
                text(a, R.id.enddate_id));
        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> "您已取消支付".equals(dialog()));

        choose(a, 1);
        a.findViewById(R.id.btn_pay_confirm).performClick();
        waitFor(() -> "请安装微信App后，重试".equals(dialog()));
        // orderInfo holds the promotion's server order, marked paid before the success answer.
        server().markPaid(((PayInfo) ReflectionHelpers.getField(a, "orderInfo")).orderid);
        weixinAnswers(0);
        waitFor(a::isFinishing);
        assertEquals("支付成功！", toast());
    }

    @Test
    public void billOfAnOrderNotTheUsersIsRefused() throws Exception {
        user(false, false);
        Intent intent = new Intent().putExtra("intent_pay_type", 1).putExtra("intent_pay_rcorderid", "RC1");
        PayActivity a = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // RC1 is not an order of this user, so loading the bill ends in the server's message as a
        // toast.
        waitFor(() -> "no such order".equals(toast()));
        a.findViewById(R.id.btn_pay_confirm).performClick();
        // With no bill loaded, confirming toasts 系统错误。 at once.
        assertEquals("系统错误。", toast());
    }
}
