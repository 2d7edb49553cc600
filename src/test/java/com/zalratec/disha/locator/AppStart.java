/*
 * Runs the launch path by hand under Robolectric and prints what it finds instead of asserting. It
 * builds the splash and drives the main looper until the splash has asked for another screen and
 * is finishing. It then builds the map screen from that same intent, so the map screen gets the
 * splash's extras. After about three seconds of looper time it prints the camera and every marker
 * on the map.
 */
package com.zalratec.disha.locator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.zalratec.disha.locator.activity.LoaderActivity;
import com.zalratec.disha.locator.activity.MapsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import stubs.storage.StorageHost;

/**
 * Starts the app the way the launcher does, with Robolectric as its host: the application from
 * the manifest, the splash, then the screen that the splash asks for. Prints what is on screen.
 * Not one of the tests: run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // Called before the splash is built, so whatever it installs is in place when the
        // application and the splash start.
        StorageHost.install();
        final Activity splash = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + " in "
                + splash.getApplication().getClass().getSimpleName());
        // Both parts of the condition are needed. A started intent that is seen before the splash
        // finishes would let the map screen start while the splash is still alive.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing();
            }
        });
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("The splash asked for " + next + (splash.isFinishing() ? " and finished" : ""));
        // Robolectric does not follow the start request by itself, so the next screen is built
        // explicitly from the recorded intent.
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        // The condition depends only on wall-clock time. waitFor therefore keeps idling the looper
        // for three seconds, which gives loading and clustering time to post their markers. Three
        // seconds is below waitFor's ten-second cap, so the ignored return value is always true
        // here.
        final long settled = System.currentTimeMillis() + 3000;
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() > settled;
            }
        });
        GoogleMap googleMap = TestSupport.mapOf(map);
        CameraPosition camera = googleMap.getCameraPosition();
        System.out.println("On screen: " + map.getClass().getSimpleName() + ", title \"" + map.getTitle()
                + "\", camera at " + camera.target.latitude + "," + camera.target.longitude + " zoom " + camera.zoom);
        System.out.println(googleMap.getMarkers().size() + " markers on the map");
        for (Marker marker : googleMap.getMarkers()) {
            // A marker with no title is printed as a cluster, which follows the convention that
            // only single centres carry a title.
            System.out.println("  " + (marker.getTitle() == null ? "cluster" : marker.getTitle()) + " at "
                    + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
    }
}
