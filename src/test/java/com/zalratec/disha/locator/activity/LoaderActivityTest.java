/*
 * Checks the splash. Right after setup it has a content view, runs inside the app's own
 * Application class and has started nothing. Within waitFor's window it must start the map screen,
 * finish itself, and have logged an "app_open" analytics event first.
 */
package com.zalratec.disha.locator.activity;

import static com.zalratec.disha.locator.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalratec.disha.locator.PMGDishaLocatorBaseApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoaderActivityTest {
    @Test
    public void splashOpensTheMapAfterOneSecondAndLogsAppOpen() throws Exception {
        final LoaderActivity splash = Robolectric.buildActivity(LoaderActivity.class).setup().get();
        assertTrue(splash.getApplication() instanceof PMGDishaLocatorBaseApp);
        assertNotNull(shadowOf(splash).getContentView());
        // Nothing may be started at once, so the hand-off to the map screen must come from a
        // delayed task on the looper.
        assertNull(shadowOf(splash).peekNextStartedActivity());

        assertTrue(waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(splash).peekNextStartedActivity() != null && splash.isFinishing();
            }
        }));
        assertEquals(MapsActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The event is read from Robolectric's log under the FirebaseAnalytics tag, and it must be
        // the first entry logged there.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.startsWith("app_open"));
    }
}
