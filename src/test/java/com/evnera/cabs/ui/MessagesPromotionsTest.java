/*
 * Tests the message and promotion screens against the server modules MsgModule and
 * PromotionModule. The modules are filled first, then the activities are built and their public
 * lists are checked as paging, refresh, reads and deletes go through. The message test walks from
 * the category list to MsgActivity and through read, swipe-delete, pull-refresh and the edit bar.
 * Another test gives the user a changed token and expects the login prompt. The promotion test
 * pages the list, opens a promotion's page and calls its script bridge as the page's button would.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.aa.android.widget.PullToRefreshSwipeMenuListView;
import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.data.User;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import server.MsgModule;
import server.PromotionModule;

public class MessagesPromotionsTest extends AppTest {
    @Test
    public void messagesListReadDeleteAndEdit() throws Exception {
        final User user = user(false, false);
        // 21 messages are sent: the first load holds 20, newest first, and load-more adds the
        // 21st.
        for (int i = 1; i <= 21; i++) {
            MsgModule.send(user.getUserId(), "通知" + i, "内容" + i);
        }
        MsgHomeActivity home = Robolectric.buildActivity(MsgHomeActivity.class).setup().get();
        ListView categories = home.findViewById(R.id.msg_category_list);
        assertEquals("系统消息", ((TextView) categories.getChildAt(0).findViewById(R.id.setting_text)).getText());
        categories.performItemClick(categories.getChildAt(0), 0, 0);
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(MsgActivity.class.getName(), open.getComponent().getClassName());

        final MsgActivity msg = Robolectric.buildActivity(MsgActivity.class, open).setup().get();
        final PullToRefreshSwipeMenuListView list = msg.findViewById(R.id.msg_list);
        // Only the first 20 arrive before load-more is called.
        waitFor(() -> msg.messages.size() == 20);
        assertEquals("通知21", msg.messages.get(0).title);
        list.startLoadMore();
        waitFor(() -> msg.messages.size() == 21);

        // a tap shows the message; OK marks it read
        list.performItemClick(null, 1, 0);
        // Position 1 maps to messages index 0, so one list row sits before the messages. OK brings
        // unread down from 21 to 20.
        assertEquals("内容21", dialog());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> msg.messages.get(0).isRead && MsgModule.unread(user.getUserId()) == 20);

        // swipe the second row open and delete it
        list.openMenu(1);
        // A layout pass after opening the menu gives the swipe menu's delete button a size, so it
        // can be found and clicked.
        list.layout(0, 0, 480, 800);
        findText(list, "删除").performClick();
        waitFor(() -> msg.messages.size() == 20 && MsgModule.count(user.getUserId()) == 20);
        // Deleting 通知20 leaves 通知19 second, and a refill keeps the list at 20.
        assertEquals("通知19", msg.messages.get(1).title);

        // new messages arrive with a pull
        MsgModule.send(user.getUserId(), "通知22", "内容22");
        // A refresh reloads from the top, so the list stays at 20 with the new message first.
        list.startRefresh();
        waitFor(() -> msg.messages.size() == 20 && "通知22".equals(msg.messages.get(0).title));

        msg.findViewById(R.id.btn_right).performClick();
        assertEquals(View.VISIBLE, msg.findViewById(R.id.btn_container).getVisibility());
        // Mark-all and remove-all each ask first. The negative answer to the first remove changes
        // nothing; the positive one empties both the module and the list and hides the edit bar.
        msg.findViewById(R.id.markall_btn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> MsgModule.unread(user.getUserId()) == 0 && msg.messages.get(0).isRead);
        msg.findViewById(R.id.btn_right).performClick();
        msg.findViewById(R.id.removeall_btn).performClick();
        clickDialog(DialogInterface.BUTTON_NEGATIVE);
        msg.findViewById(R.id.removeall_btn).performClick();
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> MsgModule.count(user.getUserId()) == 0 && msg.messages.isEmpty());
        assertEquals(View.GONE, msg.findViewById(R.id.btn_container).getVisibility());
    }

    @Test
    public void messagesOfALoginMadeElsewhereAskToLogInAgain() throws Exception {
        User stale = user(false, false);
        // A leading 0 makes the token differ from the one the module holds. Loading then fails,
        // the list stays empty and the account is logged out.
        stale.setToken("0" + stale.getToken());
        account().setUser(stale);
        final MsgActivity msg = Robolectric.buildActivity(MsgActivity.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(msg.messages.isEmpty());
        assertFalse(account().checkLogin());
        clickDialog(DialogInterface.BUTTON_POSITIVE);
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(msg).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void promotionsRefreshLoadMoreAndOpenThePage() throws Exception {
        user(false, false);
        for (int i = 0; i < 20; i++) {
            // Every promotion gets the same end value in epoch milliseconds, and the pay intent
            // must carry it back unchanged.
            PromotionModule.add("活动" + i, "说明", 1.0, "内容", 1798732800000L);
        }
        ActivityController<PromotionActivity> c = Robolectric.buildActivity(PromotionActivity.class).setup();
        final PromotionActivity a = c.get();
        // Runs main-looper tasks posted with up to 300 ms delay before the list is polled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> a.promotions.size() == 20);
        // pull: the list is read again, not doubled
        a.refreshLayout.autoRefresh();
        // A pull reloads the list rather than appending to it, so the count stays at 20.
        step(() -> !a.refreshLayout.isRefreshing() && a.refreshLayout.getContentView().getTop() == 0);
        assertEquals(20, a.promotions.size());
        // scroll to the end: the next page comes
        for (int i = 0; i < 8 && a.promotions.size() == 20; i++) {
            // Up to eight drags, each waiting up to a second for a new page. The loop stops as
            // soon as the list grows past 20.
            drag(a.listView, a.listView.getHeight() - 10, 10);
            long dragged = SystemClock.uptimeMillis();
            step(() -> a.promotions.size() > 20 || SystemClock.uptimeMillis() > dragged + 1000);
        }
        assertEquals(21, a.promotions.size());

        a.listView.performItemClick(a.listView.getChildAt(0), 0, 0);
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(JSActivity.class.getName(), page.getComponent().getClassName());
        JSActivity js = Robolectric.buildActivity(JSActivity.class, page).setup().get();
        ShadowWebView web = shadowOf(js.webView);
        assertEquals(page.getStringExtra("cpurl"), web.getLastLoadedUrl());
        // the page's button runs cabs.buyPromotion(...)
        Matcher m = Pattern.compile("cabs\\.buyPromotion\\('([^']*)','([^']*)','([^']*)',([0-9.]+),'([^']*)',(\\d+)\\)")
                .matcher(fetch(web.getLastLoadedUrl(), null));
        // The pattern takes the page's six call arguments: three quoted strings, a decimal number,
        // another quoted string and an integer. They are passed to the bridge in the same order.
        assertTrue(m.find());
        ((JSActivity.PromotionScript) web.getJavascriptInterface("cabs")).buyPromotion(m.group(1), m.group(2),
                m.group(3), Double.parseDouble(m.group(4)), m.group(5), Long.parseLong(m.group(6)));
        // The bridge starts PromotionPayActivity with the clicked row's title, its fee and its end
        // date as extras.
        Intent pay = shadowOf(js).getNextStartedActivity();
        assertEquals(PromotionPayActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals("活动19", pay.getStringExtra("cptitle"));
        assertEquals(1.0, pay.getDoubleExtra("cpfee", 0), 0.001);
        assertEquals(1798732800000L, pay.getLongExtra("enddate", 0));
    }

    static void drag(View v, int fromY, int toY) {
        // Ten MOVE steps 10 ms apart each cover a tenth of the way, then UP comes at 120 ms. From
        // 790 to 10, for example, the steps go 712, 634 and so on down to 10, scrolling the list
        // towards its end.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
                    fromY + (toY - fromY) * i / 10f, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }
}
