/*
 * Drives the app's main screen under Robolectric on a fixed 360x640dp xhdpi display. It covers the
 * guide pages, map markers and clusters, the type filter, the station pop, the GPS button, search
 * and nearby lists, the me tab and the external-page buttons, and also tests the marker icon cache
 * on its own. The static helpers supply what the tests share: fixes pushed through the shadow
 * LocationManager with the clock moved on, main-looper time that releases held-back station
 * queries, short touch sequences, and lookups of markers and shown windows. Tests that need a
 * location grant the permission or push a fix before the activity is built.
 */
package com.evnera.cabs.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.location.Address;
import android.location.Geocoder;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import com.evnera.cabs.SystemRuntime;
import java.util.Collections;
import java.util.Locale;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.android.widget.viewflow.ViewFlow;
import com.evnera.cabs.AppTest;
import com.evnera.cabs.R;
import com.evnera.cabs.amap.BitmapDescCache;
import com.evnera.cabs.ui.fragment.StationStateFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A fixed screen size and density keep the map's viewport the same in every run, so the number of
 * stations on screen at a given zoom does not change with the default device.
 */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainScreenTest extends AppTest {
    /**
     * These coordinates are matched against marker positions by markerAt, to within 1e-6 degrees,
     * and pushed as device fixes by locateAt.
     */
    static final LatLng JIANGHAN_ROAD = new LatLng(30.5951, 114.2998);
    static final LatLng JIYU_BRIDGE = new LatLng(30.561, 114.316);
    /** Where the map opens. */
    static final LatLng START = new LatLng(30.593099, 114.305393);

    /**
     * Grants fine location on the shadow application, so the app's later permission checks see it
     * as granted.
     */
    static void allowLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** The device reports a fix (fixes closer than the client's two seconds apart are dropped). */
    static void locateAt(LatLng where) {
        Application app = RuntimeEnvironment.getApplication();
        // Granting here too means callers need not grant the permission first.
        allowLocation();
        // Moving the clock three seconds on puts each fix more than two seconds after the last
        // one, so two calls in a row are both delivered.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(where.latitude);
        fix.setLongitude(where.longitude);
        // Both timestamps are read from the clocks after they were advanced, so the fix carries
        // the new time.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // The shadow LocationManager passes the fix to the listeners registered with it.
        shadowOf((LocationManager) app.getSystemService(Application.LOCATION_SERVICE)).simulateLocation(fix);
    }

    static MapView mapView(MainActivity main) {
        // The map view must be the container's first child, or this cast fails.
        return (MapView) ((ViewGroup) main.findViewById(R.id.mapContainer)).getChildAt(0);
    }

    /** Two seconds: a held-back station query (one a second at most) goes out, and the next may go at once. */
    static void timePasses() {
        // 2100 ms is just past two seconds, so main-looper tasks posted with up to a two-second
        // delay run before this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
    }

    static void moveTo(AMap map, LatLng target, float zoom) {
        // The pan and the zoom are two separate animations; idling afterwards lets both finish
        // before the caller reads the camera.
        map.animateCamera(CameraUpdateFactory.changeLatLng(target));
        map.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        idle();
    }

    static int sumOfCounts(List<Marker> markers) {
        int sum = 0;
        for (Marker m : markers) {
            // Each marker's object is read as a station count, so a cluster adds the number it
            // stands for. For example, clusters of 4 and 2 give 6, the same as six single
            // stations. An object that is not an Integer throws ClassCastException, and a null one
            // throws on unboxing.
            sum += (Integer) m.getObject();
        }
        return sum;
    }

    /** A finger tap on the marker's icon. */
    static void tap(MapView view, Marker marker) {
        // Projects the marker's map point to screen pixels. Subtracting half the first icon's
        // height moves the tap up onto an icon drawn above its point: for a 60-pixel icon the tap
        // lands 30 pixels higher.
        Point p = view.getMap().getProjection().toScreenLocation(marker.getPosition());
        int y = p.y - marker.getIcons().get(0).getHeight() / 2;
        // Down and up share one down time and are 50 ms apart, which makes a tap rather than a
        // long press.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x, y, 0));
    }

    static Marker markerAt(List<Marker> markers, LatLng at) {
        for (Marker m : markers) {
            // A tolerance of 1e-6 degrees, roughly a tenth of a metre, absorbs floating-point
            // rounding in stored positions. With no match the test fails with the coordinates in
            // the message.
            if (Math.abs(m.getPosition().latitude - at.latitude) < 1e-6
                    && Math.abs(m.getPosition().longitude - at.longitude) < 1e-6) {
                return m;
            }
        }
        throw new AssertionError("no marker at " + at.latitude + "," + at.longitude);
    }

    /** The shown window (popup or dialog) that holds a view with this id. */
    static View window(int id) {
        // Searches every root the window manager holds, so popups and dialogs outside the
        // activity's view tree are found. isShown skips a root that still holds the id while
        // hidden, and null means nothing is showing yet, which the waitFor loops poll on.
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View found = wm.getRootView(name).findViewById(id);
            if (found != null && found.isShown()) {
                return wm.getRootView(name);
            }
        }
        return null;
    }

    @Test
    public void guidePagesLeadToTheStationTab() throws Exception {
        // setup carries the activity through create, start and resume, so the pager has its
        // adapter.
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_pager);
        View start = guide.findViewById(R.id.button);
        // There are three pages, and the start button is visible only on the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals(View.GONE, start.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, start.getVisibility());

        start.performClick();
        assertTrue(guide.isFinishing());
        // The intent the guide started is used to build MainActivity, so the main screen opens
        // exactly as the guide leaves it.
        Intent next = shadowOf(guide).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertTrue(main.findViewById(R.id.stations_in_map_btn).isSelected());
        boolean stationTabShown = false;
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            // The |= keeps the flag true once any visible StationStateFragment is found.
            stationTabShown |= f instanceof StationStateFragment && f.isVisible();
        }
        assertTrue(stationTabShown);
    }

    @Test
    public void mapShowsStationsClustersFiltersAndCars() throws Exception {
        // Six station markers show at the opening zoom.
        MainActivity main = RentalPagesTest.main().get();
        final MapView view = mapView(main);
        final AMap map = view.getMap();
        waitFor(() -> map.getMapScreenMarkers().size() == 6);

        // closer in, then a look at 积玉桥 and straight back: the view is redrawn at once from the
        // stations the app asked for around 积玉桥, and a second later it asks again
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
        // At zoom 15 only three of the six fall inside the 360x640dp view.
        waitFor(() -> map.getMapScreenMarkers().size() == 3);
        timePasses();
        // Both camera changes are queued before the looper runs. The trace is 3 markers, then 1
        // drawn from the data fetched for JIYU_BRIDGE, then 3 again once timePasses lets the
        // held-back query for START go out.
        map.animateCamera(CameraUpdateFactory.changeLatLng(JIYU_BRIDGE));
        map.animateCamera(CameraUpdateFactory.changeLatLng(START));
        waitFor(() -> map.getMapScreenMarkers().size() == 1);
        timePasses();
        waitFor(() -> map.getMapScreenMarkers().size() == 3);

        // zoomed out, the stations come together in clusters that count them
        map.animateCamera(CameraUpdateFactory.zoomTo(8));
        // The held-back query needs this time to go out before the clustered view can settle.
        timePasses();
        // Fewer than six markers whose counts still add up to six can only mean that stations were
        // grouped.
        waitFor(() -> map.getMapScreenMarkers().size() < 6 && sumOfCounts(map.getMapScreenMarkers()) == 6);
        map.animateCamera(CameraUpdateFactory.zoomTo(15));
        waitFor(() -> map.getMapScreenMarkers().size() == 3);

        // the station type filter: only stations with an SUV
        main.findViewById(R.id.type_spinner).performClick();
        // The dropdown opens in its own window, so its list is found through window rather than
        // through the activity.
        ListView types = (ListView) window(R.id.dropdowp_list).findViewById(R.id.dropdowp_list);
        // Item 3 is the SUV entry. The spinner's label changes to it, and the map keeps the two
        // stations that have one.
        types.performItemClick(null, 3, 3);
        assertEquals("SUV", ((TextView) main.findViewById(R.id.type_spinner)).getText().toString());
        waitFor(() -> map.getMapScreenMarkers().size() == 2);

        // a tapped station shows its pop and its cars; the centred car opens its details
        Marker station = markerAt(map.getMapScreenMarkers(), JIANGHAN_ROAD);
        // The pop and the car strip open in separate windows. Waiting for three ViewFlow children
        // means the station's cars have loaded.
        tap(view, station);
        waitFor(() -> window(R.id.cars_list) != null && ((ViewFlow) window(R.id.cars_list)
                .findViewById(R.id.cars_list)).getChildCount() == 3);
        View pop = window(R.id.text_idle_car_num);
        assertEquals("江汉路站", text(pop, R.id.text_station_name));
        // The idle-car count in the pop must equal the count stored on the tapped marker.
        assertEquals(String.valueOf(station.getObject()), text(pop, R.id.text_idle_car_num));
        assertEquals("3", text(pop, R.id.text_total_car_num));
        ViewFlow cars = (ViewFlow) window(R.id.cars_list).findViewById(R.id.cars_list);
        // The ViewFlow's selected view is the centred car. Clicking it starts CarDetailActivity,
        // and the three extras below are checked.
        assertEquals("鄂AF1037", text(cars.getSelectedView(), R.id.car_lisence_text));
        cars.getSelectedView().performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("C2001", detail.getStringExtra("carId"));
        assertEquals("鄂AF1037", detail.getStringExtra("plateNum"));
        assertEquals("江汉路站", detail.getStringExtra("stationName"));
    }

    @Test
    public void markerIconCacheReplacesAKeyAndRecyclesAll() {
        // Five 8x8 icons are spread over four keys, with two of them put under key "1".
        BitmapDescCache cache = new BitmapDescCache(4);
        BitmapDescriptor[] icons = new BitmapDescriptor[5];
        for (int i = 0; i < icons.length; i++) {
            icons[i] = BitmapDescriptorFactory.fromBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        }
        // an icon put again under its key replaces the old one, which is recycled
        cache.put("1", icons[0]);
        cache.put("1", icons[1]);
        // Only the first icon is recycled at this point; the second is still held and returned
        // under the same key.
        assertTrue(icons[0].getBitmap().isRecycled());
        assertEquals(icons[1], cache.get("1"));
        cache.put("2", icons[2]);
        cache.put("3", icons[3]);
        cache.put("4", icons[4]);
        // After destory, every one of the five bitmaps is recycled, including the replaced one.
        cache.destory();
        for (BitmapDescriptor icon : icons) {
            assertTrue(icon.getBitmap().isRecycled());
        }
    }

    @Test
    public void gpsButtonCentresOnTheDevice() throws Exception {
        // With the permission granted before the activity starts, the GPS click asks for a fix and
        // shows the searching toast.
        allowLocation();
        MainActivity main = RentalPagesTest.main().get();
        AMap map = mapView(main).getMap();
        main.findViewById(R.id.btn_gps).performClick();
        assertEquals(main.getString(R.string.finding_gps), toast());

        // The first fix after the click centres the camera on it.
        locateAt(JIYU_BRIDGE);
        waitFor(() -> map.getCameraPosition().target.latitude == JIYU_BRIDGE.latitude);
        // After moving away to zoom 12 and clicking again, the second fix must re-centre both
        // latitude and longitude. That fix is three seconds later, as locateAt ensures, so it is
        // delivered.
        moveTo(map, JIANGHAN_ROAD, 12);
        main.findViewById(R.id.btn_gps).performClick();
        locateAt(JIYU_BRIDGE);
        waitFor(() -> map.getCameraPosition().target.latitude == JIYU_BRIDGE.latitude
                && map.getCameraPosition().target.longitude == JIYU_BRIDGE.longitude);
    }

    /** The device's geocoder knows the street of any fix. */
    @Implements(Geocoder.class)
    public static class StreetGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Returning true lets code that checks for a geocoder go on to call getFromLocation.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Whatever the coordinates and max, the answer is one Address whose first line is the
            // street the nearby test expects.
            Address address = new Address(Locale.CHINA);
            address.setAddressLine(0, "武汉市武昌区和平大道");
            return Collections.singletonList(address);
        }
    }

    static ListView list(View root) {
        // The station result lists use this id, so the root passed in decides which screen's list
        // is meant.
        return (ListView) root.findViewById(R.id.load_more_listView);
    }

    static View row(ListView list, int position) {
        // Passing no recycled view builds a fresh row, so its content can be read without the list
        // being laid out.
        return list.getAdapter().getView(position, null, list);
    }

    static void touch(View v) {
        // Down and up at (10,10) in the view's own coordinates, 50 ms apart, form a plain tap.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    static List<String> words(ListView history) {
        List<String> words = new ArrayList<>();
        // Footer rows are left out of the count, and rows with no word text view are skipped, so
        // only saved words are returned.
        for (int i = 0; i < history.getAdapter().getCount() - history.getFooterViewsCount(); i++) {
            TextView word = (TextView) row(history, i).findViewById(R.id.search_word_text);
            if (word != null) {
                words.add(word.getText().toString());
            }
        }
        return words;
    }

    @Test
    public void searchSavesTheWordListsStationsAndCentres() throws Exception {
        // The fix is pushed before the activity exists, and the step below waits until the runtime
        // holds it, so distances have a starting point.
        locateAt(JIYU_BRIDGE);
        MainActivity main = RentalPagesTest.main().get();
        step(() -> SystemRuntime.getInstance.getLastLocation() != null);
        AMap map = mapView(main).getMap();
        EditText box = (EditText) main.findViewById(R.id.search_view);
        ListView history = (ListView) main.findViewById(R.id.search_list);
        touch(box);
        // Touching the box opens the history with five adapter rows and turns the right-hand
        // button into cancel.
        step(() -> history.isShown() && history.getAdapter().getCount() == 5);
        assertEquals(main.getString(R.string.button_cancle), text(main, R.id.btn_do_search));

        box.setText("江岸");
        idle(); // the result list opens as the word is typed
        // The IME search action submits the word. The counts below leave out the load-more footer.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView results = list(main.findViewById(R.id.station_list_frame));
        step(() -> results.getAdapter() != null && results.getAdapter().getCount() - results.getFooterViewsCount() == 3);
        assertEquals("汉口江滩站", text(row(results, 1), R.id.text_station_name));
        // the distance is from the place known at the search, though the list opened before it
        assertTrue(text(row(results, 1), R.id.text_station_dis).matches("2\\.\\d\\dkm"));
        // The submitted word becomes the only saved history word.
        step(() -> words(history).equals(Collections.singletonList("江岸")));

        // a tap on the load-more footer does nothing; a tapped row centres the map
        results.performItemClick(row(results, 3), 3, 3);
        results.performItemClick(row(results, 1), 1, 1);
        step(() -> map.getCameraPosition().target.latitude == 30.587);
        step(() -> !main.findViewById(R.id.station_list_frame).isShown());

        // the history row's delete button removes the word
        touch(box);
        // Touching the box again reopens the history, which now holds the one saved word.
        step(() -> words(history).size() == 1);
        // The delete button is taken from adapter row 3. After the click both the shown list and
        // the stored history, queried from 0 for 20, are empty.
        row(history, 3).findViewById(R.id.btn_item_delete).performClick();
        step(() -> words(history).isEmpty());
        assertTrue(SystemRuntime.getInstance.getQHistoryManager().query(0, 20).isEmpty());
    }

    @Test
    @Config(shadows = StreetGeocoder.class)
    public void nearbyListShowsAddressDistancesAndCentres() throws Exception {
        locateAt(JIYU_BRIDGE);
        MainActivity main = RentalPagesTest.main().get();
        AMap map = mapView(main).getMap();
        step(() -> SystemRuntime.getInstance.getLastLocation() != null);
        main.findViewById(R.id.btn_do_search).performClick();
        // The nearby list is looked up from the root of the view that holds the address text.
        ListView stations = list(main.findViewById(R.id.address_text).getRootView());
        step(() -> stations.getAdapter() != null && stations.getAdapter().getCount() - stations.getFooterViewsCount() == 6);
        // The address line comes from StreetGeocoder, installed for this test.
        assertEquals("武汉市武昌区和平大道", text(main, R.id.address_text));
        assertEquals("积玉桥站", text(row(stations, 0), R.id.text_station_name));
        // Row 0 is the station at the fix itself, so its distance is 0.00km; row 1 must read 2 km
        // plus two decimals.
        assertEquals("0.00km", text(row(stations, 0), R.id.text_station_dis));
        assertEquals("汉口江滩站", text(row(stations, 1), R.id.text_station_name));
        assertTrue(text(row(stations, 1), R.id.text_station_dis).matches("2\\.\\d\\dkm"));
        stations.performItemClick(row(stations, 6), 6, 6); // the load-more footer: nothing happens

        // the refresh button reads the device's new place and asks again; a tapped row centres
        // the map on its station
        locateAt(JIANGHAN_ROAD);
        // Besides the new latitude being stored, three seconds of uptime must pass before the
        // refresh click.
        long settled = SystemClock.uptimeMillis() + 3000;
        step(() -> SystemRuntime.getInstance.getLastLocation().getLatitude() == JIANGHAN_ROAD.latitude
                && SystemClock.uptimeMillis() > settled);
        main.findViewById(R.id.btn_refresh).performClick();
        // until the reply comes the list holds only its placeholder row, and a tap on it does nothing
        stations.performItemClick(row(stations, 0), 0, 0);
        // After the reply there are six rows again, and the first is 江汉路站, the station at the new
        // fix.
        step(() -> stations.getAdapter().getCount() - stations.getFooterViewsCount() == 6
                && text(row(stations, 0), R.id.text_station_name).equals("江汉路站"));
        stations.performItemClick(row(stations, 1), 1, 1);
        step(() -> map.getCameraPosition().target.latitude == 30.587);
        // With the nearby list up, the search button reads station list.
        assertEquals(main.getString(R.string.station_list), text(main, R.id.btn_do_search));
    }

    @Test
    public void nearbyListWithoutAFixSaysSo() throws Exception {
        // With no current location stored, even though the permission is granted, the nearby
        // button has no fix to use and says so in a toast.
        SystemRuntime.getInstance.setCurrLocation(null);
        allowLocation();
        MainActivity main = RentalPagesTest.main().get();
        main.findViewById(R.id.btn_do_search).performClick();
        step(() -> "定位失败，请稍候重试".equals(toast()));
    }

    @Test
    public void meTabOpensLoginProfileAndRows() throws Exception {
        MainActivity main = RentalPagesTest.main().get();
        main.findViewById(R.id.me_center_btn).performClick();
        ListView menu = (ListView) main.findViewById(R.id.content_list);
        waitFor(() -> menu.isShown());
        // While no one is logged in, row 0 leads to login.
        menu.performItemClick(row(menu, 0), 0, 0);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // the order history needs an account
        menu.performItemClick(row(menu, 1), 1, 1);
        // Waits until the latest dialog is actually showing, not merely created.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("您尚未登录，请登录后重试！", shadowOf(dialog).getMessage().toString());
        // The dialog's positive button also leads to login.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        String phone = user(false, false).getMobile();
        // Row 0 shows the phone masked: the first three digits, four stars, then the text from
        // index 7 on. For example, 13800001234 becomes 138****1234.
        waitFor(() -> text(row(menu, 0), R.id.phone_text).equals(phone.substring(0, 3) + "****" + phone.substring(7)));
        menu.performItemClick(row(menu, 0), 0, 0);
        assertEquals(UserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        menu.performItemClick(row(menu, 1), 1, 1);
        assertEquals(OrderRecordActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The last row of the menu opens CompleteUserInfoActivity.
        int last = menu.getAdapter().getCount() - 1;
        menu.performItemClick(row(menu, last), last, last);
        assertEquals(CompleteUserInfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void longTermRentalTabOpensItsPage() {
        MainActivity main = RentalPagesTest.main().get();
        main.findViewById(R.id.funnys_btn).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        // The started intent is used to build the web page activity, whose title and the URL its
        // WebView last loaded are then checked.
        WebLoadActivity web = Robolectric.buildActivity(WebLoadActivity.class, page).setup().get();
        assertEquals("长租申请", text(web, R.id.title_value_text));
        assertEquals("http://web.rental.example/webapp/long-rent-intro.htm",
                shadowOf((WebView) web.findViewById(R.id.content_view)).getLastLoadedUrl());
    }

    @Test
    public void chargerButtonOffersTheDownloadOrTheApp() throws Exception {
        MainActivity main = RentalPagesTest.main().get();
        // The dialog's message says the charging client is not installed. Its positive button
        // starts a VIEW intent on the download page.
        main.findViewById(R.id.btn_charger).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("您还没安装【畅的充电】客户端"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent download = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("http://www.chargeapp.example/mobile/charge/intro_charge.html", download.getDataString());
    }
}
