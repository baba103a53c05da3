/*
 * Checks the app's wiring under Robolectric. The runtime Application is the app's App class, and a
 * launcher intent for the package resolves first to SplashActivity. That activity can be built
 * through its lifecycle and inflates a layout holding the progress bar. No server data is read
 * here, although AppTestBase still starts the server.
 */
package ru.dalnedor.otf;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.App;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class LauncherTest extends AppTestBase {
    @Test
    public void launcherActivityStartsWithAppAndInflatesItsLayout() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("ru.dalnedor.lapetite");
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        assertEquals(SplashActivity.class.getName(), launchers.get(0).activityInfo.name);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNotNull(splash.findViewById(R.id.progress_bar));
    }
}
