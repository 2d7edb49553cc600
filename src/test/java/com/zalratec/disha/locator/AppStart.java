package com.zalratec.disha.locator;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.zalratec.disha.locator.activity.LoaderActivity;
import com.zalratec.disha.locator.activity.MapsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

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
        StorageHost.install();
        Activity splash = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        System.out.println("Started " + splash.getClass().getSimpleName() + " in "
                + splash.getApplication().getClass().getSimpleName());
        Intent next = null;
        for (long end = System.currentTimeMillis() + 10000; next == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
            next = shadowOf(splash).getNextStartedActivity();
        }
        System.out.println("The splash asked for " + next + (splash.isFinishing() ? " and finished" : ""));
        MapsActivity map = Robolectric.buildActivity(MapsActivity.class, next).setup().get();
        for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(1);
        }
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.map))
                .getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap ready) {
                        googleMap[0] = ready;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("On screen: " + map.getClass().getSimpleName() + ", title \"" + map.getTitle()
                + "\", camera at " + googleMap[0].getCameraPosition().target.latitude + ","
                + googleMap[0].getCameraPosition().target.longitude + " zoom " + googleMap[0].getCameraPosition().zoom);
        System.out.println(googleMap[0].getMarkers().size() + " markers on the map");
        for (Marker marker : googleMap[0].getMarkers()) {
            System.out.println("  " + (marker.getTitle() == null ? "cluster" : marker.getTitle()) + " at "
                    + marker.getPosition().latitude + "," + marker.getPosition().longitude);
        }
    }
}
