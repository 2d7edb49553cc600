/*
 * Checks SQLiteConnectionHelper against the app's database under Robolectric, mostly on the eight
 * areas and eight centres that TestSupport.seed() writes, with some reads going through
 * DataService's static wrappers. It covers reads, updates and deletes, the null and empty results
 * of getArea, how counts treat duplicate ids and how new centres are numbered, the narrowing of
 * centre queries by state, district and tehsil, and batches that fail.
 */
package com.zalratec.disha.locator.helper;

import static com.zalratec.disha.locator.TestSupport.centre;
import static com.zalratec.disha.locator.TestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.zalratec.disha.locator.model.Area;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SQLiteConnectionHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SQLiteConnectionHelper helper = new SQLiteConnectionHelper(app);

    @Test
    public void storesReadsUpdatesAndEmptiesAreasAndCentres() {
        seed(app);
        assertEquals(8, helper.getAllAreas().size());
        assertEquals(2, DataService.getStates(app).size());
        assertEquals(2, helper.getAllAreasForParentAndType(2, 1).size());
        assertEquals("Varanasi", helper.getArea(102).getName());

        // A null parent is stored as null, and the update leaves the row count at eight.
        helper.updateArea(new Area(102, "Kashi", 2, null));
        assertEquals("Kashi", helper.getArea(102).getName());
        assertNull(helper.getArea(102).getParent());
        assertEquals(8, helper.getAllAreas().size());
        // Only the id is set on the area given to delete.
        helper.deleteArea(new Area(102, null, null, null));
        assertEquals(7, (int) helper.getAreasCount());
        helper.deleteAllAreas();
        assertEquals(0, helper.getAllAreas().size());

        assertEquals(8, DataService.getTcs(app).size());
        assertEquals(2, DataService.getTCByState(app, 2).size());
        assertEquals(8, (int) helper.getTCCount());
        helper.deleteAllTCInfos();
        assertEquals(0, (int) helper.getTCCount());
    }

    @Test
    public void getAreaGivesNullForNoIdAndAnEmptyAreaForNoRow() {
        seed(app);
        // Ids of zero or below give null, but an unknown positive id gives an Area with every
        // field null, so callers must check for both.
        assertNull(helper.getArea(0));
        assertNull(helper.getArea(-3));
        Area none = helper.getArea(555);
        assertNull(none.getId());
        assertNull(none.getName());
    }

    @Test
    public void countsCountDistinctIdsAndNewCentresAreNumberedAfterThem() {
        Area lucknow = new Area(101, "Lucknow", 2, 1);
        // The same area twice in one batch leaves one row, counted once.
        helper.addArea(Arrays.asList(lucknow, lucknow));
        assertEquals(1, (int) helper.getAreasCount());
        assertEquals(1, helper.getAllAreas().size());

        helper.addTCInfo(Arrays.asList(centre("A", 1, 1, 1, 101, 1001), centre("B", 2, 2, 1, 101, 1001)));
        helper.addTCInfo(Collections.singletonList(centre("C", 3, 3, 1, 101, 1002)));
        List<TCInfo> all = helper.getAllTCInfos();
        assertEquals(3, all.size());
        // Ids continue across batches: A and B get 1 and 2, and C in the next batch gets 3.
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(all.get(0).getId(), all.get(1).getId(), all.get(2).getId()));
    }

    @Test
    public void centresByAreaFilterByTheMostSpecificChosenLevel() {
        seed(app);
        // -1 marks a level not chosen and the deepest chosen level filters: district 101 alone
        // gives five centres, and tehsil 2001 with nothing above it gives two.
        assertEquals(2, helper.getTCInfoByArea(1, 101, 1001).size());
        assertEquals(5, helper.getTCInfoByArea(1, 101, -1).size());
        assertEquals(6, helper.getTCInfoByArea(1, -1, -1).size());
        assertEquals(2, DataService.getTCByArea(app, -1, -1, 2001).size());
        assertEquals(8, helper.getTCInfoByArea(-1, -1, -1).size());
    }

    @Test
    public void aBatchThatFailsEndsItsTransactionAndStoresNothing() {
        // The null parent fails this batch, so Bihar is not kept either, and the null list stores
        // nothing; only Goa is counted, read through a second helper.
        helper.addArea(Arrays.asList(new Area(1, "Bihar", 1, -1), new Area(2, "Broken", 1, null)));
        helper.addTCInfo(null);
        helper.addArea(Collections.singletonList(new Area(3, "Goa", 1, -1)));
        assertEquals(1, (int) new SQLiteConnectionHelper(app).getAreasCount());
    }
}
