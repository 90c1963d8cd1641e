/*
 * Covers the coupon list with its paging, and the invite screen's code, copy, share and
 * login-expiry handling. It also covers the profile form with its date and region pickers. Coupons
 * are issued straight into the test server's CouponModule, then read through the activity's
 * coupons list and its adapter. Pickers are dialogs confirmed through the latest dialog's 确定
 * button, and Back is sent to the activity as a key down followed by a key up.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.CouponModule;

public class CouponInviteProfileTest extends AppTest {

    /** Presses the picker dialog's confirm button. */
    static void confirmPicker() {
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
    }

    /**
     * Sends Back as a full key press, down then up.
     */
    static void back(Activity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void couponsListBothKindsAndLoadMore() throws Exception {
        user(false, false);
        for (int i = 0; i < 23; i++) {
            CouponModule.issue(account().getUser().getUserId(), 0, 5, 0, "邀请奖励 " + i, 7);
        }
        CouponActivity a = Robolectric.buildActivity(CouponActivity.class).setup().get();
        assertEquals("优惠券", text(a, R.id.title_value_text));
        // The first page holds 20 coupons, although more exist.
        step(() -> a.coupons.size() == 20);
        View voucher = a.couponList.getAdapter().getView(0, null, a.couponList);
        View reduction = a.couponList.getAdapter().getView(1, null, a.couponList);
        assertEquals("10", ((TextView) voucher.findViewById(R.id.discountmoney_id)).getText().toString());
        // A voucher row has no summoney view at all. A spend-and-reduce row shows both the
        // threshold and the amount taken off.
        assertNull(voucher.findViewById(R.id.summoney_id));
        assertEquals("100", ((TextView) reduction.findViewById(R.id.summoney_id)).getText().toString());
        assertEquals("20", ((TextView) reduction.findViewById(R.id.discountmoney_id)).getText().toString());

        AbsListView.OnScrollListener scroll = shadowOf(a.couponList).getOnScrollListener();
        // A scroll with first visible row 15 and 5 rows visible reaches row 20 of 21 items. Going
        // idle afterwards loads the next page.
        scroll.onScroll(a.couponList, 15, 5, 21);
        scroll.onScrollStateChanged(a.couponList, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The total of 25 is the 23 coupons issued above plus two the user already had. The last
        // one issued, number 22, ends the list at index 24.
        step(() -> a.coupons.size() == 25);
        assertEquals("邀请奖励 22", a.coupons.get(24).getDescription());

        a.couponList.performItemClick(reduction, 1, 1);
        // Clicking the reduction row shows its rule in a dialog.
        assertEquals("租车费用满100元减20元", dialog());
    }

    @Test
    public void inviteShowsCodeCopiesItAndTriesWeChat() throws Exception {
        user(false, false);
        InviteActivity a = Robolectric.buildActivity(InviteActivity.class).setup().get();
        waitFor(() -> a.inviteInfo != null);
        String code = text(a, R.id.invite_code_text);
        // The invite code has 8 characters and equals the share code on the stored user.
        assertEquals(8, code.length());
        assertEquals(code, account().getUser().getShareCode());

        // A long click on the code puts it on the clipboard as the first item of the primary clip.
        a.findViewById(R.id.invite_code_text).performLongClick();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());

        // Without the share app installed, the share button only shows a toast.
        a.findViewById(R.id.weixin_quan).performClick();
        waitFor(() -> "您还没有安装微信，无法分享".equals(toast()));

        // a network error keeps the login; a lapsed one is cleared
        new ShareLinkCallback(a).onFailure(0, null, new IOException("offline"), (JSONObject) null);
        assertEquals("网络错误，请稍后重试", dialog());
        assertTrue(account().checkLogin());
        User stale = account().getUser();
        // Prefixing 0 makes the stored token differ from the server's. The request from the new
        // InviteActivity is then answered as an expired login, and the login is cleared.
        stale.setToken("0" + stale.getToken());
        account().setUser(stale);
        Robolectric.buildActivity(InviteActivity.class).setup();
        waitFor(() -> !account().checkLogin());
        assertEquals("您的登录已失效，请重新登录", dialog());
    }

    @Test
    public void profileSubmitsPickedBirthdayAndRegion() throws Exception {
        user(false, false);
        CompleteUserInfoActivity a = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        type(a, R.id.complete_nickname, "小易");
        a.findViewById(R.id.c_birthday_container).performClick();
        // Confirming the date picker without changing it gives today's date.
        confirmPicker();
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(today, text(a, R.id.complete_birday));
        type(a, R.id.complete_email, "xiaoyi@cabs.example");
        // The region picker can open only once the provinces have loaded.
        waitFor(() -> a.provinces != null);
        a.findViewById(R.id.c_dir_container).performClick();
        // Confirming the region picker without changing it yields the three names asserted below.
        confirmPicker();
        assertEquals("湖北省武汉市江岸区", text(a, R.id.complete_dir));

        a.findViewById(R.id.submit_btn).performClick();
        waitFor(a::isFinishing);
        assertEquals(RegisterRealActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        User u = account().getUser();
        assertEquals("小易", u.getNickname());
        assertEquals("xiaoyi@cabs.example", u.getEmail());
        assertEquals("湖北省", u.getProvince());
        assertEquals("武汉市", u.getUsercity());
        assertEquals("江岸区", u.getDistrict());
        // The birthday is stored as milliseconds, so it is compared by formatting both dates as
        // yyyy-MM-dd in the local zone.
        assertEquals(today, new SimpleDateFormat("yyyy-MM-dd").format(new Date(u.getBirthday())));
    }

    @Test
    public void profileRefusesBadEmailAndSkipOpensVerification() throws Exception {
        user(false, false);
        CompleteUserInfoActivity a = Robolectric.buildActivity(CompleteUserInfoActivity.class).setup().get();
        type(a, R.id.complete_email, "xiaoyi@");
        a.findViewById(R.id.submit_btn).performClick();
        assertEquals("请输入正确的电子邮箱", toast());
        // The bad email is refused locally, so no activity was started.
        assertNull(shadowOf(a).getNextStartedActivity());

        // Back closes an open picker first, then the page
        a.findViewById(R.id.c_birthday_container).performClick();
        // The first Back closes the open birthday picker and leaves the page open. The second Back
        // finishes the page.
        back(a);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());

        // The skip button still works on the finishing page and starts the next screen with
        // FromRegister set to 0.
        a.findViewById(R.id.skip_btn).performClick();
        assertEquals(0, shadowOf(a).getNextStartedActivity().getIntExtra("FromRegister", -1));
    }
}
