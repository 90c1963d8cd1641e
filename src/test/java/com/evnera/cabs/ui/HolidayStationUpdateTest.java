/*
 * Tests the holiday rental screen, the map station picker, the update check service and the car
 * info back button. NewYearActivity opens either from a promotion id (hpid) or from an order id
 * (hporderid). Joining needs a pick-up station, chosen from a list whose distances come from
 * SystemRuntime's current location. The update test runs UpdateIntentService twice, before and
 * after a build is published on the test server, and follows the download intent back to that
 * server.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.data.User;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Constructor;
import java.text.SimpleDateFormat;
import java.util.Date;

import server.ApkModule;
import server.MsgModule;

public class HolidayStationUpdateTest extends AppTest {

    @Test
    public void holidayPromotionPickAStationAndJoin() throws Exception {
        User user = user(false, false);
        final NewYearActivity a = Robolectric.buildActivity(NewYearActivity.class,
                new Intent().putExtra("hpid", "HP1001")).setup().get();
        // The fee text shows the promotion has loaded, and the fields below are read only after it
        // appears.
        waitFor(() -> text(a, R.id.joined_fee).equals("1999.00元"));
        assertEquals("春节租车", text(a, R.id.title_value_text));
        SimpleDateFormat f = new SimpleDateFormat("yyyy.MM.dd HH:mm");
        // The expected times go through the same pattern in the local zone as the screen's times,
        // so the test holds in any time zone.
        assertEquals(f.format(new Date(1801792800000L)), text(a, R.id.time_getcar));
        assertEquals(f.format(new Date(1802512800000L)), text(a, R.id.time_returncar));
        assertEquals("9人", text(a, R.id.restCustomNum));
        assertEquals("选择取车站点", text(a, R.id.get_car_stationname));

        // joining needs a station first
        a.findViewById(R.id.newyear_join).performClick();
        // Joining without a station only shows a toast.
        assertEquals("请先选择取车站点", toast());

        // the stations list their distance from the last fix
        Constructor<AMapLocation> fix = AMapLocation.class.getDeclaredConstructor(Location.class);
        fix.setAccessible(true);
        Location here = new Location("gps");
        here.setLatitude(30.5951);
        here.setLongitude(114.2998);
        SystemRuntime.getInstance.setCurrLocation(fix.newInstance(here));
        a.findViewById(R.id.getcar_station_btn).performClick();
        idle();
        final ListView stations = a.findViewById(R.id.station_listview);
        waitFor(() -> stations.getAdapter().getCount() == 3);
        // A ListView creates its row views only during layout, so it is measured and laid out by
        // hand before getChildAt(1) is called.
        stations.measure(0, 0);
        stations.layout(0, 0, 480, 800);
        View row = stations.getChildAt(1);
        assertEquals("中山公园站", ((TextView) row.findViewById(R.id.station_name)).getText().toString());
        assertEquals("3人", ((TextView) row.findViewById(R.id.rest_custom_num)).getText().toString());
        // The distance runs from the location set above to this station and is shown in kilometres
        // with two decimals.
        assertEquals("2.39公里", ((TextView) row.findViewById(R.id.distance)).getText().toString());
        // The runtime is one shared instance, so the location is cleared once the rows have been
        // read.
        SystemRuntime.getInstance.setCurrLocation(null);
        stations.performItemClick(row, 1, 1);
        idle();
        assertEquals("中山公园站", text(a, R.id.get_car_stationname));
        // Picking a station fills in both the pick-up station and the return station.
        assertEquals("中山公园站", text(a, R.id.returncar_stationname));

        a.findViewById(R.id.newyear_join).performClick();
        waitFor(() -> a.findViewById(R.id.after_joined).getVisibility() == View.VISIBLE);
        assertEquals("待取车", text(a, R.id.car_status));
        assertEquals(View.GONE, a.findViewById(R.id.newyear_join).getVisibility());
        // Joining stores exactly one message for the user on the server.
        assertEquals(1, MsgModule.count(user.getUserId()));

        // the order opens the same page in the joined state
        JSONObject body = call(user, "holidayPromotion/queryHolidayPromotion", "hpid", "HP1001");
        // The order id from the promotion query opens the page straight in the joined state.
        final NewYearActivity b = Robolectric.buildActivity(NewYearActivity.class, new Intent()
                .putExtra("hporderid", body.getJSONObject("hporder").getString("hporderid"))).setup().get();
        waitFor(() -> b.findViewById(R.id.after_joined).getVisibility() == View.VISIBLE);
        assertEquals("中山公园站", text(b, R.id.get_car_stationname));
        assertEquals("待取车", text(b, R.id.car_status));
        // turning the screen reads the order again
        ActivityController<NewYearActivity> turned = Robolectric.buildActivity(NewYearActivity.class, b.getIntent()).setup().recreate();
        waitFor(() -> turned.get().findViewById(R.id.after_joined).getVisibility() == View.VISIBLE);
        assertEquals("中山公园站", text(turned.get(), R.id.get_car_stationname));
    }

    @Test
    public void stationOnTheMapIsPicked() throws Exception {
        Intent intent = new Intent().putExtra("id", "S1001").putExtra("name", "江汉路站")
                .putExtra("address", "江汉路步行街东口停车场").putExtra("longitude", 114.2998).putExtra("latitude", 30.5951)
                .putExtra("totalcarcount", 4).putExtra("idlecarcount", 3);
        final StationDisplayActivity a = Robolectric.buildActivity(StationDisplayActivity.class, intent).setup().visible().get();
        assertEquals("江汉路站", text(a, R.id.title_value_text));
        waitFor(() -> a.stationOverlay != null && a.stationOverlay.find("S1001") != null);
        // The camera is centred on the station from the extras, checked to within 1e-6 degrees.
        assertEquals(30.5951, a.aMap.getCameraPosition().target.latitude, 1e-6);
        a.stationOverlay.select(a.stationOverlay.find("S1001"));
        waitFor(() -> a.stationPicker.isShowing());
        View picker = a.stationPicker.getContentView();
        // Both counts come from the extras: idlecarcount 3 over totalcarcount 4.
        assertEquals("空闲车辆 3 / 共 4 辆", ((TextView) picker.findViewById(R.id.picker_car_count)).getText().toString());
        // Picking the station finishes the screen with RESULT_OK and the station id in the result
        // intent.
        picker.findViewById(R.id.picker_btn).performClick();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("S1001", shadowOf(a).getResultIntent().getStringExtra("id"));
    }

    @Test
    public void updateCheckOffersANewerBuild() throws Exception {
        // startCommand(0, 1) passes no flags and start id 1. With no newer build on the server,
        // the service reports the current build as the latest.
        Robolectric.buildService(UpdateIntentService.class).create().startCommand(0, 1);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("当前已是最新版本", shadowOf((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialog(DialogInterface.BUTTON_POSITIVE);

        // Publishes a build numbered 2 whose content is the bytes of "apk 1.1", which the second
        // service start then offers.
        ApkModule.publish(2, "apk 1.1".getBytes("UTF-8"));
        UpdateIntentService service = Robolectric.buildService(UpdateIntentService.class).create().startCommand(0, 2).get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现最新版本", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The service's own startActivity call is captured: a VIEW intent whose URL, fetched from
        // the test server, returns exactly the published bytes.
        Intent download = shadowOf(service).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("apk 1.1", fetch(download.getDataString(), null));
    }

    @Test
    public void carInfoBackButtonCloses() {
        CarInfoUpperActivity car = Robolectric.buildActivity(CarInfoUpperActivity.class).setup().get();
        car.findViewById(R.id.back_btn).performClick();
        assertTrue(car.isFinishing());
    }
}
