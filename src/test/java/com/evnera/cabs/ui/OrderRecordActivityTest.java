/*
 * Checks the order history screen against orders created on the test server: 21
 * booked-and-cancelled orders plus one unpaid bill, listed 20 per page. Two tabs refill the list
 * through the pull-to-refresh frame, and shown is awaited after every change.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.data.User;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class OrderRecordActivityTest extends AppTest {

    @Test
    public void listsTheTabsPageByPageAndRefreshes() throws Exception {
        User u = user(true, true);
        String car = freeCar().getString("id");
        // 21 cancelled orders fill a page of 20 and spill one onto a second page; the unpaid bill,
        // made last, heads the list.
        for (int i = 0; i < 21; i++) {
            call(u, "rcorder/cancleBookingRccar", "rcorderid", book(u, car));
        }
        unpaidBill(u, car);

        OrderRecordActivity a = Robolectric.buildActivity(OrderRecordActivity.class).setup().get();
        ListView list = a.findViewById(R.id.load_more_listView);
        PtrFrameLayout ptr = a.findViewById(R.id.with_list_view_ptr_fragment);
        shown(list, ptr, 20);
        assertEquals("未结算", text(list, 0, R.id.textView4));

        // scrolling to the end loads the second page
        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // Row 19 is reported as the one visible row of all adapter rows, so the last row is on
        // screen; the idle state that follows loads the next page, 20 + 2 = 22.
        scroll.onScroll(list, 19, 1, list.getAdapter().getCount());
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        shown(list, ptr, 22);
        assertEquals("已取消", text(list, 21, R.id.textView4));

        a.findViewById(R.id.button3).performClick();
        a.findViewById(R.id.button2).performClick(); // while the first refresh runs: not taken
        // The button2 click was dropped, so button3's tab stays, holding only the unpaid bill.
        shown(list, ptr, 1);
        assertEquals("未结算", text(list, 0, R.id.textView4));
        assertTrue(a.findViewById(R.id.button3).isSelected());

        // With the refresh header at rest the click is taken: the button2 tab shows the first 20
        // of the 21 cancelled orders.
        a.findViewById(R.id.button2).performClick();
        shown(list, ptr, 20);
        assertEquals("已取消", text(list, 0, R.id.textView4));
    }

    /** Waits until the list holds n orders and the refresh header is back at rest, ready for the next tab. */
    private static void shown(ListView list, PtrFrameLayout ptr, int n) throws Exception {
        // Footer views such as the load-more row count in getCount, so they are subtracted;
        // mStatus is private and read by reflection as a byte.
        step(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n
                && (byte) ReflectionHelpers.getField(ptr, "mStatus") == PtrFrameLayout.PTR_STATUS_INIT);
    }

    private static String text(ListView list, int position, int id) {
        // A null convertView makes the adapter build a fresh row, so its text is read without
        // laying the row out.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
