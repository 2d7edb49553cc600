/*
 * Checks the map screen end to end on Robolectric's GoogleMap. Centres are written to the store
 * first, with seed or SQLiteConnectionHelper, and then the activity is built. Each test waits for
 * the clustered markers to settle, because loading and clustering finish on later looper turns.
 * Cluster markers are told from single centres by having no title. One shadow replaces the device
 * geocoder so that any location fix resolves to Rajasthan.
 */
package com.zalratec.disha.locator.activity;

import static com.zalratec.disha.locator.TestSupport.mapOf;
import static com.zalratec.disha.locator.TestSupport.marker;
import static com.zalratec.disha.locator.TestSupport.seed;
import static com.zalratec.disha.locator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.TestSupport;
import com.zalratec.disha.locator.helper.SQLiteConnectionHelper;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MapsActivityTest {
    /**
     * The one Robolectric application, used both for the store and for granting permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // DataService keeps its temp data in static state, so a fresh map is installed before each
        // test to keep filterTCs and tcList from crossing between tests.
        DataService.setTempData(new java.util.HashMap<String, Object>());
    }

    private static Callable<Boolean> markerCount(final GoogleMap map, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The total counts cluster markers and single-centre markers together.
                return map.getMarkers().size() == count;
            }
        };
    }

    /** Waits until one cluster marker alone is left on the map, and gives it. */
    private static Marker onlyCluster(final GoogleMap map) throws Exception {
        final List<Marker> clusters = new ArrayList<>();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list is rebuilt on every poll, because re-clustering replaces marker
                // objects. A marker kept from an earlier poll could already be gone from the map.
                clusters.clear();
                for (Marker m : map.getMarkers()) {
                    if (m.getTitle() == null) {
                        clusters.add(m);
                    }
                }
                return clusters.size() == 1;
            }
        }));
        return clusters.get(0);
    }

    @Test
    public void loadsStoredCentresIntoClustersOverIndia() throws Exception {
        seed(app);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap map = mapOf(activity);

        // the five Lucknow centres make one cluster; the others stand alone
        assertTrue(waitFor(markerCount(map, 4)));
        assertNotNull(marker(map, null));
        assertNotNull(marker(map, "Pindra"));
        assertEquals(8, DataService.getTrainingCenters().size());
        assertEquals(20.5937, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(78.9629, map.getCameraPosition().target.longitude, 1e-9);
        assertTrue(activity.getSupportActionBar() != null && activity.findViewById(R.id.drawer_layout) != null);
    }

    /** The device's geocoder: every fix lies in Rajasthan. */
    @Implements(Geocoder.class)
    public static class RajasthanGeocoder {
        /**
         * Static so the test can read, after the fact, which thread asked for the address.
         */
        static Thread thread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            thread = Thread.currentThread();
            Address address = new Address(Locale.getDefault());
            // Upper case, while the seeded area is named "Rajasthan".
            address.setAdminArea("RAJASTHAN");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = RajasthanGeocoder.class)
    public void locationFixShowsOnlyMyStatesCentres() throws Exception {
        seed(app);
        // Both permissions are granted so that the screen may read the last known fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.9);
        fix.setLongitude(75.8);
        // The same fix is set on every provider, so the test does not depend on which provider the
        // screen asks.
        for (String provider : lm.getAllProviders()) {
            shadowOf(lm).setLastKnownLocation(provider, fix);
        }
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap map = mapOf(activity);

        // Only the two state-2 centres, Sanganer and Malviya Nagar, are expected. The five Lucknow
        // centres and Pindra are dropped because they lie in state 1.
        assertTrue(waitFor(markerCount(map, 2)));
        assertNotNull(marker(map, "Sanganer"));
        assertNotNull(marker(map, "Malviya Nagar"));
        assertEquals(26.9, DataService.getLocation().latitude, 1e-9);
        // The camera moves to the fix's longitude, 75.8, instead of the start point over India.
        assertEquals(75.8, map.getCameraPosition().target.longitude, 1e-9);
    }

    @Test
    @Config(shadows = RajasthanGeocoder.class)
    public void fixesArriveWhileTheMapIsShownAndReplaceCentresHeldInClusters() throws Exception {
        List<TCInfo> centres = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            // Two groups of five, each spaced 0.004 degrees apart, give one cluster per state when
            // the whole set is shown.
            centres.add(TestSupport.centre("Lucknow " + i, 26.85 + i * 0.004, 80.94, 1, 101, 1001));
            centres.add(TestSupport.centre("Jaipur " + i, 26.9 + i * 0.004, 75.8, 2, 201, 2001));
        }
        SQLiteConnectionHelper helper = new SQLiteConnectionHelper(app);
        helper.addTCInfo(centres);
        // Only Rajasthan is stored as an area, so the state that the geocoder names has a matching
        // Area row.
        helper.addArea(Collections.singletonList(new Area(2, "Rajasthan", 1, -1)));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        ActivityController<MapsActivity> controller = Robolectric.buildActivity(MapsActivity.class).setup();
        GoogleMap map = mapOf(controller.get());
        assertTrue(waitFor(markerCount(map, 2)));

        // a fix from the updates the screen asked for: only the Jaipur cluster is left
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(26.9);
        fix.setLongitude(75.8);
        // This fix arrives through the listener the screen registered, not from a last known
        // location.
        shadowOf(lm).simulateLocation(fix);
        // The surviving cluster sits on the Jaipur group at longitude 75.8. The tolerance of 0.01
        // allows for the cluster's position being the average of its five centres.
        assertEquals(75.8, onlyCluster(map).getPosition().longitude, 0.01);
        assertTrue(waitFor(markerCount(map, 1)));
        // The lookup for the fix is expected off the main looper's thread.
        assertNotSame(Looper.getMainLooper().getThread(), RajasthanGeocoder.thread);

        controller.pause();
        // Pausing must remove the screen's listener and resuming must register it again, so no fix
        // is delivered while the screen is paused.
        assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
        controller.resume();
        assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());

        // location switched off: the screen still resumes and opens
        shadowOf(lm).setLocationEnabled(false);
        controller.pause().resume();
        // Neither call may throw when providers are off.
        Robolectric.buildActivity(MapsActivity.class).setup();
    }

    @Test
    public void clusterTapFitsItsCentresThenAtMaximumZoomOpensTheList() throws Exception {
        // Five more centres at one identical point, in a third state. With the seeded ones this
        // gives five markers: the Lucknow cluster, this cluster, and three single centres.
        seed(app);
        List<TCInfo> same = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            same.add(TestSupport.centre("Same " + i, 22.5, 88.3, 3, 301, 3001));
        }
        new SQLiteConnectionHelper(app).addTCInfo(same);
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        final GoogleMap map = mapOf(activity);
        assertTrue(waitFor(markerCount(map, 5)));
        shadowOf(activity).clearNextStartedActivities();

        // the Lucknow cluster: the camera fits its centres (26.85 to 26.866)
        Marker lucknow = null;
        for (Marker m : map.getMarkers()) {
            // The latitude test picks the Lucknow cluster rather than the cluster at 22.5.
            if (m.getTitle() == null && m.getPosition().latitude > 26) {
                lucknow = m;
            }
        }
        assertTrue(map.tapMarker(lucknow));
        CameraPosition fitted = map.getCameraPosition();
        // 26.858 is the midpoint of 26.85 and 26.866, the ends of the Lucknow spread.
        assertEquals(26.858, fitted.target.latitude, 0.001);
        // Below the maximum zoom, a cluster tap only moves the camera and starts nothing.
        assertTrue(fitted.zoom > 11 && fitted.zoom < map.getMaxZoomLevel());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // the five centres at one point: the first tap zooms to the maximum, the second opens the list
        map.tapMarker(onlyCluster(map));
        assertEquals(map.getMaxZoomLevel(), map.getCameraPosition().zoom, 0);
        map.tapMarker(onlyCluster(map));
        Intent list = shadowOf(activity).getNextStartedActivity();
        assertEquals(ListingTCActivity.class.getName(), list.getComponent().getClassName());
        // At the maximum zoom the cluster cannot split further, so its five centres are handed to
        // the list under "tcList".
        assertEquals(5, ((List<?>) DataService.getTempData().get("tcList")).size());
    }

    @Test
    public void centreTapShowsDetailsWithDirectionsAndClose() throws Exception {
        seed(app);
        final MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        GoogleMap map = mapOf(activity);
        assertTrue(waitFor(markerCount(map, 4)));
        shadowOf(activity).clearNextStartedActivities();

        assertTrue(map.tapMarker(marker(map, "Pindra")));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Pindra", ((TextView) dialog.findViewById(R.id.tcName)).getText().toString());
        assertEquals("Pindra Road", ((TextView) dialog.findViewById(R.id.tcAddress)).getText().toString());

        dialog.findViewById(R.id.directions).performClick();
        // Waited for, because the directions intent is started after the click returns.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        }));
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The query carries the coordinates with the name and address in upper case, with a
        // newline before "Address:".
        assertTrue(directions.getData().toString().contains("loc:25.49,82.85 (PINDRA, \nAddress: PINDRA ROAD)"));

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void drawerOpensSyncAndStudyAndBackClosesItFirst() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        NavigationView nav = activity.findViewById(R.id.nav_view);

        nav.getMenu().performIdentifierAction(R.id.nav_sync, 0);
        assertEquals(SyncPreferenceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        nav.getMenu().performIdentifierAction(R.id.nav_study, 0);
        assertEquals(StudyMaterialActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Passing false skips the animation, so the drawer is open or closed at once for the
        // back-press checks.
        drawer.openDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        // With the drawer open, back only closes the drawer and the screen stays.
        assertFalse(activity.isFinishing());
        drawer.closeDrawer(GravityCompat.START, false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void searchMenuItemOpensSearch() {
        MapsActivity activity = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        int[] onScreen = new int[2];
        toolbar.getLocationOnScreen(onScreen);
        // the toolbar lies inside the window, where the user can reach it
        assertTrue(toolbar.getHeight() > 0 && onScreen[1] >= 0
                && onScreen[1] + toolbar.getHeight() <= activity.getWindow().getDecorView().getHeight());

        // The true result shows that the screen handled the menu item.
        assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_search, 0));
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pendingFilterIsShownAtSevenOrDroppedWhenMalformed() throws Exception {
        seed(app);
        List<TCInfo> jaipur = DataService.getTCByState(app, 2);
        // The pending filter is given as a JSON string of the two state-2 centres, together with a
        // target and a flag.
        DataService.getTempData().put("filterTCs", new Gson().toJson(jaipur));
        DataService.getTempData().put("lat", 26.82);
        DataService.getTempData().put("long", 75.79);
        DataService.getTempData().put("filtered", true);
        GoogleMap map = mapOf(Robolectric.buildActivity(MapsActivity.class).setup().get());

        assertTrue(waitFor(markerCount(map, 2)));
        assertEquals(7, map.getCameraPosition().zoom, 0);
        assertEquals(26.82, map.getCameraPosition().target.latitude, 1e-9);
        // The screen resets filterTCs to "" after use, so the filter is shown once only.
        assertEquals("", DataService.getTempData().get("filterTCs"));

        // lat, long and filtered are left in place, so only the bad JSON differs from the first
        // run.
        DataService.getTempData().put("filterTCs", "[not json");
        map = mapOf(Robolectric.buildActivity(MapsActivity.class).setup().get());
        assertEquals("", DataService.getTempData().get("filterTCs"));
        // The malformed filter is cleared and the map is left with no markers rather than the
        // stored centres.
        assertEquals(0, map.getMarkers().size());
    }
}
