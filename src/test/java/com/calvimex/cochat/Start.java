package com.calvimex.cochat;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.calvimex.cochat.testing.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import backend.ReplacementServer;

/**
 * The program's start (README): the replacement server, then the manifest's launcher activity under Robolectric.
 * Prints the texts on the screen and writes a screenshot, target/start-0.png; then does each step of the system
 * property `steps` ("tap ID-OR-TEXT; type ID TEXT; wait TEXT; pause MILLIS; back; locate LAT LNG [ADDRESS]"), printing and drawing the
 * screen after each. Not one of the tests (surefire runs it only when asked for by name).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = Start.Geocoding.class)
public class Start {

    @Test
    public void start() throws Exception {
        ReplacementServer server = ReplacementServer.startForApp();
        try {
            AppDriver app = AppDriver.launch().pause(300);
            show(app, 0, "start");
            String[] steps = System.getProperty("steps", "").split(";");
            for (int i = 0; i < steps.length; i++) {
                String[] step = steps[i].trim().split(" ", 3);
                switch (step[0]) {
                    case "": continue;
                    case "tap": app.tap(steps[i].trim().substring(4)); break;
                    case "type": app.type(step[1], step[2]); break;
                    case "wait": app.waitFor(steps[i].trim().substring(5)); break;
                    case "pause": app.pause(Long.parseLong(step[1])); break;
                    case "back": app.back(); break;
                    case "locate": String[] at = steps[i].trim().split(" ", 4);
                        locate(Double.parseDouble(at[1]), Double.parseDouble(at[2]), at.length > 3 ? at[3] : null); break;
                    default: throw new IllegalArgumentException("unknown step: " + steps[i]);
                }
                app.pause(300);
                show(app, i + 1, steps[i].trim());
                if (app.isClosed()) break;
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The device is at this place, as Android's location service reports it (location allowed), with this address
     * (when not null) from the geocoder.
     */
    public static void locate(double lat, double lng, String address) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, address);
        place.setFeatureName(address);
        place.setLatitude(lat);
        place.setLongitude(lng);
        Geocoding.found = address == null ? Collections.emptyList() : Collections.singletonList(place);
    }

    /** Android's geocoder as the run or test sets it (locate): every position has that address. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static List<Address> found = Collections.emptyList();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return found;
        }
    }

    private static void show(AppDriver app, int n, String step) throws Exception {
        System.out.println("== " + n + ": " + step);
        if (app.isClosed()) {
            System.out.println("(the app closed)");
            return;
        }
        System.out.println("screen: " + app.current().getClass().getSimpleName());
        for (String text : app.texts()) System.out.println("  " + text);
        System.out.println("screenshot: " + app.screenshot(new File("target/start-" + n + ".png")));
    }
}
