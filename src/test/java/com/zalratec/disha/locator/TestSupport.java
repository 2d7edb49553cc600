/*
 * Helpers shared by the tests. waitFor drives the main looper while the app's background work
 * finishes. mapOf and marker reach the GoogleMap behind the map screen and its markers. centre and
 * seed build centres and write a fixed data set through SQLiteConnectionHelper. Tests that seed
 * call seed(context) before building the activity that reads the store.
 */
package com.zalratec.disha.locator;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalratec.disha.locator.activity.MapsActivity;
import com.zalratec.disha.locator.helper.SQLiteConnectionHelper;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** What the tests share: waiting on the app's threads, the map, and a small stored data set. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Runs the main looper in 10 ms steps until the condition holds, for at most 10 s of real time. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline is measured in real time, not Robolectric's clock, because the background
        // threads run on real time.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            if (condition.call()) {
                return true;
            }
            // Advances the looper's clock by 10 ms and runs every task that has fallen due. The 1
            // ms sleep then gives worker threads a real slice of time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        // One last check after the deadline. Callers must assert on the result, because a timeout
        // comes back as false rather than as an exception.
        return condition.call();
    }

    /** The map that the map screen was handed. */
    public static GoogleMap mapOf(MapsActivity activity) {
        // A one-element array lets the anonymous callback store the map in a variable the method
        // can still read.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap ready) {
                        map[0] = ready;
                    }
                });
        // The callback is only posted to the main looper, so idling makes it run. If it has not
        // run by then, the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    public static Marker marker(GoogleMap map, String title) {
        for (Marker marker : map.getMarkers()) {
            // A null title matches the first marker with no title. In these tests that is a
            // cluster marker.
            if (title == null ? marker.getTitle() == null : title.equals(marker.getTitle())) {
                return marker;
            }
        }
        return null;
    }

    public static TCInfo centre(String name, double latitude, double longitude, int state, int district, int tehsil) {
        // The address is always the name plus " Road", and the id is left null. For example,
        // centre("Pindra", ...) gets the address "Pindra Road".
        return new TCInfo(name, name + " Road", latitude, longitude, state, district, tehsil, null);
    }

    /** Two states, three districts, three tehsils; five centres close together in Lucknow, one in Varanasi, two in Jaipur. */
    public static void seed(Context context) {
        SQLiteConnectionHelper helper = new SQLiteConnectionHelper(context);
        helper.addArea(Arrays.asList(new Area(1, "Uttar Pradesh", 1, -1), new Area(2, "Rajasthan", 1, -1),
                new Area(101, "Lucknow", 2, 1), new Area(102, "Varanasi", 2, 1), new Area(201, "Jaipur", 2, 2),
                new Area(1001, "Malihabad", 3, 101), new Area(1002, "Mohanlalganj", 3, 101), new Area(2001, "Sanganer", 3, 201)));
        List<TCInfo> centres = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // The latitudes step by 0.004, from 26.85 to 26.866. Centres 0 and 1 fall in tehsil
            // 1001 and centres 2 to 4 in tehsil 1002.
            centres.add(centre("Lucknow " + i, 26.85 + i * 0.004, 80.94, 1, 101, i < 2 ? 1001 : 1002));
        }
        // Tehsil 1003 has no Area row, so Pindra's tehsil cannot be picked in the search spinners.
        centres.add(centre("Pindra", 25.49, 82.85, 1, 102, 1003));
        centres.add(centre("Sanganer", 26.82, 75.79, 2, 201, 2001));
        centres.add(centre("Malviya Nagar", 26.855, 75.815, 2, 201, 2001));
        helper.addTCInfo(centres);
    }
}
