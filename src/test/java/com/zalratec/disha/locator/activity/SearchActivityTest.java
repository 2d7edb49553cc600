/*
 * Checks the search screen over the seeded data. The state, district and tehsil spinners each
 * follow the choice above them. The apply button either lists matching centres by handing them to
 * the list screen under "tcList", or shows a toast explaining why nothing was listed.
 */
package com.zalratec.disha.locator.activity;

import static com.zalratec.disha.locator.TestSupport.seed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;

import com.zalratec.disha.locator.R;
import com.zalratec.disha.locator.model.TCInfo;
import com.zalratec.disha.locator.service.DataService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private SearchActivity activity;

    @Before
    public void setUp() {
        DataService.setTempData(new HashMap<String, Object>());
        // Seeded before the activity is built, so the spinners are filled from the stored areas.
        seed(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(SearchActivity.class).setup().get();
    }

    private Spinner choose(int spinnerId, String name) {
        Spinner spinner = activity.findViewById(spinnerId);
        for (int i = 0; i < spinner.getCount(); i++) {
            // The spinner items are compared to the given string with equals, so items must be the
            // area names as strings.
            if (name.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                // Idling runs the selection listener, which fills the spinner one level down
                // before the next choose call.
                shadowOf(Looper.getMainLooper()).idle();
                return spinner;
            }
        }
        throw new AssertionError(name + " is not offered");
    }

    private void apply(String name) {
        ((EditText) activity.findViewById(R.id.tcDetail)).setText(name);
        ((ViewGroup) activity.findViewById(R.id.tcDetail).getParent()).getChildAt(5).performClick();
    }

    @Test
    public void spinnersFollowTheChosenParentAndApplyListsTheHits() {
        Spinner states = activity.findViewById(R.id.states);
        // One entry more than the two seeded states, with Rajasthan second.
        assertEquals(3, states.getCount());
        assertEquals("Rajasthan", states.getItemAtPosition(1));
        // Districts stay disabled until a state is chosen.
        assertFalse(activity.findViewById(R.id.districts).isEnabled());

        Spinner districts = choose(R.id.states, "Uttar Pradesh");
        assertTrue(districts.isEnabled());
        // Lucknow and Varanasi plus the same extra entry.
        assertEquals(3, districts.getCount());
        choose(R.id.districts, "Lucknow");
        choose(R.id.tehsils, "Malihabad");
        // An empty name is accepted once a state is chosen.
        apply("");

        assertEquals(ListingTCActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        List<TCInfo> hits = (List<TCInfo>) DataService.getTempData().get("tcList");
        assertEquals(2, hits.size());
        // Two hits, Lucknow 0 and 1, which are the seeded centres in tehsil 1001.
        assertEquals(1001, (int) hits.get(0).getTehsil());
    }

    @Test
    public void applyToastsForTooLittleInputANameWithoutStateAndDistrictAndNoHits() {
        // Two characters and no state trigger the first toast.
        apply("ab");
        assertEquals("Please fill either state or name (not less than 3 chars)", ShadowToast.getTextOfLatestToast());

        apply("Lucknow");
        assertEquals("Please select state and district to search by name", ShadowToast.getTextOfLatestToast());

        choose(R.id.states, "Uttar Pradesh");
        choose(R.id.districts, "Varanasi");
        apply("Lucknow");
        // Only Pindra lies in Varanasi, so the name "Lucknow" matches nothing and no screen opens.
        assertEquals("No Training Center Found.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
