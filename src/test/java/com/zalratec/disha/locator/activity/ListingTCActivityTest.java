/*
 * Checks the list screen that shows centres handed to it under the "tcList" key of DataService's
 * temp data. setUp hands over two centres and sets a position south of the first, then fills the
 * ListView rows. The first test checks the row text and that tapping a row opens that centre on
 * the map. The second test checks that "show on map" draws only the listed centres.
 */
package com.zalratec.disha.locator.activity;

import static com.zalratec.disha.locator.TestSupport.centre;
import static com.zalratec.disha.locator.TestSupport.mapOf;
import static com.zalratec.disha.locator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class ListingTCActivityTest {
    private ListingTCActivity activity;
    private View firstRow;

    @Before
    public void setUp() {
        // DataService's temp data is replaced through a static setter, so each test starts from an
        // empty map and no hand-off leaks in from another test.
        DataService.setTempData(new HashMap<String, Object>());
        TCInfo pindra = new TCInfo("Pindra", "Pindra Road", 25.49, 82.85, 1, 102, 1003, 6);
        TCInfo sanganer = new TCInfo("Sanganer", "Sanganer Road", 26.82, 75.79, 2, 201, 2001, 7);
        DataService.getTempData().put("tcList", new ArrayList<>(Arrays.asList(pindra, sanganer)));
        // 0.116 degrees of latitude south of Pindra: 12.9 km
        DataService.setMyLocation(25.49 - 0.116, 82.85);
        activity = Robolectric.buildActivity(ListingTCActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.tcList);
        // Robolectric does not lay out ListView children by itself. Without this call
        // getChildAt(0) would return null.
        shadowOf(list).populateItems();
        firstRow = list.getChildAt(0);
    }

    @Test
    public void rowsShowNameAddressAndWholeKmAndTapOpensTheCentreOnTheMap() {
        assertEquals(2, ((ListView) activity.findViewById(R.id.tcList)).getChildCount());
        assertEquals("Pindra", ((TextView) firstRow.findViewById(R.id.name)).getText().toString());
        assertEquals("Pindra Road", ((TextView) firstRow.findViewById(R.id.address)).getText().toString());
        // The 12.9 km distance shows as "12 km", so the screen must cut to whole kilometres.
        // Rounding would show 13 and fail here.
        assertEquals("12 km", ((TextView) firstRow.findViewById(R.id.distance)).getText().toString());

        firstRow.performClick();
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapsActivity.class.getName(), map.getComponent().getClassName());
        // The map screen is built from the row's intent. The detail dialog it shows is expected to
        // hold the tapped centre.
        Robolectric.buildActivity(MapsActivity.class, map).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Pindra", ((TextView) dialog.findViewById(R.id.tcName)).getText().toString());
    }

    @Test
    public void showOnMapDrawsOnlyTheseCentresAroundTheFirst() throws Exception {
        activity.findViewById(R.id.showOnMap).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final GoogleMap map = mapOf(Robolectric.buildActivity(MapsActivity.class, intent).setup().get());

        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Exactly two markers means the map drew only the handed-over centres and not the
                // stored ones.
                return map.getMarkers().size() == 2;
            }
        }));
        // The camera is expected on the first listed centre, Pindra at latitude 25.49, at zoom 7.
        assertEquals(25.49, map.getCameraPosition().target.latitude, 1e-9);
        assertEquals(7, map.getCameraPosition().zoom, 0);

        // recreated after the hand-off was spent: no centre to show, so the map is not opened
        ListingTCActivity again = Robolectric.buildActivity(ListingTCActivity.class).setup().get();
        // Clearing first means the null check below reflects only the button click.
        shadowOf(again).clearNextStartedActivities();
        again.findViewById(R.id.showOnMap).performClick();
        assertNull(shadowOf(again).getNextStartedActivity());
    }
}
