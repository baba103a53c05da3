/*
 * Checkout screen that gathers delivery or pickup choice, address, time, contact details, payment
 * method, bonuses and gift recipient, then posts one order request to the API. onCreate binds the
 * views and settles the delivery type, first from the intent extra and then from the permission
 * prefs. It then themes the screen, fills the form and builds the payment and delivery sections.
 * Totals come from the shared App.getHelper() state minus bonusesSpent; address or time changes
 * refetch the profile, whose reply triggers updateTotal. A submit runs validateForm, then an
 * optional closed-hours confirmation, then submitOrder, whose success reply replaces
 * App.sharedSettings and opens either the payment screen or the done screen.
 */
package ru.dalnedor.otf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.api.model.order.OrderRequest;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.Dialogs;
import ru.dalnedor.otf.core.adapter.AddressAdapter;
import ru.dalnedor.otf.core.adapter.PaymentMethodAdapter;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.MaskedEditTextOTF;
import ru.dalnedor.otf.core.component.SwitchOTF;
import ru.dalnedor.otf.core.component.TimePickerDialog;
import ru.dalnedor.otf.core.listener.OnAddressEditListener;
import ru.dalnedor.otf.core.listener.OnTimeSelectedListener;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.PaymentType;
import ru.dalnedor.otf.core.model.request.AddressUploadRequest;
import ru.dalnedor.otf.core.model.response.AddressUploadResponse;
import ru.dalnedor.otf.core.model.response.AppSettings;
import ru.dalnedor.otf.core.model.response.ProfileResponse;
import ru.dalnedor.otf.core.prefs.AddressPrefs;
import ru.dalnedor.otf.core.prefs.AppInfo;
import ru.dalnedor.otf.core.prefs.ColorPrefs;
import ru.dalnedor.otf.core.settings.DeliveryUtils;
import ru.dalnedor.otf.core.prefs.PermissionPrefs;
import ru.dalnedor.otf.ui.common.BlurViewOTF;

/**
 * Implements the address-edit and time-selected callbacks so the address adapter and the time
 * picker dialog can call straight back into this screen.
 */
public class OrderActivity extends BaseActivity implements OnAddressEditListener<Address>, OnTimeSelectedListener {
    private RecyclerView addressesList;
    private Toolbar toolbar;
    private AddressAdapter addressAdapter;
    /**
     * timeText holds the chosen time exactly as displayed; submitOrder and onSubmitClick parse it,
     * so its format ("h:mm", a "today" prefix with " - ", or the nearest-time label) drives the
     * reminder and the work-hours check.
     */
    private TextView timeText, deliveryAddressText, costText, deliveryCostText, timeTypeText, balanceCountText, bonusesUseText, addAddressText, paymentTitleText;
    private TextView balanceText;
    private EditTextOTF nameEdit, commentEdit;
    private MaskedEditTextOTF phoneEdit;
    private ButtonOTF doneButton;
    private LinearLayout timeLayout, addressListLayout, destinationLayout, giftLayout, scrollableContentLayout;
    private ConstraintLayout deliveryCostLayout, bonusesLayout, rootLayout;
    private SeekBar bonusesSeekBar;
    private ImageView balanceInfoImage;

    /**
     * Replaced in onCreate, first from the intent extra and then possibly from the delivery-type
     * mode pref. Its ordinal is what the server receives, so the enum's constant order is part of
     * the request format.
     */
    private DeliveryType deliveryType = DeliveryType.DELIVERY;
    /**
     * Overwritten by the adapter's initial selection in loadPaymentMethods and by later taps
     * through setPaymentType. submitOrder allows it to be null.
     */
    private PaymentType paymentType = PaymentType.CASH;

    private SwitchOTF giftSwitch, orderWithoutConfirmationSwitch;
    private EditTextOTF destinationNameEdit, giftMessageEdit;
    private MaskedEditTextOTF destinationPhoneEdit;

    private RecyclerView paymentMethodsList;
    private PaymentMethodAdapter paymentAdapter;

    private BlurViewOTF blurView;

    /**
     * Mirrors the seek bar progress and is subtracted from the total in updateTotal; it stays 0
     * until the user moves the bar.
     */
    private int bonusesSpent;

    /**
     * Both launchers are registered in field initializers, so registration happens while the
     * activity is being constructed, before it starts, as the Activity Result API requires.
     */
    private final ActivityResultLauncher<Intent> paymentResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPaymentResult);

    private final ActivityResultLauncher<Intent> addressResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onAddressResult);

    // --------------------------
    // Методы
    // --------------------------

    private void setDestinationVisible(CompoundButton buttonView, boolean isChecked) {
        // Has the OnCheckedChangeListener signature so it can be passed as a method reference to
        // the gift switch; the recipient fields show only while the switch is on.
        destinationLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the address adapter when a row is picked. The choice goes into the shared helper,
     * and the profile is refetched with a request the helper builds; a successful reply updates
     * the totals.
     */
    private void onAddressSelected(Address address) {
        App.getHelper().setSelectedAddress(address);
        refreshProfile();
    }

    /**
     * The payment type changes only the button label here (pay or order wording), through
     * updateTotal.
     */
    private void setPaymentType(PaymentType type) {
        paymentType = type;
        updateTotal();
    }

    private void submitOrder() {
        // Blocks repeated taps while the request is in flight. It is re-enabled on an error reply,
        // on network failure and in onResume.
        doneButton.setClickable(false);

        // The customer phone is normalized before sending, while the name goes as typed.
        OrderRequest orderRequest = new OrderRequest(nameEdit.getText().toString(), AddressPrefs.normalizePhone(phoneEdit.getText().toString()));
        orderRequest.setDeviceId(AppInfo.getDeviceId(this));
        orderRequest.setUserId(AppInfo.getUserId(this));
        // Delivery and payment types travel as enum ordinals.
        orderRequest.setDeliveryType(deliveryType.ordinal());
        orderRequest.setCartItems(App.getHelper().getCartItems());

        if (paymentType != null)
            orderRequest.setPaymentType(paymentType.ordinal());

        // Bonuses are sent only when the feature is on and at least one point is chosen; otherwise
        // the field is left unset.
        if (PermissionPrefs.isBonusesEnabled(this) && bonusesSeekBar.getProgress() > 0)
            orderRequest.setBonuses(bonusesSeekBar.getProgress());

        // Recipient data is sent only while the gift switch is on. The recipient phone is the
        // displayed masked text, not normalized like the customer phone.
        if (giftSwitch.isChecked()) {
            orderRequest.setRecipientName(destinationNameEdit.getText().toString());
            orderRequest.setRecipientPhone(destinationPhoneEdit.getText().toString());
            orderRequest.setGiftMessage(giftMessageEdit.getText().toString());
        }

        String comment = commentEdit.getText().toString();
        if (deliveryType == DeliveryType.DELIVERY) {
            // validateForm has already rejected a missing address for delivery before any path
            // reaches this method, so the adapter's selection is expected to be present here.
            Address address = addressAdapter.getSelectedAddress();
            orderRequest.setStreet(address.getStreet());
            orderRequest.setHouse(address.getHouse());
            orderRequest.setApartment(address.getApartment());
            orderRequest.setEntrance(address.getEntrance());
            orderRequest.setFloor(address.getFloor());
            orderRequest.setIntercom(address.getIntercom());

            // The time label text is sent verbatim, e.g. a "today - 14:30" style string or the
            // nearest-time label.
            orderRequest.setDeliveryTime(timeText.getText().toString());
            if (App.getHelper().getDeliveryZone() != null) {
                orderRequest.setDeliveryZoneId(App.getHelper().getDeliveryZone().getId());
            }

            // The address comment is appended to the order comment
            if (address.getComment() != null && !address.getComment().isEmpty()) {
                // Example: an order comment "Call first" and an address comment "gate 12" produce
                // "Call first | gate 12"; with an empty order comment the result is just "gate
                // 12".
                String sep = comment;
                if (sep != null && !sep.isEmpty()) {
                    sep += " | ";
                }
                comment = sep + address.getComment();
            }
        } else {
            // For pickup no address fields are set; the time goes in the pickup field and the
            // pickup point id is sent only when the helper has one.
            orderRequest.setPickupTime(timeText.getText().toString());
            if (App.getHelper().getPickupPoint() != null)
                orderRequest.setPickupPointId(App.getHelper().getPickupPoint().getId());
        }

        orderRequest.setComment(comment);
        // The change amount comes from the payment adapter and may be null when no amount was
        // chosen.
        orderRequest.setChangeFrom(paymentAdapter.getChangeFrom());
        orderRequest.setPromoCode(App.getHelper().getPromoCode());

        // The flag is sent under the same two conditions that make the switch visible in
        // fillFormFields; otherwise the request leaves it unset.
        if (PermissionPrefs.isOrderWithoutConfirmationEnabled(this)
                && PermissionPrefs.isAuthEnabled(this))
            orderRequest.setWithoutConfirmation(orderWithoutConfirmationSwitch.isChecked());

        orderRequest.setGifts(App.getHelper().getGifts());
        orderRequest.setCoupons(App.getHelper().getCoupons());
        orderRequest.setDiscount(App.getHelper().getDiscount());
        orderRequest.setDiscountCard(App.getHelper().getDiscountCard());
        orderRequest.setCertificate(App.getHelper().getCertificate());

        App.getApiService().createOrder(orderRequest)
                .enqueue(new Callback<AppSettings>() {

                    @Override
                    public void onResponse(Call<AppSettings> call, Response<AppSettings> response) {

                        // Retrofit delivers this callback on the main thread, so the views can be
                        // touched directly. On a rejected reply only the button is made clickable
                        // again.
                        if (AppUtils.checkResponse(OrderActivity.this, response)) {
                            // The order reply replaces the app-wide settings object, which is then
                            // tagged with the delivery type used for this order.
                            App.sharedSettings = response.body();
                            App.sharedSettings.setDeliveryType(deliveryType.ordinal());

                            // Reminder minutes are clock time minus now in minutes of the day.
                            // Example: a chosen "... - 14:30" at 13:10 gives 870 - 790 = 80. A
                            // bare 5-character "14:30" is read the same way; the nearest-time
                            // label uses the delivery or pickup default; any other text sets no
                            // reminder.
                            if (PermissionPrefs.isOrderReminderEnabled(OrderActivity.this)) {
                                if (timeText.getText().toString().contains(getString(R.string.today))) {
                                    String[] parts = timeText.getText().toString().split(" - ")[1].split(":");
                                    AppInfo.setMinutesToOrder((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) - (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE)), OrderActivity.this);
                                } else if (timeText.getText().toString().length() == 5) {
                                    String[] parts = timeText.getText().toString().split(":");
                                    AppInfo.setMinutesToOrder((Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1])) - (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) * 60 + Calendar.getInstance().get(Calendar.MINUTE)), OrderActivity.this);
                                } else if (timeText.getText().toString().contains(getString(R.string.nearest_time))) {
                                    AppInfo.setMinutesToOrder(deliveryType == DeliveryType.DELIVERY ? DeliveryUtils.getNearestDeliveryMinutes(OrderActivity.this) : DeliveryUtils.getNearestPickupMinutes(OrderActivity.this), OrderActivity.this);
                                }
                            }

                            // Name and phone are remembered only after a successful order; the
                            // phone is saved as the displayed masked text.
                            AppInfo.saveName(nameEdit.getText().toString(), getApplicationContext());
                            AppInfo.savePhone(phoneEdit.getText().toString(), getApplicationContext());

                            // Online payment types open PaymentActivity with the URL from the
                            // reply, and onPaymentResult decides what follows. Every other type
                            // goes straight to the done screen. In both cases the button stays
                            // unclickable until onResume.
                            if (paymentType == PaymentType.ONLINE_SBERBANK || paymentType == PaymentType.ONLINE_YANDEX) {
                                Intent intent = new Intent(OrderActivity.this, PaymentActivity.class);
                                intent.putExtra("urlPaymentPage", response.body().getPaymentUrl());
                                intent.putExtra("paymentMethod", paymentType.ordinal());
                                paymentResultLauncher.launch(intent);

                            } else {
                                Intent intent = new Intent(OrderActivity.this, OrderDoneActivity.class);
                                startActivity(intent);
                            }
                        } else {
                            doneButton.setClickable(true);
                        }
                    }

                    @Override
                    public void onFailure(Call<AppSettings> call, Throwable throwable) {
                        // A network failure prints the trace, shows an error dialog and lets the
                        // user tap again; nothing else changes.
                        throwable.printStackTrace();
                        Dialogs.showError(OrderActivity.this, throwable);
                        doneButton.setClickable(true);
                    }
                });
    }

    /**
     * Reads the saved addresses, marks the first one selected and writes it to the helper, and
     * clears the flag on the rest. With an empty list nothing is selected and the helper keeps its
     * previous address. A new adapter is built on every call, so returning from the address editor
     * resets the selection to the first entry.
     */
    private void loadAddresses() {
        List<Address> addresses = AppInfo.getAddresses(this);
        for (int i = 0; i < addresses.size(); i++) {
            if (i == 0) {
                addresses.get(i).setSelected(true);
                App.getHelper().setSelectedAddress(addresses.get(i));
            } else {
                addresses.get(i).setSelected(false);
            }
        }

        addressAdapter = new AddressAdapter(addresses, this::onAddressSelected, this);
        addressesList.setAdapter(addressAdapter);
    }

    private void applyTheme() {
        AppUtils.setStatusBarColor(this, ColorPrefs.getToolbarColor(this));
        // Dark status-bar icons are requested only when the toolbar color is light and the API
        // level is at least 23, where that flag exists.
        if (!AppUtils.isDarkColor(ColorPrefs.getToolbarColor(this)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        toolbar.setTitleTextColor(ColorPrefs.getToolbarTextColor(this));
        toolbar.setBackgroundColor(ColorPrefs.getToolbarColor(this));
        rootLayout.setBackgroundColor(ColorPrefs.getBackgroundColor(this));

        Drawable back = getResources().getDrawable(R.drawable.ic_back);
        // The back arrow is tinted with the toolbar text color so it stays readable on any toolbar
        // color.
        back.setColorFilter(ColorPrefs.getToolbarTextColor(this), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(back);

        // The seek bar track and thumb take the accent color.
        bonusesSeekBar.getProgressDrawable().setColorFilter(ColorPrefs.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);
        bonusesSeekBar.getThumb().setColorFilter(ColorPrefs.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);

        balanceText.setTextColor(ColorPrefs.getTextColor(this));
        balanceCountText.setTextColor(ColorPrefs.getAccentColor(this));
        balanceInfoImage.setColorFilter(ColorPrefs.getAccentColor(this), PorterDuff.Mode.SRC_ATOP);

        deliveryAddressText.setTextColor(ColorPrefs.getTitleColor(this));
        timeTypeText.setTextColor(ColorPrefs.getTitleColor(this));
        timeText.setTextColor(ColorPrefs.getTextColor(this));

        addAddressText.setTextColor(ColorPrefs.getTextColor(this));
        ((TextView) findViewById(R.id.tvPaymentTitle)).setTextColor(ColorPrefs.getTitleColor(this));
        costText.setTextColor(ColorPrefs.getTextColor(this));
        deliveryCostText.setTextColor(ColorPrefs.getTextColor(this));
        ((TextView) findViewById(R.id.tvCostTitle)).setTextColor(ColorPrefs.getTextColor(this));
        ((TextView) findViewById(R.id.tvDeliveryCostTitle)).setTextColor(ColorPrefs.getTextColor(this));
    }

    /**
     * Runs after the delivery type is final, so the bonus limit below uses the right total.
     */
    private void fillFormFields() {
        // Маски телефона
        destinationPhoneEdit.setHint(AddressPrefs.getPhoneHint());
        destinationPhoneEdit.setMask(AddressPrefs.getPhoneMask());

        phoneEdit.setHint(AddressPrefs.getPhoneHint());
        phoneEdit.setMask(AddressPrefs.getPhoneMask());

        // Бонусы и пр.
        if (PermissionPrefs.isBonusesEnabled(this) && AppInfo.getBonusBalance(this) > 0) {
            bonusesLayout.setVisibility(View.VISIBLE);
            balanceCountText.setText(AppInfo.getBonusBalanceText(this));

            // The bonus limit is the smaller of a percentage of the total and the user's balance.
            // Example: total 1500 and max percent 30 give 450; with a balance of 200 the bar tops
            // out at 200. The float result is truncated by the int cast.
            int maxByCost = (int) ((deliveryType == DeliveryType.DELIVERY
                    ? App.getHelper().getTotalWithDelivery()
                    : App.getHelper().getTotal()) / 100.0f * PermissionPrefs.getMaxBonusPercent(this));
            int maxByUser = (int) AppInfo.getBonusBalance(this);
            bonusesSeekBar.setMax(Math.min(maxByCost, maxByUser));
        }

        nameEdit.setText(AppInfo.getName(this));

        // Телефон
        if (AppInfo.getPhone(this) != null) {
            // Strips the country code from the stored phone before showing it. Example: code "+7"
            // becomes "7", and a stored "79001234567" shows as "9001234567". replaceFirst removes
            // the first occurrence wherever it appears.
            String phoneCode = AddressPrefs.getPhoneCode().replace("+", "");
            String phone = AppInfo.getPhone(this).replaceFirst(phoneCode, "");
            phoneEdit.setText(phone);
        }

        // With auth enabled the phone field is not editable.
        if (PermissionPrefs.isAuthEnabled(this))
            phoneEdit.setEnabled(false);

        if (PermissionPrefs.isGiftEnabled(this))
            giftLayout.setVisibility(View.VISIBLE);

        if (PermissionPrefs.isOrderWithoutConfirmationEnabled(this) && PermissionPrefs.isAuthEnabled(this))
            orderWithoutConfirmationSwitch.setVisibility(View.VISIBLE);
    }

    /**
     * Refetches the profile with the helper's request. A successful reply replaces the helper's
     * profile and recomputes the totals. An empty or unsuccessful reply is ignored, and a network
     * failure is only printed, so the screen keeps its current figures.
     */
    private void refreshProfile() {
        App.getApiService().getProfile(App.getHelper().getProfileRequest()).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                if (response.body() != null && response.body().isSuccess()) {
                    App.getHelper().setProfile(response.body());
                    updateTotal();
                }
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Sets the button text, the time section and the address section for the current delivery
     * type. Time mode 1 asks for a time and modes 2 and 3 ask for a date; any other mode leaves
     * the time layout's visibility as the layout defines it. The method ends by rebuilding the
     * payment methods, which replaces the adapter onCreate built just before.
     */
    private void setupDeliveryMode() {
        if (deliveryType == DeliveryType.DELIVERY) {
            // The button text here does not subtract bonuses; that is correct at startup because
            // bonusesSpent is still 0.
            doneButton.setText(getString(R.string.perform_order_button, App.getHelper().getTotalWithDeliveryText()));

            switch (PermissionPrefs.getDeliveryTimeMode(this)) {
                case 1:
                    timeLayout.setVisibility(View.VISIBLE);
                    timeTypeText.setText("Время доставки");
                    break;
                case 2:
                case 3:
                    timeLayout.setVisibility(View.VISIBLE);
                    timeTypeText.setText("Дата доставки");
                    break;
            }

            deliveryAddressText.setText("Адрес доставки");
            loadAddresses();
        } else {
            doneButton.setText(getString(R.string.perform_order_button, AppUtils.formatPrice(App.getHelper().getTotal())));

            switch (PermissionPrefs.getPickupTimeMode(this)) {
                case 1:
                    timeLayout.setVisibility(View.VISIBLE);
                    timeTypeText.setText("Время получения заказа");
                    break;
                case 2:
                case 3:
                    timeLayout.setVisibility(View.VISIBLE);
                    timeTypeText.setText("Дата получения заказа");
                    break;
            }

            // Pickup hides both the address list and the delivery cost row.
            addressListLayout.setVisibility(View.GONE);
            deliveryCostLayout.setVisibility(View.GONE);
        }

        loadPaymentMethods();
    }

    private void updateTotal()
    {
        // Total = (total with delivery for delivery, plain total for pickup) minus bonusesSpent.
        // Example: 1200 with delivery and 200 bonuses show 1000 on the button. Only an exact float
        // 0 counts as zero.
        deliveryCostText.setText(App.getHelper().getDeliveryCostText());
        costText.setText(AppUtils.formatPrice(App.getHelper().getTotal()));
        float total = (deliveryType == DeliveryType.DELIVERY
                ? App.getHelper().getTotalWithDelivery()
                : App.getHelper().getTotal())
                - bonusesSpent;

        // A total of exactly zero disables the button and clears its text, so an order cannot be
        // submitted; any other total enables it again.
        doneButton.setEnabled(true);
        if (total == 0.0f) {
            doneButton.setEnabled(false);
            doneButton.setText("");
        } else if (paymentType == PaymentType.ONLINE_SBERBANK
                || paymentType == PaymentType.ONLINE_YANDEX) {
            doneButton.setText(getString(R.string.perform_order_pay_button, AppUtils.formatPrice(total)));
        } else {
            doneButton.setText(getString(R.string.perform_order_button, AppUtils.formatPrice(total)));
        }
    }

    private void loadPaymentMethods()
    {
        // A payment type with no delivery type applies to both modes, while one tied to a delivery
        // type appears only in that mode.
        List<PaymentType> types = new ArrayList<>();
        for (PaymentType m : PermissionPrefs.getPaymentTypes(getApplicationContext()))
            if (m.getDeliveryType() == null || m.getDeliveryType() == deliveryType)
                types.add(m);

        paymentAdapter = new PaymentMethodAdapter(types, this::setPaymentType);
        paymentMethodsList.setAdapter(paymentAdapter);
        // The adapter's initial choice is copied directly rather than through setPaymentType, so
        // the button label is not recomputed here.
        paymentType = paymentAdapter.getSelectedPaymentType();
    }

    private void uploadAddresses()
    {
        // Uploads only for an authorized user with auth enabled. The request carries the stored
        // phone and every saved address. The outcome is only logged; the UI never waits on it.
        if (PermissionPrefs.isAuthEnabled(this)
                && AppInfo.isAuthorized(this)) {
            AddressUploadRequest request = new AddressUploadRequest(
                    AppInfo.getPhone(this), AppInfo.getAddresses(this));

            App.getApiService().uploadAddresses(request)
                    .enqueue(new Callback<AddressUploadResponse>() {
                        @Override
                        public void onResponse(Call<AddressUploadResponse> call, Response<AddressUploadResponse> response) {
                            if (response.body() == null) {
                                Log.e("otf", "Ошибка выгрузки адресов пользователя. Пустой ответ");
                                return;
                            }
                            if (!response.body().isSuccess()) {
                                Log.e("otf", "Ошибка выгрузки адресов пользователя. " + response.body().message);
                                return;
                            }
                            Log.d("otf", "Адреса пользователя выгружены на сервер");
                        }

                        @Override
                        public void onFailure(Call<AddressUploadResponse> call, Throwable throwable) {
                            throwable.printStackTrace();
                        }
                    });
        }
    }

    private boolean validateForm() {
        // The checks run in order, and only the first failing one shows its message and returns
        // false; true means every check passed.
        if (deliveryType == DeliveryType.DELIVERY && addressAdapter.getSelectedAddress() == null) {
            Dialogs.showMessage(this, "Пожалуйста, укажите адрес для доставки");
        } else if (nameEdit.getText().toString().isEmpty()) {
            Dialogs.showMessage(this, "Пожалуйста, укажите имя");
        } else if (phoneEdit.getRawText().isEmpty()) {
            Dialogs.showMessage(this, "Пожалуйста, укажите номер телефона");
        } else if (phoneEdit.getText().toString().contains("●")) {
            Dialogs.showMessage(this, "Пожалуйста, укажите номер телефона");
        } else if (paymentType == PaymentType.CASH && paymentAdapter.getChangeFrom() == null && orderWithoutConfirmationSwitch.isChecked()) {
            Dialogs.showMessage(this, "Пожалуйста, укажите, с какой суммы приготовить сдачу или нажмите \"Без сдачи\"");
        } else {
            return true;
        }
        return false;
    }

    private void onPaymentResult(ActivityResult result) {
        // Any result other than RESULT_OK leaves the user on this screen, where onResume makes the
        // button clickable again.
        if (result.getResultCode() == RESULT_OK) {
            startActivity(new Intent(OrderActivity.this, OrderDoneActivity.class));
        }
    }

    private void onAddressResult(ActivityResult result) {
        // After an add or an edit the list is rebuilt from storage, selecting the first address
        // again, and then pushed to the server.
        if (result.getResultCode() == RESULT_OK) {
            loadAddresses();
            uploadAddresses();
        }
    }

    // --------------------------
    // Обработчики кликов
    // --------------------------

    private void onAddAddressClick(View v) {
        addressResultLauncher.launch(new Intent(this, AddressActivity.class));
    }

    private void updateScrollPadding() {
        // The bottom padding equals the blur overlay's height so the last fields can scroll out
        // from under it. onCreate posts this call so the height is measured after layout.
        scrollableContentLayout.setPadding(0, 0, 0, blurView.getHeight());
    }

    private void onTimeClick(View v) {
        // The dialog gets this activity as its listener, so the picked time arrives in
        // onTimeSelected.
        new TimePickerDialog(this, this, deliveryType).show();
    }

    /**
     * Positive button of the closed-hours dialog; the user has accepted and the order goes out
     * without re-validation.
     */
    private void onConfirmWithoutChange(DialogInterface dialog, int which) {
        dialog.dismiss();
        submitOrder();
    }

    /**
     * Runs from the show listener because the dialog's buttons and message view exist only once it
     * is shown.
     */
    private void styleDialogButtons(AlertDialog dialog, DialogInterface di) {
        ((TextView) dialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ColorPrefs.getAccentColor(this));

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE)
                .setTextColor(ColorPrefs.getAccentColor(this));
    }

    private void onSubmitClick(View v) {
        if (validateForm()) {
            if (DeliveryUtils.isWorkTimeCheckEnabled(this)) {
                // The time checked is the first "h:mm" in the chosen label, e.g. "14:30" from "...
                // - 14:30". When the label has no colon, as with the nearest-time option, it is
                // the current hour plus one with unpadded minutes: at 13:05 the string is "14:5".
                String timeString = timeText.getText().toString();
                if (timeString.contains(":")) {
                    Pattern pattern = Pattern.compile("\\d+:\\d+");
                    Matcher matcher = pattern.matcher(timeString);
                    if (matcher.find())
                        timeString = matcher.group(0);
                } else {
                    Calendar c = Calendar.getInstance(Locale.getDefault());
                    timeString = (c.get(Calendar.HOUR_OF_DAY) + 1) + ":" + c.get(Calendar.MINUTE);
                }

                // Outside working hours the user has to confirm the order
                if (!AppUtils.isTimeInRange(
                        DeliveryUtils.getWorkStart(this),
                        DeliveryUtils.getWorkEnd(this),
                        timeString)) {
                    // The dialog theme follows the background brightness, and the message is
                    // colored with the text color over its full length.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this,
                            AppUtils.isDarkColor(ColorPrefs.getBackgroundColor(this))
                            ? R.style.DialogDark
                            : R.style.DialogLight);

                    SpannableString message = new SpannableString(DeliveryUtils.getClosedMessage(this));
                    message.setSpan(new ForegroundColorSpan(ColorPrefs.getTextColor(this)), 0, message.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    builder.setMessage(message);
                    // The dialog is not cancelable, so the user must pick cancel or confirm.
                    builder.setCancelable(false);

                    builder.setNegativeButton(R.string.cancel, (d, w) -> d.dismiss());
                    builder.setPositiveButton(R.string.ok, this::onConfirmWithoutChange);

                    AlertDialog dialog = builder.create();
                    dialog.setOnShowListener(di -> styleDialogButtons(dialog, di));
                    // If the activity's window is already gone, show() throws BadTokenException
                    // and the dialog is simply skipped.
                    try {
                        dialog.show();
                    } catch (WindowManager.BadTokenException ignored) {}
                } else {
                    submitOrder();
                }
            } else {
                submitOrder();
            }
        }
    }

    private void onBonusesClick(View v) {
        // Opened without waiting for a result; onResume refetches the profile when the user comes
        // back.
        Intent intent = new Intent(this, BonusesActivity.class);
        startActivity(intent);
    }

    // --------------------------
    // Interface OnAddressEditListener
    // --------------------------
    @Override
    public void onAddressEdit(Address address) {
        // Editing sends the address as JSON in the "address" extra and shares the launcher with
        // adding, so both paths end in onAddressResult.
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("address", new Gson().toJson(address));
        addressResultLauncher.launch(intent);
    }

    // --------------------------
    // Interface OnTimeSelectedListener
    // --------------------------
    @Override
    public void onTimeSelected(String time) {
        // The chosen time is displayed first and then the profile is refetched, which recomputes
        // the totals on success.
        timeText.setText(time);
        refreshProfile();
    }

    // ---------------------------------------------------------------
    // onCreate
    // ---------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every view lookup below must run before any helper that touches these fields.
        setContentView(R.layout.activity_order);

        // Инициализация UI
        toolbar = findViewById(R.id.toolbar);
        addressesList = findViewById(R.id.rvAddresses);
        doneButton = findViewById(R.id.btnDone);
        timeLayout = findViewById(R.id.layoutTime);
        timeText = findViewById(R.id.tvTime);
        deliveryAddressText = findViewById(R.id.tvDeliveryAddress);
        costText = findViewById(R.id.tvCost);
        deliveryCostText = findViewById(R.id.tvDeliveryCost);
        timeTypeText = findViewById(R.id.tvTimeType);
        nameEdit = findViewById(R.id.editName);
        phoneEdit = findViewById(R.id.editPhone);
        commentEdit = findViewById(R.id.editComment);
        addressListLayout = findViewById(R.id.layoutAddressList);
        deliveryCostLayout = findViewById(R.id.layoutDeliveryCost);
        balanceCountText = findViewById(R.id.tvBalanceCount);
        bonusesLayout = findViewById(R.id.layoutBonuses);
        bonusesSeekBar = findViewById(R.id.seekBarBonuses);
        bonusesUseText = findViewById(R.id.tvBonusesUse);
        balanceInfoImage = findViewById(R.id.ivBalanceInfo);
        giftSwitch = findViewById(R.id.switchGift);
        rootLayout = findViewById(R.id.layout);
        destinationLayout = findViewById(R.id.layoutDestination);
        destinationNameEdit = findViewById(R.id.editDestinationName);
        destinationPhoneEdit = findViewById(R.id.editDestinationPhone);
        giftMessageEdit = findViewById(R.id.editGiftMessage);
        giftLayout = findViewById(R.id.layoutGift);
        addAddressText = findViewById(R.id.tvAddAddress);
        balanceText = findViewById(R.id.tvBalance);
        orderWithoutConfirmationSwitch = findViewById(R.id.switchOrderWithoutConfirmationEnabled);
        paymentTitleText = findViewById(R.id.tvPaymentTitle);
        paymentMethodsList = findViewById(R.id.rvPaymentMethods);
        scrollableContentLayout = findViewById(R.id.layoutScrollableContent);
        blurView = findViewById(R.id.layoutBlur);

        // Настройка Toolbar
        setSupportActionBar(toolbar);
        // The home button is handled in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        addressesList.setLayoutManager(new LinearLayoutManager(OrderActivity.this));
        // The intent extra is an enum ordinal; a missing extra gives 0, the first DeliveryType
        // constant.
        deliveryType = DeliveryType.values()[getIntent().getIntExtra("delivery_type", 0)];

        // This runs before the mode override below, so the first totals use the intent's delivery
        // type; setupDeliveryMode later sets the button text again for the final type.
        updateTotal();

        // Настройка размытого фона
        blurView.post(this::updateScrollPadding);
        View viewRoot = findViewById(android.R.id.content).getRootView();
        // The blur view samples the whole window root with radius 6.
        blurView.setupWith((ViewGroup) viewRoot, 6.0f, null);

        // Mode 1 forces delivery and mode 2 forces pickup; any other mode keeps the intent's
        // choice.
        if (PermissionPrefs.getDeliveryTypeMode(this) == 1) {
            deliveryType = DeliveryType.DELIVERY;
        } else if (PermissionPrefs.getDeliveryTypeMode(this) == 2) {
            deliveryType = DeliveryType.PICKUP;
        }

        applyTheme();
        fillFormFields();

        // The subtitle is set once and shows the total without bonuses.
        String toolbarSubtitle = deliveryType == DeliveryType.DELIVERY
                ? "Итого: " + App.getHelper().getTotalWithDeliveryText()
                : "Итого: " + AppUtils.formatPrice(App.getHelper().getTotal());
        getSupportActionBar().setSubtitle(toolbarSubtitle);

        // Методы оплаты
        loadPaymentMethods();

        // Режим доставки: самовывоз/доставка
        setupDeliveryMode();

        // Обработчики
        timeLayout.setOnClickListener(this::onTimeClick);
        doneButton.setOnClickListener(this::onSubmitClick);

        // onProgressChanged also fires for changes set from code, and every change recomputes the
        // total.
        bonusesSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                bonusesSpent = progress;
                // The label shows the chosen points followed by " Б".
                bonusesUseText.setText(progress + " Б");
                updateTotal();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        balanceCountText.setOnClickListener(this::onBonusesClick);
        balanceInfoImage.setOnClickListener(this::onBonusesClick);

        giftSwitch.setOnCheckedChangeListener(this::setDestinationVisible);

        addAddressText.setOnClickListener(this::onAddAddressClick);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home hides the keyboard and closes the screen; every menu item is reported as handled.
        if (item.getItemId() == android.R.id.home) {
            AppUtils.hideKeyboard(this);
            finish();
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the screen, for example after bonuses or a cancelled payment, makes the
        // button clickable again and refetches the profile.
        doneButton.setClickable(true);
        refreshProfile();
    }
}
