/*
 * Checks the screens that come after the splash or an order. Each case seeds preferences or shared
 * settings, builds the activity, then reads its shown text or the intent it starts next.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.model.response.AppSettings;
import ru.dalnedor.otf.core.prefs.AppInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The other screens the code opens: welcome, order accepted, bonuses. */
public class ScreensTest extends AppTestBase {
    @Test
    public void welcomeScreensThenMainWithTheSameExtras() {
        setData("locale", "welcomeScreens", List.of("Добро пожаловать", "Скидка 10%"));
        // A saved city and user id let the splash skip the city picker, so it opens the welcome
        // pages next.
        AppInfo.saveCityId(2, RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).edit().putString("user_id", "u1").apply();
        // The promo_id extra of 7 must pass through the splash and the welcome pages and reach the
        // main screen, as the last assertion checks.
        Activity splash = Robolectric.buildActivity(SplashActivity.class, new Intent().putExtra("promo_id", 7)).setup().get();
        Intent welcome = next(splash);
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        Activity screens = Robolectric.buildActivity(WelcomeActivity.class, welcome).setup().get();
        assertEquals("Добро пожаловать", ((TextView) screens.findViewById(R.id.tvTitle)).getText().toString());
        // Each press of next shows the following page's title; the press after the last page
        // leaves for the main screen.
        screens.findViewById(R.id.btnNext).performClick();
        assertEquals("Скидка 10%", ((TextView) screens.findViewById(R.id.tvTitle)).getText().toString());
        screens.findViewById(R.id.btnNext).performClick();
        Intent main = next(screens);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(7, main.getIntExtra("promo_id", 0));
    }

    @Test
    public void orderAcceptedLeadsBackToMainAndBonusesShowTheBalance() throws Exception {
        // The accepted-order screen reads its number from App.sharedSettings, so the reply is put
        // there directly rather than fetched.
        App.sharedSettings = new com.google.gson.Gson().fromJson("{\"success\":true,\"orderId\":\"1042\"}", AppSettings.class);
        Activity done = Robolectric.buildActivity(OrderDoneActivity.class).setup().get();
        assertTrue(shadowOf(done.getWindow().getDecorView()).innerText().contains("Номер заказа: 1042"));
        done.onBackPressed();
        assertEquals(MainActivity.class.getName(), next(done).getComponent().getClassName());

        // The balance saved in preferences is shown with the suffix Б, so 300 becomes "300 Б".
        AppInfo.saveBonusBalance(300, RuntimeEnvironment.getApplication());
        Activity bonuses = Robolectric.buildActivity(BonusesActivity.class).setup().get();
        assertTrue(shadowOf(bonuses.getWindow().getDecorView()).innerText().contains("300 Б"));
    }
}
