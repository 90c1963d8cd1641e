/*
 * Drives MainActivity's rental status pages against the test server: booking, picking up and
 * returning a car by QR scan, billing, status polling and the logged-out pages. Pages are
 * fragments in R.id.frag_container, so page waits until one of the wanted class is shown before a
 * test reads its views. scan answers the camera with a synthetic preview frame, and tick moves the
 * clock and runs the work timer once in place of waiting. The business status decides the status
 * button's page: 1 a booking, 3 a breakdown, 4 an accident in these tests.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.User;
import com.evnera.cabs.ui.fragment.CarBreakdownFragment;
import com.evnera.cabs.ui.fragment.DriveStatusFragment;
import com.evnera.cabs.ui.fragment.NoneStatusFragment;
import com.evnera.cabs.ui.fragment.PreviewStatusFragment;
import com.evnera.cabs.ui.fragment.ScanFragment;
import com.evnera.cabs.ui.fragment.StationStateFragment;
import com.evnera.cabs.ui.fragment.TrafficAccidentFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import org.simple.eventbus.EventBus;

public class RentalPagesTest extends AppTest {
    static ActivityController<MainActivity> main() {
        // setup runs the lifecycle up to resumed and visible, so the activity is in the foreground
        // when returned.
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The shown page of the given class, once its transaction has run. */
    static <T extends Fragment> T page(MainActivity m, Class<T> type) throws Exception {
        // Pages hidden by a switch stay in the manager, so only a non-hidden instance counts as
        // shown.
        waitFor(() -> {
            for (Fragment f : m.getFragmentManager().getFragments()) {
                if (type.isInstance(f) && !f.isHidden()) return true;
            }
            return false;
        });
        // The first instance of the class in the manager's list is returned; null only when none
        // exists.
        for (Fragment f : m.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        return null;
    }

    static String text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    /** Holds a QR code of base64(text) before the camera of the scan tab, as a preview frame. */
    static void scan(MainActivity m, String text) throws Exception {
        ScanFragment f = page(m, ScanFragment.class);
        // Under Robolectric the surface is not created on its own, so while the camera is closed
        // each registered callback gets surfaceCreated by hand; copying to an array keeps the loop
        // steady if a callback changes the list.
        if (!f.getCameraManager().isOpen()) {
            ShadowSurfaceView.FakeSurfaceHolder holder =
                    shadowOf((SurfaceView) f.getView().findViewById(R.id.surface)).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback c : holder.getCallbacks().toArray(new SurfaceHolder.Callback[0])) {
                c.surfaceCreated(holder);
            }
        }
        Camera camera = ReflectionHelpers.getField(f.getCameraManager(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The text goes into the code as base64 of its UTF-8 bytes, as a 200 by 200 module matrix.
        BitMatrix qr = new QRCodeWriter().encode(Base64.getEncoder().encodeToString(text.getBytes("UTF-8")),
                BarcodeFormat.QR_CODE, 200, 200);
        // An NV21 frame holds width*height luma bytes plus half as many chroma bytes, e.g. 640 by
        // 480 gives 307200 + 153600 = 460800.
        byte[] yuv = new byte[size.width * size.height * 3 / 2];
        // The frame starts white; only the luma plane is then written, dark modules as 0.
        Arrays.fill(yuv, (byte) 0xFF);
        for (int y = 0; y < qr.getHeight(); y++) {
            for (int x = 0; x < qr.getWidth(); x++) {
                // The code sits 60 pixels from the left and 20 from the top, so the preview must
                // be at least 260 wide and 220 high.
                yuv[(y + 20) * size.width + x + 60] = qr.get(x, y) ? 0 : (byte) 0xFF;
            }
        }
        shadowOf(camera).invokePreviewCallback(yuv);
    }

    @Test
    public void reservedPageShowsTheBookingAndCancelsIt() throws Exception {
        User u = user(true, true);
        JSONObject car = freeCar();
        book(u, car.getString("id"));
        MainActivity m = main().get();
        waitFor(() -> SystemRuntime.getInstance.getBussinessManager().getStatus() == 1);
        m.findViewById(R.id.rental_status_btn).performClick();
        PreviewStatusFragment p = page(m, PreviewStatusFragment.class);
        waitFor(() -> text(p, R.id.text_licence_no).equals(car.getString("platenumber")));
        assertEquals(car.getString("stationname"), text(p, R.id.text_station_name));
        assertEquals((int) car.getDouble("priceperhour") + "元/小时", text(p, R.id.price_text));
        assertEquals("15", text(p, R.id.spent_time));
        View wave = p.getView().findViewById(R.id.view_preview_state);
        // Drawing into an off-screen bitmap runs the view's drawing; removing the view must then
        // clear mTask, and adding it back must create a new one.
        wave.draw(new Canvas(Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888)));
        ViewGroup box = (ViewGroup) wave.getParent();
        box.removeView(wave);
        assertNull(ReflectionHelpers.getField(wave, "mTask"));
        box.addView(wave);
        assertNotNull(ReflectionHelpers.getField(wave, "mTask"));

        // Getting the car switches to the scan tab; the status button returns to the booking page.
        p.getView().findViewById(R.id.btn_get_car).performClick();
        page(m, ScanFragment.class);
        m.findViewById(R.id.rental_status_btn).performClick();
        page(m, PreviewStatusFragment.class);

        p.getView().findViewById(R.id.btn_preview_cancle).performClick();
        NoneStatusFragment none = page(m, NoneStatusFragment.class);
        assertEquals(m.getString(R.string.no_rental_tip), text(none, R.id.textView));
        // Once the booking is cancelled, the active-order query must throw IllegalStateException;
        // assertTrue(false) fails the test if it returns.
        try {
            call(u, "rcorder/queryActivedRcorderid");
            assertTrue("the order is still active", false);
        } catch (IllegalStateException expected) {
        }
    }

    /** One minute (or more) passes and the main screen's work timer ticks, as its timer thread does. */
    static void tick(MainActivity m, int minutes) throws Exception {
        // One extra second makes sure at least that many whole minutes have passed; message 0 on
        // the timer's main handler runs what the timer thread would post.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(minutes).plusSeconds(1));
        ((Handler) ReflectionHelpers.getField(m.getMainWorktimer(), "mMainHandler")).sendEmptyMessage(0);
    }

    @Test
    public void wholeRentalBooksPicksUpReturnsAndBills() throws Exception {
        User u = user(true, true);
        JSONObject car = freeCar();
        ActivityController<MainActivity> mc = main();
        MainActivity m = mc.get();
        // The main screen is paused while the car detail screen books, then resumed, and 100 ms of
        // main-looper time lets posted work run.
        mc.pause();
        CarDetailActivity detail = CarDetailActivityTest.open(car);
        detail.findViewById(R.id.btn_previewbook).performClick();
        waitFor(detail::isFinishing);
        mc.resume();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        PreviewStatusFragment p = page(m, PreviewStatusFragment.class);
        waitFor(() -> text(p, R.id.text_licence_no).equals(car.getString("platenumber")));
        String order = call(u, "rcorder/queryActivedRcorderid")
                .getString("rcorderid");

        p.getView().findViewById(R.id.btn_get_car).performClick();
        scan(m, "evnera://cabs/0/" + order + "/" + skid(car.getString("id")));
        DriveStatusFragment d = page(m, DriveStatusFragment.class);
        // The running cost shows one hour's price with two decimals, and the usage minutes read 1.
        String fee = String.format("%.2f元", car.getDouble("priceperhour"));
        waitFor(() -> text(d, R.id.text_rentcost).equals(fee));
        assertEquals(car.getString("platenumber"), text(d, R.id.text_car_plate));
        assertEquals("1", text(d, R.id.text_usage_minute));

        d.getView().findViewById(R.id.btn_return_car).performClick();
        // A return code carries 1 and the order id only; MainActivity starts PayActivity, built
        // here from that started intent.
        scan(m, "evnera://cabs/1/" + order);
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, shadowOf(m).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) pay.findViewById(R.id.text_rcorderid)).getText().toString().equals(order));

        m.findViewById(R.id.rental_status_btn).performClick();
        NoneStatusFragment none = page(m, NoneStatusFragment.class);
        waitFor(() -> text(none, R.id.text_rcorderid).equals(order));
        // The idle page shows the bill as the whole-number price.
        assertEquals(String.valueOf((int) car.getDouble("priceperhour")), text(none, R.id.text_pay));
        none.getView().findViewById(R.id.btn_preview).performClick();
        Intent again = shadowOf(m).getNextStartedActivity();
        assertEquals(1, again.getIntExtra("intent_pay_type", 0));
        assertEquals(order, again.getStringExtra("intent_pay_rcorderid"));
    }

    @Test
    public void scanRefusesAForeignCodeAndAsksALoggedOutUserToLogIn() throws Exception {
        MainActivity m = main().get();
        m.findViewById(R.id.scan_btn).performClick();
        scan(m, "evnera://cabs/0/RC1/SK1");
        // Logged out, a well-formed code brings up the dialog fragment tagged scan_logout.
        waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("scan_logout") != null);

        User u = user(true, true);
        scan(m, "http://example.com/cabs/0/RC1/SK1");
        // A code outside the evnera scheme is refused with a toast; the decode handler returns to
        // PREVIEW and the business status stays 0.
        waitFor(() -> m.getString(R.string.msg_scan_invalid_code).equals(toast()));
        idle();
        assertEquals("PREVIEW", ReflectionHelpers.getField(page(m, ScanFragment.class).getHandler(), "state").toString());
        assertEquals(0, SystemRuntime.getInstance.getBussinessManager().getStatus());

        // an order taken up elsewhere, so the screen polls no order: returning it opens the bill
        JSONObject car = freeCar();
        String order = book(u, car.getString("id"));
        // Picking up straight on the server leaves the screen without an order, yet the return
        // code below must still open the bill.
        call(u, "rcorder/scanCodePickCar", "rcorderid", order, "skid", skid(car.getString("id")));
        scan(m, "evnera://cabs/0/" + order); // a code cut short is passed over
        scan(m, "evnera://cabs/1/" + order);
        waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
        assertEquals(order, shadowOf(m).getNextStartedActivity().getStringExtra("intent_pay_rcorderid"));
    }

    @Test
    public void idlePageSendsALoggedOutUserToLoginAndAnIdleOneToTheMap() throws Exception {
        MainActivity m = main().get();
        m.findViewById(R.id.rental_status_btn).performClick();
        NoneStatusFragment none = page(m, NoneStatusFragment.class);
        assertEquals("未登录", text(none, R.id.title_value_text));
        none.getView().findViewById(R.id.btn_preview).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        none.getView().findViewById(R.id.btn_right).performClick();
        waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("status_logout") != null);

        user(true, true);
        // The login_sucess post makes the idle page reload for the newly stored user.
        EventBus.getDefault().post("", "login_sucess");
        waitFor(() -> text(none, R.id.textView).equals(m.getString(R.string.no_rental_tip)));
        none.getView().findViewById(R.id.btn_right).performClick();
        assertEquals(OrderRecordActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        none.getView().findViewById(R.id.btn_preview).performClick();
        page(m, StationStateFragment.class);
    }

    @Test
    public void pollingFindsTheOrderAfterLoginFollowsItAndRefreshesTheUser() throws Exception {
        User u = user(true, true);
        JSONObject car = freeCar();
        String order = book(u, car.getString("id"));
        // Clearing account data leaves the booking on the server but unknown to the app, so
        // polling must find it after login.
        account().clearData();
        MainActivity m = main().get();
        LoginActivity login = AccountTest.login(u.getMobile(), PASSWORD, false);
        waitFor(login::isFinishing);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        waitFor(() -> SystemRuntime.getInstance.getBussinessManager().getStatus() == 1);
        m.findViewById(R.id.rental_status_btn).performClick();
        PreviewStatusFragment p = page(m, PreviewStatusFragment.class);
        waitFor(() -> text(p, R.id.spent_time).equals("15"));

        // the car is handed over at the station: the next poll brings the driving order
        User now = account().getUser();
        call(now, "rcorder/scanCodePickCar", "rcorderid", order, "skid", skid(car.getString("id")));
        DriveStatusFragment d = null;
        // The loop keeps the last DriveStatusFragment in the manager; drive is its final copy for
        // the lambda.
        for (Fragment f : m.getFragmentManager().getFragments()) {
            if (f instanceof DriveStatusFragment) d = (DriveStatusFragment) f;
        }
        DriveStatusFragment drive = d;
        // One minute's tick lets the next poll bring the picked-up order onto the driving page.
        tick(m, 1);
        waitFor(() -> text(drive, R.id.text_car_plate).equals(car.getString("platenumber")));

        call(now, "rcuser/updateRcuserInfo", "nickname", "小张");
        // Five more minutes let the next user refresh bring the server's new nickname into the
        // stored user.
        tick(m, 5);
        waitFor(() -> "小张".equals(account().getUser().getNickname()));
    }

    @Test
    public void accidentAndBreakdownPagesShowForStatusFourAndThree() throws Exception {
        Bundle saved = new Bundle();
        // State saved by a first activity restores a new one, which must hold eight pages in
        // frag_container.
        main().saveInstanceState(saved);
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup(saved).get();
        assertEquals(8, m.getFragmentManager().getFragments().stream().filter(f -> f.getId() == R.id.frag_container).count());
        // Setting the status directly picks the page: 4 shows the accident page, and after the map
        // tab, 3 shows the breakdown page.
        SystemRuntime.getInstance.getBussinessManager().setStatus(4);
        m.findViewById(R.id.rental_status_btn).performClick();
        assertEquals(m.getString(R.string.in_traffic_accident),
                text(page(m, TrafficAccidentFragment.class), R.id.title_value_text));
        m.findViewById(R.id.stations_in_map_btn).performClick();
        SystemRuntime.getInstance.getBussinessManager().setStatus(3);
        m.findViewById(R.id.rental_status_btn).performClick();
        assertEquals(m.getString(R.string.in_breakdown), text(page(m, CarBreakdownFragment.class), R.id.title_value_text));
    }
}
