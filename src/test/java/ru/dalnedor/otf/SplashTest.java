/*
 * Checks where the splash screen sends the user, against the stub server. It covers the signed
 * HTTP client and the parsing of parameters, a first run through the city and restaurant pickers,
 * and a stale user id. It also covers a failed load, and choosing the city from a location fix or
 * falling back to the picker. The helpers build an activity through setup and return the intent it
 * started next, so each step feeds the following screen.
 */
package ru.dalnedor.otf;

import android.app.*;
import android.content.*;
import android.location.*;
import android.widget.*;

import java.time.Duration;

import okhttp3.*;

import org.junit.Test;
import org.robolectric.*;
import org.robolectric.shadows.*;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.*;
import ru.dalnedor.otf.core.model.request.EmptyRequest;
import ru.dalnedor.otf.core.prefs.PermissionPrefs;
import ru.dalnedor.otf.settings.data.model.ParametersResponse;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app_info", 0);

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static Intent splash(Intent intent) {
        return next(start(SplashActivity.class, intent));
    }

    /**
     * Clicks the row at the position in the screen's list and returns the activity that started,
     * or null if none.
     */
    private static Intent pick(Class<? extends Activity> screen, Intent intent, int position) {
        Activity picker = start(screen, intent);
        ((ListView) picker.findViewById(R.id.list)).performItemClick(null, position, 0);
        return shadowOf(picker).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void requestsSignedBooleansReadChannelMade() throws Exception {
        // The one-element array lets the network interceptor keep the request as it left the app's
        // client, with the headers that client added.
        Request[] sent = {new Request.Builder().url(server.url() + "cities").post(RequestBody.create("{}", null)).build()};
        assertEquals(200, App.buildHttpClient(app).addNetworkInterceptor(c -> c.proceed(sent[0] = c.request())).build().newCall(sent[0]).execute().code());
        for (String h : new String[]{"Date", "Content-Type", "Accept", "User-Agent"})
            assertNotNull(h, sent[0].header(h));
        // A plain client adds nothing, so this copy with its Key header replaced is refused with
        // 403.
        assertEquals(403, new OkHttpClient().newCall(sent[0].newBuilder().header("Key", "0".repeat(32)).build()).execute().code());

        String[] keys = {"profileEnabled", "authEnabled", "giftEnabled", "progressBar", "bonusesEnabled"};
        // Mixed encodings: "1", "true" and 2 must read as true; 0 and null as false.
        Object[] values = {"1", "true", 2, 0, null};
        for (int i = 0; i < 5; i++)
            setData("parameters", keys[i], values[i]);
        ParametersResponse p = App.getApiService().getParameters(new EmptyRequest()).execute().body();
        assertTrue(p.profileEnabled && p.authEnabled && p.giftEnabled);
        assertFalse(p.progressBar || p.bonusesEnabled);
        assertNotNull(app.getSystemService(NotificationManager.class).getNotificationChannel(app.getPackageName() + ".promo"));
    }

    @Test
    public void firstRunGoesThroughBothPickersToMain() {
        // With a user id but no city, the splash opens the city picker first.
        prefs.edit().putString("user_id", "u1").apply();
        Intent back = splash(null);
        assertScreen(CityActivity.class, back);
        back = pick(CityActivity.class, back, 0);
        // Row 0 of the stub city list saves city id 1, and the picker returns to the splash.
        assertEquals(1, prefs.getInt("city_id", -1));
        assertScreen(SplashActivity.class, back);
        // The second splash run opens the restaurant picker, and row 1 saves restaurant 12.
        back = pick(RestaurantActivity.class, splash(back), 1);
        assertEquals(12, prefs.getInt("restaurant_id", -1));
        assertFalse(back.getBooleanExtra("showRestaurants", true));
        // Reset, so the wait below sees this launch's load and not an earlier one.
        LocalCache.dataLoaded = false;
        Activity splash = start(SplashActivity.class, back);
        waitUntil(() -> LocalCache.dataLoaded);
        // Loaded data alone does not leave the splash while its image is shown; the main screen
        // opens only after three more seconds.
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.ivSplash).getVisibility()); // the splash image is set
        advance(Duration.ofSeconds(3));
        assertScreen(MainActivity.class, next(splash));
    }

    @Test
    public void unknownUserClearedOnlyRestaurantChosenBannersShown() {
        ParametersResponse earlierLaunch = new ParametersResponse();
        earlierLaunch.profileEnabled = true;
        // Parameters saved by an earlier launch, with profileEnabled on, are present before the
        // splash runs.
        PermissionPrefs.saveParameters(app, earlierLaunch);
        prefs.edit().putInt("city_id", 2).putString("user_id", "nobody").apply();
        setData("splashes", "splashUrl", ""); // banners only: no splash image to wait for
        setData("splashes", "topUrl", "top.png");
        setData("splashes", "bottomUrl", "bottom.png");
        Activity splash = start(SplashActivity.class, null);
        // "nobody" matches no stub user, so the id is removed and the login screen opens;
        // restaurant 21 is saved without the picker.
        assertScreen(AuthActivity.class, next(splash));
        assertEquals(android.view.View.VISIBLE, splash.findViewById(R.id.ivSplashTop).getVisibility());
        assertFalse(prefs.contains("user_id"));
        assertEquals(21, prefs.getInt("restaurant_id", -1));
    }

    @Test
    public void failedLoaderKeepsSplashWithError() throws Exception {
        // Only the next locale request gets a failure reply; the other loads succeed.
        server.failPath("locale");
        Activity splash = start(SplashActivity.class, null);
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        for (int i = 0; i < 100; i++, Thread.sleep(10))
            advance(Duration.ofMillis(50)); // others load
        assertNull(shadowOf(splash).peekNextStartedActivity());
    }

    @Test
    public void cityByLocationOrRefusal() {
        setData("parameters", "cityByLocation", true);
        shadowOf(app).grantPermissions(ACCESS_COARSE_LOCATION);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        Activity splash = start(SplashActivity.class, null);
        // The fix must be sent after the splash registers its listener, or no listener receives
        // it.
        waitUntil(() -> !locations.getLocationUpdateListeners().isEmpty());
        Location fix = new Location("gps");
        fix.setLatitude(48.4);
        fix.setLongitude(135.1);
        locations.simulateLocation(fix);
        assertScreen(AuthActivity.class, next(splash));
        // The fix resolves to city 2 in the stub data.
        assertEquals(2, prefs.getInt("city_id", -1));

        prefs.edit().remove("city_id").apply();
        locations.setLocationEnabled(false); // granted, but no provider is on
        assertScreen(CityActivity.class, splash(null));

        shadowOf(app).denyPermissions(ACCESS_COARSE_LOCATION);
        SplashActivity refused = start(SplashActivity.class, null);
        waitUntil(() -> shadowOf(refused).getLastRequestedPermission() != null);
        shadowOf(refused).clearNextStartedActivities(); // the permission request
        // Result -1 is PERMISSION_DENIED, and the refused splash falls back to the city picker.
        refused.onRequestPermissionsResult(1, new String[]{ACCESS_COARSE_LOCATION}, new int[]{-1});
        assertScreen(CityActivity.class, next(refused));
    }
}
