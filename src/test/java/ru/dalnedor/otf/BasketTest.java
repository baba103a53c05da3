/*
 * Drives the main screen and the basket fragment under Robolectric against the order server that
 * AppTestBase starts. Products are tapped into the cart and the basket is opened. Each change is
 * awaited until the app's helper returns a new cart list. The helpers share the main activity, its
 * root view and the basket view, so startMain must run first, and openBasket must run before any
 * basket helper. The tests cover server errors and totals, removing lines, promo codes and gifts,
 * delivery zones and pickup points, and the registration requirement.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.prefs.AppInfo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BasketTest extends AppTestBase {
    /**
     * Set by startMain and openBasket for each test. The base class clears the app helper before
     * every test, so no cart carries over.
     */
    private MainActivity main;
    private View screen, basket;

    /** Stored city 2 and user u1: the splash opens the main screen 3 s after loading. */
    private void startMain() throws Exception {
        AppInfo.saveCityId(2, RuntimeEnvironment.getApplication());
        RuntimeEnvironment.getApplication().getSharedPreferences("app_info", 0).edit().putString("user_id", "u1").apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Each poll moves the looper clock by 500 ms, so the 3 s splash delay passes in about six
        // rounds. The ten-second real-time limit of waitUntil still bounds the wait.
        waitUntil(() -> {
            advance(Duration.ofMillis(500));
            return shadowOf(splash).peekNextStartedActivity() != null;
        });
        // The intent the splash started is fed into a fresh MainActivity, so whatever extras it
        // carries reach the main screen as they would in the app.
        main = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        screen = main.findViewById(R.id.layout);
    }

    private static View row(RecyclerView list, int position) {
        // Advancing 100 ms lets the list lay out pending changes. Without it, a row that was just
        // added may have no view holder yet, and the call throws.
        advance(Duration.ofMillis(100));
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the latest dialog's message. */
    private static String message() {
        // Throws if no dialog was shown yet, or if the latest one has no message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    private static boolean shown(View parent, int id) {
        return parent.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Runs the action and waits for the basket reply it causes (and any second one). */
    private static void reload(Runnable action) {
        // Compares by reference, so the wait ends once getCartItems returns another object than
        // before, even if that object holds equal items.
        Object before = App.getHelper().getCartItems();
        action.run();
        waitUntil(() -> App.getHelper().getCartItems() != before);
        // A further 300 ms of real time passes while waitUntil keeps idling the main looper, so a
        // second reply set off by the first can land before the test asserts.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    private void tapProducts(int... positions) {
        // Positions are handled one by one, so a repeated position such as 0, 0, 1 adds the first
        // product twice.
        for (int p : positions)
            row(main.findViewById(R.id.rvProducts), p).performClick();
    }

    private void openBasket() {
        // Tapping the cart button sends a basket request, so the fragment's view is read only
        // after its reply has arrived.
        reload(() -> main.findViewById(R.id.tvCart).performClick());
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        basket = fragment.requireView();
    }

    private RecyclerView lines() {
        return basket.findViewById(R.id.rvProducts);
    }

    private String line(int position) {
        View row = row(lines(), position);
        // Joins the name text and the price text with one space, the form the assertions below
        // compare against.
        return text(row, R.id.tvName) + " " + text(row, R.id.tvPrice);
    }

    /**
     * Only fills the field and taps apply. Callers wrap it in reload, or wait for a dialog,
     * because the reply arrives later.
     */
    private void applyPromo(String code) {
        ((TextView) basket.findViewById(R.id.editPromo)).setText(code);
        basket.findViewById(R.id.tvApplyPromo).performClick();
    }

    @Test
    public void mainScreenFillsTheCartAndTheBasketShowsTheServerTotals() throws Exception {
        startMain();
        assertEquals("Маргарита", text(row(main.findViewById(R.id.rvProducts), 0), R.id.tvName));
        tapProducts(0, 0, 1);
        // Three items: two of the first product and one of the second. The basket later splits the
        // sum of 1 420 into 900 and 520.
        assertEquals("Корзина: 3 · 1 420 ₽", text(screen, R.id.tvCart));
        server.failPath("basket", 500); // an HTTP error has no body
        // Clicked without reload because a failed reply brings no new cart list. The test waits
        // for the error dialog instead.
        main.findViewById(R.id.tvCart).performClick();
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Ошибка сервера: 500", message());
        // The basket still opens after the error, so its lines come from the cart held locally.
        basket = main.getSupportFragmentManager().findFragmentById(R.id.container).requireView();
        row(lines(), 0).performClick(); // a line the server has not priced still opens its count sheet
        Dialog sheet = ShadowDialog.getLatestDialog();
        reload(() -> sheet.findViewById(R.id.btnSave).performClick()); // the count kept, the next reply prices it
        assertEquals(3, lines().getAdapter().getItemCount()); // two lines and the cutlery row
        assertEquals("2 × Маргарита 900 ₽", line(0));
        assertEquals("Сырный бортик, Острый соус", text(row(lines(), 0), R.id.tvDescription));
        assertEquals("1 × Пепперони 520 ₽", line(1));
        assertEquals("Приборы 0", line(2));
        assertEquals("1 420 ₽", text(basket, R.id.tvItemsCost));
        assertEquals("1 420 ₽", text(basket, R.id.tvTotalCost));
        // With no promo code applied, the discount block and the inline message stay hidden.
        assertFalse(shown(basket, R.id.layoutDiscountSum));
        assertFalse(shown(basket, R.id.tvMessage));

        // Tapping the first suggested product adds it as a third line priced 49. The items cost
        // grows from 1 420 to 1 469, and the cart button counts 4 items.
        reload(() -> row(basket.findViewById(R.id.rvAdditionalProducts), 0).performClick());
        assertEquals("1 × Соус сырный 49 ₽", line(2));
        assertEquals("1 469 ₽", text(basket, R.id.tvItemsCost));
        assertEquals("Корзина: 4 · 1 469 ₽", text(screen, R.id.tvCart));
    }

    @Test
    public void countZeroAndSwipeRemoveLinesDownToTheEmptyBasket() throws Exception {
        startMain();
        tapProducts(0, 2);
        openBasket();
        row(lines(), 0).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.numberPicker)).getChildAt(0).performClick();
        reload(() -> sheet.findViewById(R.id.btnSave).performClick());
        assertEquals("1 × Пицца дня 399.50 ₽", line(0)); // a special product, swiped below
        assertEquals("Минимальная сумма заказа 700 ₽", text(basket, R.id.tvMessage)); // inline below the minimum
        assertTrue(shown(basket, R.id.tvMessage));

        // ItemTouchHelper keeps its callback in the private field mCallback, and the helper is the
        // list's first item decoration. Reflection reaches the swipe handler, and the test calls
        // onSwiped directly instead of simulating a drag.
        Field callback = ItemTouchHelper.class.getDeclaredField("mCallback");
        callback.setAccessible(true);
        ItemTouchHelper.Callback swipe = (ItemTouchHelper.Callback) callback.get(lines().getItemDecorationAt(0));
        swipe.onSwiped(lines().findViewHolderForAdapterPosition(0), ItemTouchHelper.LEFT);
        advance(Duration.ofMillis(100));
        // Removing the last line empties the cart. The basket then shows the empty-basket layout
        // in place of the order form.
        assertTrue(App.getHelper().getCartItems().isEmpty());
        assertTrue(shown(basket, R.id.layoutBasketEmpty));
        assertFalse(shown(basket, R.id.scrollOrder));
    }

    @Test
    public void promoCodesDiscountResetAndGift() throws Exception {
        startMain();
        tapProducts(0, 0, 1);
        openBasket();
        // This code takes 142 off 1 420, which is 10%, leaving 1 278.
        reload(() -> applyPromo("SALE10"));
        assertEquals("1 278 ₽", text(basket, R.id.tvTotalCost));
        assertEquals("-142 ₽", text(basket, R.id.tvDiscountSum));
        assertEquals("Промокод SALE10 применён", text(screen, R.id.tvBanner)); // a banner, not inline
        assertTrue(shown(screen, R.id.tvBanner));
        assertFalse(shown(basket, R.id.tvMessage));
        // Tapping apply again while a code is applied removes it. The total returns to 1 420, and
        // the discount row hides.
        reload(() -> basket.findViewById(R.id.tvApplyPromo).performClick());
        assertEquals("1 420 ₽", text(basket, R.id.tvTotalCost));
        assertFalse(shown(basket, R.id.layoutDiscountSum));

        // A rejected code brings no new cart, so the test waits for the dialog instead of calling
        // reload. The code is cleared afterwards, and the field stays editable.
        applyPromo("NOPE");
        waitUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Промокод не найден", message());
        assertEquals("", App.getHelper().getPromoCode());
        assertTrue(basket.findViewById(R.id.editPromo).isEnabled());
        applyPromo("OLD2025"); // status 40 drops the code too
        // The wait is on the cleared code, not on a dialog, because the previous AlertDialog is
        // still the latest one and would end such a wait at once.
        waitUntil(() -> App.getHelper().getPromoCode().isEmpty());
        assertEquals("Срок действия промокода истёк", message());

        // A gift code opens a sheet of gift choices. Row 1 is picked, and applying it adds a third
        // line priced 0.
        reload(() -> applyPromo("GIFT"));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals("Десерт в подарок", text(row(sheet.findViewById(R.id.rvProducts), 0), android.R.id.text1));
        row(sheet.findViewById(R.id.rvProducts), 1).performClick();
        reload(() -> sheet.findViewById(R.id.btnApply).performClick());
        assertEquals("1 × Лимонад в подарок 0 ₽", line(2));
    }

    @Test
    public void deliveryZonePickupPointAndCheckout() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION); // the map serves pickup only
        startMain();
        tapProducts(0, 0, 1);
        openBasket();
        basket.findViewById(R.id.btnNext).performClick();
        // Going on with delivery but no zone chosen is refused with a dialog.
        assertEquals("Не выбран район доставки", message());

        basket.findViewById(R.id.layoutDeliveryPoint).performClick();
        advance(Duration.ofMillis(100));
        // The zones come up as a list AlertDialog. Item 1 costs 300 to deliver, which is added to
        // 1 420 for a total of 1 720.
        AlertDialog zones = (AlertDialog) ShadowDialog.getLatestDialog();
        reload(() -> shadowOf(zones.getListView()).performItemClick(1));
        assertEquals("Пригород", text(basket, R.id.tvDeliveryPointSelected));
        assertEquals("300 ₽", text(basket, R.id.tvDeliveryCost));
        assertEquals("1 720 ₽", text(basket, R.id.tvTotalCost));
        basket.findViewById(R.id.btnNext).performClick();
        // getNextStartedActivity consumes the intent, so later reads see only what starts after
        // this point.
        Intent order = shadowOf(main).getNextStartedActivity();
        assertEquals(OrderActivity.class.getName(), order.getComponent().getClassName());
        // The checkout receives delivery as type 0; the pickup path below sends 1.
        assertEquals(0, order.getIntExtra("delivery_type", -1));

        // Switching to pickup drops the delivery zone. The delivery cost row hides, and the total
        // falls back to the items cost.
        reload(() -> basket.findViewById(R.id.rbPickup).performClick());
        assertFalse(shown(basket, R.id.layoutDeliveryCost));
        assertNull(App.getHelper().getDeliveryZone());
        assertEquals("1 420 ₽", text(basket, R.id.tvTotalCost));

        basket.findViewById(R.id.layoutDeliveryPoint).performClick();
        // In pickup mode the same row starts MapActivity for a result. The test builds that
        // activity from the intent, picks list item 1, and returns the map's result intent to the
        // main activity.
        Intent mapIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        MapActivity map = Robolectric.buildActivity(MapActivity.class, mapIntent).setup().get();
        shadowOf((ListView) map.findViewById(R.id.list)).performItemClick(1);
        reload(() -> shadowOf(main).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent()));
        assertEquals("ул. Алеутская, 25", text(basket, R.id.tvDeliveryPointSelected));
        // Item 1 of the map list is the pickup point with id 2.
        assertEquals(2, App.getHelper().getPickupPoint().getId());
        basket.findViewById(R.id.btnNext).performClick();
        assertEquals(1, shadowOf(main).getNextStartedActivity().getIntExtra("delivery_type", -1));
    }

    @Test
    public void guestMustRegisterWhenTheServerRequiresIt() throws Exception {
        // Set on the server before the splash loads the parameters. AppTestBase puts the old value
        // back after the test.
        setData("parameters", "registrationRequired", true);
        startMain();
        // The stored user is cleared after start, so the basket treats the customer as a guest.
        AppInfo.clearUser(main);
        tapProducts(0);
        openBasket();
        basket.findViewById(R.id.btnNext).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Tapping the prompt's positive button leads to AuthActivity. The 100 ms advance lets the
        // click's work run first.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(Duration.ofMillis(100));
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
