/*
 * Tests the checkout screen against the order server. open runs the splash twice so the parameters
 * and then the user's data are stored. It then puts products 101 and 102 and the first delivery
 * zone into the cart, loads the profile through a direct basket call, and builds OrderActivity
 * with the delivery type as an int extra. Tests change server parameters first through param, then
 * read form rows and submit. They check the order the server received through nextOrder. The tests
 * cover form validation, payment choices, bonus limits, working hours, the stored delivery
 * reminder and address editing.
 */
package ru.dalnedor.otf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.prefs.AppInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class OrderTest extends AppTestBase {
    /**
     * Both come from the Application that Robolectric creates for each test. prefs is the app_info
     * file the tests write city, user, name and phone into.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("app_info", 0);

    private void param(String key, Object value) {
        // Goes through setData so that every change is undone after the test.
        setData("parameters", key, value);
    }

    /** The splash (city 2, user u1) loads everything; two pizzas go into the cart, priced as the basket does; checkout. */
    private OrderActivity open(DeliveryType type) throws Exception {
        // Seeds city 2, user u1 and a stored name. The form later shows that name in its name
        // field.
        prefs.edit().putInt("city_id", 2).putString("user_id", "u1").putString("name", "Анна").apply();
        for (int run = 0; run < 2; run++) { // the user's data loads from the second start, once the parameters are stored
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Each poll moves the clock one second until the splash starts MainActivity. The main
            // activity itself is never built here.
            waitUntil(() -> { advance(Duration.ofSeconds(1)); return shadowOf(splash).peekNextStartedActivity() != null; });
            assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
            while (shadowOf(splash).getNextStartedActivity() != null);
        }
        // Adds each of products 101 and 102 once. Their items cost is 970, the base of the bonus
        // limits asserted below.
        for (Product p : LocalCache.getProducts())
            if (p.getId() == 101 || p.getId() == 102) App.getHelper().addToCart(p, 1);
        App.getHelper().setDeliveryType(type);
        App.getHelper().setDeliveryZone(LocalCache.getDeliveryZones().get(0));
        // The profile comes from a synchronous basket call for u1. Among other data, it carries
        // the bonus balance of 300 that can cap the slider.
        App.getHelper().setProfile(App.getApiService().getBasket("u1").execute().body());
        // The delivery type goes in as its ordinal, as the basket sends it: 0 for delivery, 1 for
        // pickup.
        return Robolectric.buildActivity(OrderActivity.class, new Intent(app, OrderActivity.class).putExtra("delivery_type", type.ordinal())).setup().get();
    }

    private static List<String> rows(Activity a, int list) {
        advance(Duration.ofMillis(100));
        RecyclerView rv = a.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            // Each row's first child is a checkable TextView. A checked row gets a leading *, so
            // the expected lists mark the selected entry.
            TextView row = (TextView) ((ViewGroup) rv.getChildAt(i)).getChildAt(0);
            rows.add((((android.widget.Checkable) row).isChecked() ? "*" : "") + row.getText());
        }
        return rows;
    }

    private static String submit(Activity a) {
        // Returns the message of a dialog opened by the tap, or null. Comparing with the dialog
        // seen before keeps an older dialog from counting as a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.btnDone).performClick();
        // With an always-true condition, waitUntil idles the main looper once, so the click's
        // immediate work and any dialog run before the check.
        waitUntil(() -> true);
        Dialog d = ShadowDialog.getLatestDialog();
        return d == before || d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private JsonObject nextOrder(int count) {
        // Waits until the server holds more than count orders, then returns the one at index
        // count, the first order sent after count was read.
        waitUntil(() -> server.orders().size() > count);
        return server.orders().get(count);
    }

    private static int minutes(String hhmm) {
        Calendar c = Calendar.getInstance();
        String[] p = hhmm.split(":");
        // Minutes from now until that time today, negative once it has passed. For example, 03:00
        // read at 14:30 gives 180 - 870 = -690.
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]) - c.get(Calendar.HOUR_OF_DAY) * 60 - c.get(Calendar.MINUTE);
    }

    @Test
    public void deliveryFormValidationAndCashOrder() throws Exception {
        // The working-hours check is off, so the test passes at whatever hour it runs.
        param("workTimeCheck", false);
        param("orderReminder", true);
        OrderActivity a = open(DeliveryType.DELIVERY);
        assertEquals("Анна", ((EditText) a.findViewById(R.id.editName)).getText().toString());
        assertEquals("+7 (900) 123-45-67", ((EditText) a.findViewById(R.id.editPhone)).getText().toString());
        assertEquals(List.of("*ул. Светланская, 10, кв. 5", "ул. Алеутская, 25"), rows(a, R.id.rvAddresses));
        assertEquals(List.of("*Наличными", "Картой курьеру", "Онлайн (Сбербанк)"), rows(a, R.id.rvPaymentMethods));
        assertEquals(224, ((SeekBar) a.findViewById(R.id.seekBarBonuses)).getMax()); // 20% of 970 + 150 < balance 300

        type(a, R.id.editName, "");
        // An empty name, and next a three-digit phone, are each refused with a dialog before
        // anything is sent.
        assertEquals("Пожалуйста, укажите имя", submit(a));
        type(a, R.id.editName, "Анна");
        type(a, R.id.editPhone, "900");
        assertEquals("Пожалуйста, укажите номер телефона", submit(a));
        type(a, R.id.editPhone, "9001112233");
        type(a, R.id.editComment, "Без лука");
        // The orders path is set to fail. The button becomes clickable again after the error, and
        // the test expects the second submit to go through.
        server.failPath("orders");
        submit(a);
        waitUntil(() -> a.findViewById(R.id.btnDone).isClickable()); // an error reply lets the user try again
        // count is read after the failed attempt, so nextOrder returns the order from the second
        // submit.
        int count = server.orders().size();
        // null means no new dialog appeared, as expected on a successful submit.
        assertNull(submit(a));
        JsonObject order = nextOrder(count);
        assertEquals(2, order.getAsJsonArray("cartItems").size());
        assertEquals("ул. Светланская", order.get("street").getAsString());
        // The typed comment is followed by " | " and a further remark that the app appends.
        assertEquals("Без лука | Позвонить заранее", order.get("comment").getAsString());
        // The payment method selected from the start, the first one, is sent as type 0.
        assertEquals(0, order.get("paymentType").getAsInt());
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(OrderDoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The ten digits typed are stored in the formatted form the phone field showed at start.
        assertEquals("+7 (900) 111-22-33", AppInfo.getPhone(app));
        assertEquals(60, prefs.getInt("minutes_to_order", 0)); // the nearest time of delivery
    }

    @Test
    public void pickupOnlinePaymentStaysUnpaidUntilPaid() throws Exception {
        param("workTimeCheck", false);
        OrderActivity a = open(DeliveryType.PICKUP);
        assertEquals(List.of("*Наличными", "Картой при получении", "Онлайн (Сбербанк)"), rows(a, R.id.rvPaymentMethods));
        assertEquals(194, ((SeekBar) a.findViewById(R.id.seekBarBonuses)).getMax()); // 20% of 970
        ((ViewGroup) ((RecyclerView) a.findViewById(R.id.rvPaymentMethods)).getChildAt(2)).getChildAt(0).performClick();
        int count = server.orders().size();
        submit(a);
        assertEquals(3, nextOrder(count).get("paymentType").getAsInt());
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent pay = shadowOf(a).getNextStartedActivity();
        assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
        PaymentActivity payment = Robolectric.buildActivity(PaymentActivity.class, pay).setup().get();
        // The payment page URL ends with /pay/ followed by the order id the server recorded.
        assertTrue(pay.getStringExtra("urlPaymentPage").endsWith("/pay/" + server.orders().get(count).get("orderId").getAsString()));
        payment.onBackPressed();
        // Backing out finishes the payment screen. Passing its result code back starts nothing, so
        // the order stays unpaid. Only RESULT_OK leads on to OrderDoneActivity.
        assertTrue(payment.isFinishing());
        shadowOf(a).receiveResult(pay, shadowOf(payment).getResultCode(), null);
        assertNull(shadowOf(a).getNextStartedActivity());
        shadowOf(a).receiveResult(pay, Activity.RESULT_OK, null);
        assertEquals(OrderDoneActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void bonusesCoveringTheTotalBlockSubmitUntilLowered() throws Exception {
        param("maxBonusPercent", 100);
        Intent intent = open(DeliveryType.PICKUP).getIntent();
        AppInfo.saveBonusBalance(2000, app); // the profile's 300 would cap the slider
        // The first activity only supplies the intent. The balance is raised after the profile
        // load, and a second activity is built so it reads 2000.
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class, intent).setup().get();
        SeekBar bonuses = a.findViewById(R.id.seekBarBonuses);
        bonuses.setProgress(bonuses.getMax()); // 970: nothing left to pay
        assertFalse(a.findViewById(R.id.btnDone).isEnabled());
        bonuses.setProgress(100);
        // 100 of bonuses leaves 970 - 100 = 870 to pay, which the button text shows.
        assertTrue(a.findViewById(R.id.btnDone).isEnabled());
        assertEquals(a.getString(R.string.perform_order_button, "870 ₽"), ((TextView) a.findViewById(R.id.btnDone)).getText().toString());
    }

    @Test
    public void outsideWorkingHoursAsksFirstAndStoresReminder() throws Exception {
        param("orderReminder", true); // working hours 09:00-23:00
        OrderActivity a = open(DeliveryType.DELIVERY);
        // 03:00 lies before the 09:00 opening, so the submit shows the hours and sends nothing
        // until the positive button is tapped.
        a.onTimeSelected("03:00");
        int count = server.orders().size();
        assertEquals("Мы принимаем заказы с 09:00 до 23:00", submit(a));
        assertEquals(count, server.orders().size());
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals("03:00", nextOrder(count).get("deliveryTime").getAsString());
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // The stored reminder is the minutes until 03:00 as minutes computes them. The tolerance
        // of 1 covers a minute boundary passing between the two computations.
        assertEquals(minutes("03:00"), prefs.getInt("minutes_to_order", 0), 1);
    }

    @Test
    public void timePickedIsSentAndParsedForReminder() throws Exception {
        param("workTimeCheck", false);
        param("orderReminder", true);
        OrderActivity a = open(DeliveryType.DELIVERY);
        a.findViewById(R.id.layoutTime).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // The first entry of the time list is the nearest-time option. The last entry is picked
        // because it may be a range.
        assertTrue(list.getItemAtPosition(0).toString().startsWith(a.getString(R.string.nearest_time)));
        String time = list.getItemAtPosition(list.getCount() - 1).toString(); // the last time today, or the nearest late at night
        shadowOf(list).performItemClick(list.getCount() - 1);
        assertEquals(time, ((TextView) a.findViewById(R.id.tvTime)).getText().toString());
        int count = server.orders().size();
        submit(a);
        assertEquals(time, nextOrder(count).get("deliveryTime").getAsString());
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // A range "a - b" stores the minutes until its end b. Any other entry is expected to store
        // 60, the minutes of the nearest delivery.
        assertEquals(time.contains(" - ") ? minutes(time.split(" - ")[1]) : 60, prefs.getInt("minutes_to_order", 0), 1);
    }

    @Test
    public void addressAddedAndEditedReloadsAndUploads() throws Exception {
        OrderActivity a = open(DeliveryType.DELIVERY);
        AppInfo.saveAddresses(app, new ArrayList<>());
        prefs.edit().putString("phone", "79990000000").apply(); // no stub user: the stub keeps u1's addresses
        // A fresh activity is built after the stored addresses were emptied, so it opens with no
        // address to deliver to.
        a = Robolectric.buildActivity(OrderActivity.class, a.getIntent()).setup().get();
        // Delivery without an address is refused before anything is sent.
        assertEquals("Пожалуйста, укажите адрес для доставки", submit(a));

        a.findViewById(R.id.tvAddAddress).performClick();
        // Adding opens AddressActivity for a result. The form is filled and saved, and RESULT_OK
        // comes back with no data, yet the list then shows the new address selected.
        Intent add = shadowOf(a).getNextStartedActivityForResult().intent;
        AddressActivity form = Robolectric.buildActivity(AddressActivity.class, add).setup().get();
        type(form, R.id.editStreet, "ул. Ленина");
        type(form, R.id.editHouse, "5");
        form.findViewById(R.id.btnSave).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(a).receiveResult(add, Activity.RESULT_OK, null);
        assertEquals(List.of("*ул. Ленина, 5"), rows(a, R.id.rvAddresses));
        // The upload is checked by the changed phone, so a match shows the new address was sent
        // for that phone.
        waitUntil(() -> server.lastRequest("addresses/upload") != null && server.lastRequest("addresses/upload").get("phone").getAsString().equals("79990000000"));

        ((ViewGroup) ((RecyclerView) a.findViewById(R.id.rvAddresses)).getChildAt(0)).getChildAt(1).performClick();
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        form = Robolectric.buildActivity(AddressActivity.class, edit).setup().get();
        assertEquals("ул. Ленина", ((EditText) form.findViewById(R.id.editStreet)).getText().toString());
        type(form, R.id.editHouse, "7");
        form.findViewById(R.id.btnSave).performClick();
        shadowOf(a).receiveResult(edit, Activity.RESULT_OK, null);
        // The list still holds a single entry, so the edit replaced the address instead of adding
        // another.
        assertEquals(List.of("*ул. Ленина, 7"), rows(a, R.id.rvAddresses));
        // The latest upload must carry house 7 in its first address.
        waitUntil(() -> server.lastRequest("addresses/upload").getAsJsonArray("addresses").get(0).getAsJsonObject().get("house").getAsString().equals("7"));
    }
}
