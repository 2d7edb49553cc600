/*
 * Drives the sync screens end to end under Robolectric: choose() ticks the boxes on
 * SyncPreferenceActivity and captures the intent its button starts, and sync() opens
 * SyncDataActivity with that intent. It then waits until the progress bar hides or a toast
 * appears. The choice travels through DataService's temp data, which setUp() empties. The
 * downloaded sheets come from the StorageHost stub, in its default form or on a temporary folder
 * filled by serve(), and results are read back through a SQLiteConnectionHelper on the
 * application's database.
 */
package com.zalratec.disha.locator.activity;

import static com.zalratec.disha.locator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.TestSupport;
import com.zalratec.disha.locator.helper.SQLiteConnectionHelper;
import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.service.DataService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubs.storage.StorageHost;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    /**
     * Paths, relative to the storage root, that serve() writes the area and centre rows to for the
     * sync to download.
     */
    private static final String AREAS = "documents/area-master/AREA_DATA.csv";
    private static final String CENTRES = "documents/tclocatorsheet";

    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final SQLiteConnectionHelper helper = new SQLiteConnectionHelper(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        // choose() leaves the isSyncAreas and isSyncTCs flags in this shared map, so a fresh map
        // keeps one test's choice out of the next; StorageHost is reset to its form without a
        // folder for the same reason.
        DataService.setTempData(new HashMap<String, Object>());
        StorageHost.install();
    }

    /** Serves only the given files, each given as its lines. */
    private void serve(String path, String... lines) throws Exception {
        // A second call installs the same root again, so files written by earlier calls in the
        // test are still served, as the centre test needs for its two sheets.
        StorageHost.install(storage.getRoot());
        File file = new File(storage.getRoot(), path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
    }

    /** Checks the chosen boxes on the preference screen and taps sync; the intent it sends, if any. */
    private Intent choose(boolean areas, boolean centres) {
        SyncPreferenceActivity preference = Robolectric.buildActivity(SyncPreferenceActivity.class).setup().get();
        CheckBox areasBox = preference.findViewById(R.id.syncAreas);
        areasBox.setChecked(areas);
        ((CheckBox) preference.findViewById(R.id.syncTcs)).setChecked(centres);
        ((ViewGroup) areasBox.getParent()).getChildAt(2).performClick();
        return shadowOf(preference).getNextStartedActivity();
    }

    private SyncDataActivity sync(boolean areas, boolean centres) throws Exception {
        final SyncDataActivity activity = Robolectric.buildActivity(SyncDataActivity.class, choose(areas, centres)).setup().get();
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A toast also ends the wait, because a failed download shows one; a test must
                // reset ShadowToast between syncs or an old toast ends the wait at once.
                return activity.findViewById(R.id.myProgress).getVisibility() == View.GONE || ShadowToast.getLatestToast() != null;
            }
        }));
        return activity;
    }

    @Test
    public void preferenceOpensTheSyncOnlyWithABoxChecked() {
        assertNull(choose(false, false));

        Intent sync = choose(true, false);
        assertEquals(SyncDataActivity.class.getName(), sync.getComponent().getClassName());
        assertEquals(true, DataService.getTempData().get("isSyncAreas"));
        assertEquals(false, DataService.getTempData().get("isSyncTCs"));
    }

    @Test
    public void syncReplacesAreasAndCentresFromTheStorageHost() throws Exception {
        helper.addArea(Collections.singletonList(new Area(99, "Old", 1, -1)));
        SyncDataActivity activity = sync(true, true);
        // The progress bar can hide before every centre row is written, so the test waits for all
        // eight.
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return helper.getTCCount() == 8;
            }
        }));

        assertEquals(9, (int) helper.getAreasCount());
        assertEquals("Lucknow", helper.getArea(101).getName());
        assertEquals(View.GONE, activity.findViewById(R.id.myProgress).getVisibility());
        assertEquals(activity.getString(R.string.Synced_Text), ((TextView) activity.findViewById(R.id.syncText)).getText().toString());
        // The activity removes the spent choice from the temp data, which is why the bare
        // recreation below syncs nothing.
        assertNull(DataService.getTempData().get("isSyncAreas"));
        // recreated once the choice is spent: nothing is synced again
        Robolectric.buildActivity(SyncDataActivity.class).setup();
        assertEquals(8, (int) helper.getTCCount());
    }

    @Test
    public void areaRowsLoseQuotesAndCommasAndABlankParentIsMinusOne() throws Exception {
        // Quotes and the thousands comma go, so "1,001" becomes 1001 and its blank parent becomes
        // -1; Patna gets parent 1001 and type 2; Broken, whose type x is not a number, is dropped,
        // as is the header, leaving two rows.
        serve(AREAS, "code,name,type,parent", "\"1,001\",Bihar,\"1\",", "\"2,002\",Patna,2,\"1,001\"", "3,Broken,x,");
        sync(true, false);

        assertEquals(2, (int) helper.getAreasCount());
        assertEquals(-1, (int) helper.getArea(1001).getParent());
        assertEquals(1001, (int) helper.getArea(2002).getParent());
        assertEquals(2, (int) helper.getArea(2002).getType());
    }

    @Test
    public void centreRowsWithoutCoordinatesAreSkippedAndOnlyTheChoiceIsSynced() throws Exception {
        // The area sheet is served too, so the zero area count below shows areas were skipped by
        // choice, not for lack of a file.
        serve(CENTRES, "name,latitude,longitude,address,state,district,tehsil",
                "No latitude,,80.9,Somewhere,1,101,1001", "No longitude,26.8,,Somewhere,1,101,1001",
                "Kept,26.8,80.9,Somewhere,1,101,1001");
        serve(AREAS, "code,name,type,parent", "1,Bihar,1,");
        final SyncDataActivity activity = sync(false, true);

        assertEquals(1, (int) helper.getTCCount());
        assertEquals("Kept", helper.getAllTCInfos().get(0).getName());
        assertEquals(0, (int) helper.getAreasCount());

        // rows are written off the main thread, which is free before they are all in
        activity.findViewById(R.id.myProgress).setVisibility(View.VISIBLE);
        // Called directly with one empty row for "tcs", processFinish returns with the bar still
        // visible and hides it only after the background write ends.
        activity.processFinish(Collections.<Map<Integer, Object>>singletonList(new HashMap<Integer, Object>()), "tcs");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.myProgress).getVisibility());
        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.myProgress).getVisibility() == View.GONE;
            }
        }));
    }

    @Test
    public void failedDownloadsKeepAreasAndShowTheNetworkToast() throws Exception {
        helper.addArea(Collections.singletonList(new Area(99, "Old", 1, -1)));
        // The folder holds only other.csv, so neither sheet is found and each download fails.
        serve("other.csv", "nothing");
        sync(true, false);
        assertEquals("Network issue occurred while syncing.", ShadowToast.getTextOfLatestToast());
        assertEquals("Old", helper.getArea(99).getName());

        // Without this reset the first sync's toast would end the next wait before the centre sync
        // has failed.
        ShadowToast.reset();
        helper.addTCInfo(Collections.singletonList(TestSupport.centre("Kept", 1, 1, 1, 101, 1001)));
        SyncDataActivity activity = sync(false, true);
        assertEquals("Network issue occurred while syncing.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, (int) helper.getTCCount());
        assertEquals(View.GONE, activity.findViewById(R.id.myProgress).getVisibility());
    }
}
