/*
 * Checks the study-material screen. The maths button opens its PDF through a browsable VIEW intent
 * and logs a "view_item" analytics event naming "maths". Both the toolbar's home button and back
 * then lead to the map screen.
 */
package com.zalratec.disha.locator.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalratec.disha.locator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StudyMaterialActivityTest {
    @Test
    public void materialButtonOpensItsPdfAndUpAndBackGoToTheMap() {
        StudyMaterialActivity activity = Robolectric.buildActivity(StudyMaterialActivity.class).setup().get();

        activity.findViewById(R.id.maths).performClick();
        Intent pdf = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertTrue(pdf.hasCategory(Intent.CATEGORY_BROWSABLE));
        // Only the end of the link is checked: it must end in "/material_maths.pdf".
        assertTrue(pdf.getData().toString().endsWith("/material_maths.pdf"));
        String event = ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg;
        assertTrue(event.startsWith("view_item") && event.contains("item_name=maths"));

        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.onBackPressed();
        // Back must start the map screen explicitly, the same as home, rather than only finishing.
        assertEquals(MapsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
