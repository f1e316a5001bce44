/*
 * Checks that the app runs with MyApplication, and that a launch gives a resumed Go4GoActivity
 * with its drawer layout and game list.
 */
package net.vallevel.go4goClientFree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.arch.lifecycle.Lifecycle;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Launch;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherStartsResumedWithDrawerListAndFooter() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        Go4GoActivity activity = (Go4GoActivity) Launch.launch();
        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED));
        assertNotNull(activity.findViewById(R.id.drawer_layout));
        ListView list = activity.findViewById(R.id.gameList);
        // No server is started by this class, and a count of 1 equal to the single footer means
        // the list holds no game rows at launch.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(1, list.getCount());
    }
}
