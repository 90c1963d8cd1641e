/*
 * Runs the app as a user would, on a 360x640 dp extra-high-density screen with native graphics, so
 * views really paint into a bitmap. A GPS location is injected before any activity exists, and the
 * guide pages are stepped through. The intent GuideActivity starts is then replayed to build
 * MainActivity, which is made visible so its map lays out and draws.
 */
package com.evnera.cabs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.evnera.cabs.ui.GuideActivity;
import com.evnera.cabs.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the replacement server, lets Robolectric create the app, opens
 * GuideActivity, pages through it to MainActivity, waits for the stations and draws the screen to
 * target/start-app.png. Its name keeps it out of the default test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTest {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Location permission is granted and a fixed GPS position is simulated first, so the
        // location service already holds a location when the activities start.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.5928);
        here.setLongitude(114.3055);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(app.LOCATION_SERVICE))
                .simulateLocation(here);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guid_pager);
        // Pages 1 and 2 are shown in turn, and the guide's button is pressed after the last one.
        for (int page = 1; page < 3; page++) {
            pager.setCurrentItem(page);
            waitFor(() -> true);
        }
        guide.findViewById(R.id.button).performClick();
        // GuideActivity's own startActivity call is captured here rather than run, so MainActivity
        // is built from that intent.
        Intent next = shadowOf(guide).getNextStartedActivity();

        final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        final ViewGroup mapContainer = (ViewGroup) main.findViewById(R.id.mapContainer);
        // The screen is drawn only once the map view, the first child of mapContainer, shows at
        // least one marker.
        waitFor(() -> ((MapView) mapContainer.getChildAt(0)).getMap().getMapScreenMarkers().size() > 0);

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's size after layout, one ARGB_8888 pixel per screen
        // pixel.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/start-app.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect. The file is written to target
            // under the working directory.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("The main screen is drawn in " + png);
    }
}
