/*
 * Shows the shopping cart screen: cart lines, count editing, swipe-to-remove, a delivery or pickup
 * choice with a zone or pickup point, a promo code, and the checkout button. Cart state lives in
 * App.getHelper(). Each handler writes its change there and then calls refreshState, which either
 * shows the empty view or asks the server for the repriced basket through loadBasket. The basket
 * reply refills the adapters, totals, message and gift sheet. showDeliveryMode and showPickupMode
 * set the helper's delivery type and clear the other mode's selection. The loading overlay is
 * shown before change-triggered reloads and hidden when the reply or failure arrives.
 */
package ru.dalnedor.otf.basket;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.AuthActivity;
import ru.dalnedor.otf.MainActivity;
import ru.dalnedor.otf.MapActivity;
import ru.dalnedor.otf.OrderActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.Dialogs;
import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.component.ButtonOTF;
import ru.dalnedor.otf.core.component.EditTextOTF;
import ru.dalnedor.otf.core.component.SegmentedGroup;
import ru.dalnedor.otf.core.component.number_picker.NumberPicker;
import ru.dalnedor.otf.core.model.CartItem;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.PickupPoint;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.request.EmptyRequest;
import ru.dalnedor.otf.core.model.response.PickupPointsResponse;
import ru.dalnedor.otf.core.model.response.ProfileResponse;
import ru.dalnedor.otf.core.adapter.BasketAdapter;
import ru.dalnedor.otf.core.adapter.GiftAdapter;
import ru.dalnedor.otf.core.adapter.ProductAdapter;
import ru.dalnedor.otf.core.callback.ItemSwipeCallback;
import ru.dalnedor.otf.core.listener.OnAddressEditListener;
import ru.dalnedor.otf.core.prefs.AddressPrefs;
import ru.dalnedor.otf.core.prefs.AppInfo;
import ru.dalnedor.otf.core.prefs.ColorPrefs;
import ru.dalnedor.otf.core.prefs.PermissionPrefs;

/**
 * Acts as the cart adapter's edit listener, so tapping a row reaches onAddressEdit. It also acts
 * as the address dialog's listener, so a chosen zone or point reaches onAddressSelected.
 */
public class BasketFragment extends Fragment implements OnAddressEditListener<CartItem>, AddressPickerDialog.OnAddressSelectedListener {

    private TextView deliveryCostText;
    private ButtonOTF nextButton;
    private NestedScrollView scrollView;
    private RadioButton pickupRadio;
    private RadioButton deliveryRadio;
    private TextView itemsCostText;
    private TextView totalCostText;
    private ConstraintLayout deliveryCostLayout;
    private EditTextOTF promoEdit;
    private TextView applyPromoButton;
    private RecyclerView productsList;
    private RecyclerView additionalProductsList;
    private ProductAdapter productAdapter;
    private Toolbar toolbar;
    private TextView titleText;
    private TextView itemsCostLabel;
    private TextView deliveryCostLabel;
    private TextView totalCostLabel;
    private ConstraintLayout rootLayout;
    private LinearLayout emptyLayout;
    private LinearLayout promoLayout;
    private SegmentedGroup deliverySegment;
    private ImageView emptyBasketImage;
    private TextView messageText;
    private ConstraintLayout deliveryPointLayout;
    private TextView deliveryPointLabel;
    private TextView deliveryPointText;
    /**
     * Holds the cart rows shown in productsList. It is created in initCart and refilled by
     * updateLists after each successful basket reply, or after a promo is cancelled.
     */
    private BasketAdapter basketAdapter;
    private TextView cutleryText;
    private TextView subtitleText;
    private ImageView mapImage;
    /**
     * Covers the content while a basket reload is running. showLoading and hideLoading only toggle
     * its visibility, and the overlay carries no counter, so one hideLoading clears it whatever
     * number of reloads were started.
     */
    private FrameLayout loadingOverlay;
    private ProgressBar progressBar;
    private TextView discountText;
    private TextView discountTitleText;
    private FrameLayout discountLayout;

    /**
     * Registered at field initialisation because AndroidX requires result launchers to be
     * registered before the fragment is created. Its results go to onPickupResult.
     */
    private final ActivityResultLauncher<Intent> pickupPointLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onPickupResult);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_basket, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        productsList = view.findViewById(R.id.rvProducts);
        emptyLayout = view.findViewById(R.id.layoutBasketEmpty);
        scrollView = view.findViewById(R.id.scrollOrder);
        deliverySegment = view.findViewById(R.id.segmentedGroupDelivery);
        deliveryRadio = view.findViewById(R.id.rbDelivery);
        pickupRadio = view.findViewById(R.id.rbPickup);
        itemsCostText = view.findViewById(R.id.tvItemsCost);
        deliveryCostText = view.findViewById(R.id.tvDeliveryCost);
        totalCostText = view.findViewById(R.id.tvTotalCost);
        deliveryCostLayout = view.findViewById(R.id.layoutDeliveryCost);
        nextButton = view.findViewById(R.id.btnNext);
        applyPromoButton = view.findViewById(R.id.tvApplyPromo);
        promoEdit = view.findViewById(R.id.editPromo);
        additionalProductsList = view.findViewById(R.id.rvAdditionalProducts);
        titleText = view.findViewById(R.id.tvTitle);
        rootLayout = view.findViewById(R.id.layout);
        promoLayout = view.findViewById(R.id.layoutPromo);
        itemsCostLabel = view.findViewById(R.id.tvItemsCostText);
        deliveryCostLabel = view.findViewById(R.id.tvDeliveryCostText);
        totalCostLabel = view.findViewById(R.id.tvTotalCostText);
        subtitleText = view.findViewById(R.id.tvSubtitle);
        emptyBasketImage = view.findViewById(R.id.ivEmptyBasket);
        messageText = view.findViewById(R.id.tvMessage);
        deliveryPointLabel = view.findViewById(R.id.tvDeliveryPoint);
        deliveryPointText = view.findViewById(R.id.tvDeliveryPointSelected);
        deliveryPointLayout = view.findViewById(R.id.layoutDeliveryPoint);
        cutleryText = view.findViewById(R.id.tvCutleryReminder);
        mapImage = view.findViewById(R.id.ivMap);
        progressBar = view.findViewById(R.id.progressBar);
        loadingOverlay = view.findViewById(R.id.layoutLoadingOverlay);
        discountText = view.findViewById(R.id.tvDiscountSum);
        discountTitleText = view.findViewById(R.id.tvDiscountSumTitle);
        discountLayout = view.findViewById(R.id.layoutDiscountSum);

        // When exactly one delivery zone is cached, it is selected automatically, so checkout
        // never asks the user to choose it.
        if (LocalCache.getDeliveryZones().size() == 1)
            App.getHelper().setDeliveryZone(LocalCache.getDeliveryZones().get(0));

        // The same automatic choice applies to a single cached pickup point. loadPickupPoints
        // repeats it once a fresh list arrives.
        if (LocalCache.getPickupPoints().size() == 1)
            App.getHelper().setPickupPoint(LocalCache.getPickupPoints().get(0));

        // The promo row only becomes visible here, so it keeps whatever visibility the layout
        // gives it when promo codes are disabled.
        if (!PermissionPrefs.isPromoDisabled(requireContext()))
            promoLayout.setVisibility(View.VISIBLE);

        ((androidx.recyclerview.widget.SimpleItemAnimator) productsList.getItemAnimator()).setSupportsChangeAnimations(false);

        // The second list shows gift products from the helper. The 80% screen width passed to its
        // adapter is the size each item gets. For example, a 1080 px wide screen gives 864.
        productsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        additionalProductsList.setLayoutManager(new LinearLayoutManager(requireContext()));
        int width = (int) (AppUtils.getScreenWidth(getActivity()) * 0.8);
        // Tapping an item in this list adds one unit to the cart through addProductToCart.
        productAdapter = new ProductAdapter(App.getHelper().getGiftProducts(), width, this::addProductToCart);
        additionalProductsList.setAdapter(productAdapter);

        toolbar.setTitle("Корзина");
        // Delivery is checked before initCart runs. updateDeliveryMode reads this radio when the
        // segment changes, and initCart may switch to pickup mode or hide the segment according to
        // the configured delivery mode.
        deliveryRadio.setChecked(true);

        // Theme colours are applied before initCart, so the delivery point row and labels it fills
        // in are already tinted.
        applyTheme();
        updatePickupLabel();

        // initCart calls refreshState before it creates basketAdapter. The basket request inside
        // it is asynchronous, and its callback runs after onCreateView returns, so the adapter
        // exists by the time the reply updates it.
        initCart();

        // On a swipe, the row's product is removed from the helper list that matches its type:
        // additional product, accessory, or (for every other type) the main product list. The
        // screen is then reloaded.
        ItemSwipeCallback swipeCallback = new ItemSwipeCallback(requireContext()) {
            @Override
            public void onSwiped(RecyclerView.ViewHolder holder, int direction) {
                // Both the item and its id are read from the same adapter position before anything
                // is removed, so they refer to the same row.
                CartItem item = basketAdapter.getItem(holder.getAdapterPosition());
                int id = basketAdapter.getProductId(holder.getAdapterPosition());

                if (item.getProduct().getType() == ProductType.ADDITIONAL_PRODUCT)
                    App.getHelper().removeAdditional(id);
                else if (item.getProduct().getType() == ProductType.ACCESSORY)
                    App.getHelper().removeAccessory(id);
                else
                    App.getHelper().removeProduct(id);

                // The overlay goes up first, because refreshState starts a network reload whenever
                // the cart is still non-empty. If the cart is now empty, refreshState hides the
                // overlay at once.
                showLoading();
                refreshState();
            }
        };

        // Swiping is attached only to the cart list, not to the gift product list.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(swipeCallback);
        itemTouchHelper.attachToRecyclerView(productsList);

        // Listeners are set after initCart, so the mode set up during initialisation does not
        // trigger updateDeliveryMode a second time.
        deliverySegment.setOnCheckedChangeListener(this::onDeliveryModeChanged);
        nextButton.setOnClickListener(this::onCheckoutClick);
        applyPromoButton.setOnClickListener(this::onApplyPromoClick);
        deliveryPointLayout.setOnClickListener(this::onDeliveryPointClick);

        // The pickup point list is fetched on every view creation. The result lands in LocalCache
        // and affects the next call to showPickupMode or onCheckoutClick.
        loadPickupPoints();

        // Totals are drawn from the helper's current values right away. loadBasket redraws them
        // after the server reply.
        updateTotals();

        return view;
    }
    
    /**
     * Adds one unit of the tapped product, reloads the basket, and scrolls to the top where the
     * cart rows are.
     */
    private void addProductToCart(Product p) {
        App.getHelper().addToCart(p, 1);
        refreshState();

        scrollView.smoothScrollTo(0, 0);
    }

    /**
     * The radio group and checked id are not used; updateDeliveryMode reads the delivery radio
     * directly.
     */
    private void onDeliveryModeChanged(RadioGroup group, int checkedId) {
        updateDeliveryMode();
    }

    /**
     * Opens the auth screen as a new task with the old task cleared, so the back button does not
     * return to the cart.
     */
    private void onGoToRegistration(DialogInterface dialog, int which) {
        Intent intent = new Intent(requireContext(), AuthActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Colours both dialog buttons with the accent colour. The buttons only exist once the dialog
     * is shown, which is why this runs from the show listener.
     */
    private void styleDialogButtons(AlertDialog alertDialog, DialogInterface dialogInterface) {
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(ColorPrefs.getAccentColor(requireContext()));
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(ColorPrefs.getAccentColor(requireContext()));
    }

    /**
     * Guests are stopped with a registration prompt when the settings require registration or
     * authorization. Otherwise the delivery type is passed to OrderActivity as an enum ordinal. A
     * missing zone or pickup point blocks checkout, but only when the cache has any of them to
     * choose from.
     */
    private void onCheckoutClick(View view) {
        if (PermissionPrefs.isRegistrationRequired(requireContext()) || PermissionPrefs.isAuthorizationRequired(requireContext())) {
            if (AppInfo.isGuest(requireContext())) {
                int theme;
                // The dialog theme follows the brightness of the configured background: a dark
                // background picks the dark dialog style.
                if (AppUtils.isDarkColor(ColorPrefs.getBackgroundColor(requireContext())))
                    theme = R.style.DialogDark;
                else
                    theme = R.style.DialogLight;

                AlertDialog.Builder builder = new AlertDialog.Builder(requireContext(), theme);
                // The whole message is wrapped in one colour span, from 0 to its length, so the
                // themed text colour overrides the dialog default.
                Spannable message = new SpannableString(getString(R.string.to_registration_message_order));
                message.setSpan(
                        new ForegroundColorSpan(ColorPrefs.getTextColor(requireContext())),
                        0,
                        message.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setMessage(message);
                builder
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.go_to_registration, this::onGoToRegistration);
                final AlertDialog dialog = builder.create();

                // Button styling has to wait for onShow, because getButton returns the buttons
                // only after the dialog has been created and shown.
                dialog.setOnShowListener(dialogInterface -> styleDialogButtons(dialog, dialogInterface));

                // show() can throw BadTokenException when the hosting window is gone. Returning
                // afterwards still blocks checkout for the guest.
                try {
                    dialog.show();
                } catch (WindowManager.BadTokenException e) {
                    // Ignored when the activity can no longer show dialogs.
                }

                return;
            }
        }

        // The intent carries only the delivery type. The zone, pickup point and cart are left in
        // App.getHelper() for the next screen.
        Intent intent = new Intent(getActivity(), OrderActivity.class);

        if (App.getHelper().getDeliveryType() == DeliveryType.DELIVERY) {
            intent.putExtra("delivery_type", DeliveryType.DELIVERY.ordinal());

            // With no cached zones, delivery proceeds without a zone. With one cached zone it was
            // auto-selected, so the message appears only when several zones exist and none is
            // chosen.
            if (LocalCache.getDeliveryZones().size() > 0)
                if (App.getHelper().getDeliveryZone() == null) {
                    Dialogs.showMessage(requireContext(), "Не выбран район доставки");
                    return;
                }
        } else {
            intent.putExtra("delivery_type", DeliveryType.PICKUP.ordinal());

            // The same rule applies to pickup points. Its message text comes from AddressPrefs
            // instead of a literal.
            if (LocalCache.getPickupPoints().size() > 0)
                if (App.getHelper().getPickupPoint() == null) {
                    Dialogs.showMessage(requireContext(), AddressPrefs.getPickupPointNotSelectedText(requireContext()));
                    return;
                }

            // Pickup orders clear any delivery zone left over from delivery mode before checkout.
            App.getHelper().setDeliveryZone(null);
        }

        startActivity(intent);
    }

    /**
     * Toggles on the field's enabled state. An enabled field means no promo is applied yet, so the
     * code is stored and the field locked. A disabled field means a promo is active, so the code
     * is cleared and the field unlocked. Empty input only hides the keyboard and changes nothing.
     * Both real paths reload the basket, so the server reprices with or without the code.
     */
    private void onApplyPromoClick(View view) {
        if (promoEdit.getText().toString().isEmpty()) {
            AppUtils.hideKeyboard(getActivity());
            return;
        }

        // The button text is swapped between the two literals so it always names the opposite
        // action. initCart uses the same literals when it restores a saved code.
        if (promoEdit.isEnabled()) {
            promoEdit.setEnabled(false);
            applyPromoButton.setText("Отменить");
            App.getHelper().setPromoCode(promoEdit.getText().toString());
            App.getHelper().setPromoApplied(true);
        } else {
            promoEdit.setText("");
            promoEdit.setEnabled(true);
            applyPromoButton.setText("Применить");
            App.getHelper().setPromoCode("");
            App.getHelper().setPromoApplied(false);
            
            if (App.getHelper().hasAppliedPromo())
                basketAdapter.updateLists(
                        App.getHelper().getProducts(),
                        App.getHelper().getAccessories(),
                        App.getHelper().getAdditionalProducts(),
                        App.getHelper().getSpecialProducts()
                );
        }

        // Both toggle paths end here: the overlay is shown and refreshState starts the server
        // reload that applies or drops the code.
        showLoading();
        refreshState();
    }

    private void onDeliveryPointClick(View view) {
        // For pickup with location permission, the map screen picks the point and returns it to
        // onPickupResult. Otherwise (delivery zones too) the address dialog is opened with the
        // current delivery type's ordinal.
        if (App.getHelper().getDeliveryType() == DeliveryType.PICKUP && PermissionPrefs.isLocationGranted(requireContext())) {
            Intent intent = new Intent(requireContext(), MapActivity.class);
            pickupPointLauncher.launch(intent);
        } else {
            // The dialog receives this fragment as its listener, so its choice arrives in
            // onAddressSelected, which shows the address and reloads.
            AddressPickerDialog dialog = AddressPickerDialog.newInstance(App.getHelper().getDeliveryType().ordinal());
            dialog.setListener(this);
            dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
        }
    }

    /**
     * A null item sets the bonus count, both in the adapter and as bonuses spent in the helper. A
     * real item gets its count written to the helper list that matches its product type. A count
     * of 0 also removes the row from the adapter at once instead of waiting for the reload. The
     * sheet is then dismissed and the screen refreshed.
     */
    private void applyItemCount(CartItem item, NumberPicker picker, BottomSheetDialog mBSDialog, View btnSave) {
        if (item == null) {
            basketAdapter.setBonusCount(picker.getValue());
            App.getHelper().setBonusesSpent(picker.getValue());
        } else {
            if (item.getProduct().getType() == ProductType.ACCESSORY)
                App.getHelper().setAccessoryCount(item.getProduct().getId(), picker.getValue());
            else if (item.getProduct().getType() == ProductType.ADDITIONAL_PRODUCT)
                App.getHelper().setAdditionalCount(item.getProduct().getId(), picker.getValue());
            else
                App.getHelper().setProductCount(item.getProduct().getId(), picker.getValue());

            if (picker.getValue() == 0)
                basketAdapter.removeItem(item.getProduct().getId());

            refreshState();
        }

        // Dismissing before the final refreshState closes the sheet whether the item was null or
        // not.
        mBSDialog.dismiss();
        refreshState();
    }

    /**
     * Adds the gift chosen in the sheet's adapter with a count of 1. The overlay is shown first
     * because refreshState reloads the basket, and the view is scrolled to the top so the new row
     * is visible.
     */
    private void onGiftSelected(GiftAdapter adapter, BottomSheetDialog mBSDialog, View view) {
        showLoading();
        App.getHelper().addGift(adapter.getProductId(), 1);
        refreshState();

        scrollView.scrollTo(0, 0);

        mBSDialog.dismiss();
    }

    /**
     * This drops the promo code as resetPromo does, field and label included, which reloads. The
     * sheet is closed last.
     */
    private void onResetPromoClick(BottomSheetDialog mBSDialog, View view) {
        showLoading();

        resetPromo();

        mBSDialog.dismiss();
    }

    /**
     * Called when the segment changes. The delivery radio decides the mode, and any other checked
     * state counts as pickup. A reload follows because delivery cost and totals depend on the
     * mode.
     */
    private void updateDeliveryMode() {
        if (deliveryRadio.isChecked())
            showDeliveryMode();
        else
            showPickupMode();

        refreshState();
    }

    /**
     * Clears the promo code from the field and the helper and restores the apply label, then
     * reloads. It is used by the gift sheet and after basket errors with the promo-related codes.
     * Unlike the cancel path in onApplyPromoClick, it does not refill the adapter lists itself.
     */
    private void resetPromo() {
        promoEdit.setText("");
        promoEdit.setEnabled(true);
        App.getHelper().setPromoCode("");
        App.getHelper().setPromoApplied(false);
        applyPromoButton.setText("Применить");
        refreshState();
    }

    /**
     * Reads every colour from ColorPrefs each time, so this must run after the views are bound in
     * onCreateView.
     */
    @SuppressLint("RestrictedApi")
    private void applyTheme() {
        toolbar.setTitleTextColor(ColorPrefs.getToolbarTextColor(requireContext()));
        toolbar.setBackgroundColor(ColorPrefs.getToolbarColor(requireContext()));
        rootLayout.setBackgroundColor(ColorPrefs.getBackgroundColor(requireContext()));
        titleText.setTextColor(ColorPrefs.getTextColor(requireContext()));
        subtitleText.setTextColor(ColorPrefs.getTextColor(requireContext()));
        itemsCostText.setTextColor(ColorPrefs.getTextColor(requireContext()));
        itemsCostLabel.setTextColor(ColorPrefs.getTextColor(requireContext()));
        deliveryCostText.setTextColor(ColorPrefs.getTextColor(requireContext()));
        deliveryCostLabel.setTextColor(ColorPrefs.getTextColor(requireContext()));
        totalCostLabel.setTextColor(ColorPrefs.getTextColor(requireContext()));
        totalCostText.setTextColor(ColorPrefs.getTextColor(requireContext()));
        deliverySegment.setSelectedColors(ColorPrefs.getAccentColor(requireContext()), ColorPrefs.getBackgroundColor(requireContext()));
        deliverySegment.setUnselectedColors(ColorPrefs.getBackgroundColor(requireContext()), ColorPrefs.getTextColor(requireContext()));
        applyPromoButton.setTextColor(ColorPrefs.getAccentColor(requireContext()));
        messageText.setTextColor(ColorPrefs.getSecondaryTextColor(requireContext()));
        messageText.setBackgroundColor(ColorPrefs.getMessageBackgroundColor());
        cutleryText.setTextColor(ColorPrefs.getSecondaryTextColor(requireContext()));
        deliveryPointLabel.setTextColor(ColorPrefs.getAccentColor(requireContext()));
        deliveryPointText.setTextColor(ColorPrefs.getTextColor(requireContext()));

        // mutate() gives this view its own drawable state before tinting, so other views that
        // share the background resource are not tinted too.
        deliveryPointLayout
                .getBackground()
                .mutate()
                .setTint(ColorPrefs.getAccentColor(requireContext()));

        mapImage.setColorFilter(ColorPrefs.getAccentColor(requireContext()));

        // The spinner keeps its shape, and MULTIPLY blends the accent colour into its drawable.
        progressBar
                .getIndeterminateDrawable()
                .setColorFilter(ColorPrefs.getAccentColor(requireContext()), PorterDuff.Mode.MULTIPLY);

        // The overlay colour is derived from the background colour by AppUtils, so it matches both
        // light and dark themes.
        loadingOverlay.setBackgroundColor(AppUtils.getOverlayColor(ColorPrefs.getBackgroundColor(requireContext())));

        discountText.setTextColor(ColorPrefs.getTextColor(requireContext()));
        discountTitleText.setTextColor(ColorPrefs.getTextColor(requireContext()));
    }

    /**
     * Sets up the screen once per view creation: the delivery mode from settings, the first
     * refresh, the cart adapter, a saved promo code, the texts, and the empty-cart image.
     */
    private void initCart() {
        // Mode 0 keeps the segment and starts in delivery. Mode 1 is delivery only and mode 2 is
        // pickup only, and both hide the segment. Any other value matches no case, so neither show
        // method runs and the helper's delivery type is left as it was.
        switch (PermissionPrefs.getDeliveryMode(requireContext())) {
            case 0:
                showDeliveryMode();
                break;
            case 1:
                deliverySegment.setVisibility(View.GONE);
                showDeliveryMode();
                break;
            case 2:
                deliverySegment.setVisibility(View.GONE);
                showPickupMode();
                break;
        }

        refreshState();

        // The cutlery reminder flag goes to the adapter as well as controlling the reminder text
        // below.
        basketAdapter = new BasketAdapter(
                App.getHelper().getProducts(),
                App.getHelper().getAccessories(),
                App.getHelper().getAdditionalProducts(),
                App.getHelper().getSpecialProducts(),
                this,
                PermissionPrefs.isCutleryReminderEnabled(requireContext())
        );
        // Starts the adapter with the helper's bonus count. This is the value onAddressEdit later
        // shows for the null item.
        basketAdapter.setBonusCount(App.getHelper().getBonusCount());
        productsList.setAdapter(basketAdapter);

        // A promo code kept in the helper is restored in its applied state: the field is locked
        // and the button offers cancel. This matches what onApplyPromoClick sets.
        if (App.getHelper().hasPromoCode()) {
            promoEdit.setText(App.getHelper().getPromoCode());
            promoEdit.setEnabled(false);
            applyPromoButton.setText("Отменить");
        }

        titleText.setText(AddressPrefs.getBasketTitle(requireContext()));
        subtitleText.setText(AddressPrefs.getBasketSubtitle(requireContext()));

        // An empty image URL falls back to the bundled drawable. Otherwise Glide loads the
        // configured image into the same view.
        if (PermissionPrefs.getEmptyBasketImageUrl(requireContext()).isEmpty()) {
            emptyBasketImage.setImageResource(R.drawable.emoji_basket);
        } else {
            Glide.with(requireContext())
                    .load(PermissionPrefs.getEmptyBasketImageUrl(requireContext()))
                    .into(emptyBasketImage);
        }

        if (PermissionPrefs.isCutleryReminderEnabled(requireContext()))
            cutleryText.setVisibility(View.VISIBLE);
    }

    /**
     * Switches the helper to delivery and decides whether the zone/map row is shown. With fewer
     * than two zones and no map URL, the row is hidden. With at least one zone, it shows the
     * selected zone name or a prompt, and the map icon only if a URL exists. With no zones but a
     * non-empty map URL, it shows a map label instead. The pickup point is cleared last.
     */
    private void showDeliveryMode() {
        App.getHelper().setDeliveryType(DeliveryType.DELIVERY);
        deliveryCostLayout.setVisibility(View.VISIBLE);
        // The delivery total comes from the helper's own total text, not from the items cost that
        // pickup mode uses.
        totalCostText.setText(App.getHelper().getTotalText());

        // Repeats the single-zone auto-selection, because showPickupMode clears the zone whenever
        // the user switches to pickup and back.
        if (LocalCache.getDeliveryZones().size() == 1)
            App.getHelper().setDeliveryZone(LocalCache.getDeliveryZones().get(0));

        // Example: one zone and an empty map URL hides the row, since the zone was just
        // auto-selected. One zone with a map URL falls to the next branch and shows that zone's
        // name. Zero zones with a map URL reaches the last branch.
        if (LocalCache.getDeliveryZones().size() < 2 && (PermissionPrefs.getDeliveryMapUrl(requireContext()) == null || PermissionPrefs.getDeliveryMapUrl(requireContext()).isEmpty())) {
            deliveryPointLayout.setVisibility(View.GONE);
        } else if (LocalCache.getDeliveryZones().size() > 0) {
            deliveryPointLayout.setVisibility(View.VISIBLE);
            deliveryPointLabel.setText(getString(R.string.delivery_region));

            if (App.getHelper().getDeliveryZone() == null)
                deliveryPointText.setText(getString(R.string.delivery_region_select));
            else
                deliveryPointText.setText(App.getHelper().getDeliveryZone().getName());

            if (PermissionPrefs.getDeliveryMapUrl(requireContext()) == null || PermissionPrefs.getDeliveryMapUrl(requireContext()).isEmpty()) {
                mapImage.setVisibility(View.GONE);
            } else {
                mapImage.setVisibility(View.VISIBLE);
            }
        } else if (PermissionPrefs.getDeliveryMapUrl(requireContext()) != null) {
            // A null or empty map URL here leaves the row with whatever visibility it already had.
            if (!PermissionPrefs.getDeliveryMapUrl(requireContext()).isEmpty()) {
                deliveryPointLayout.setVisibility(View.VISIBLE);
                deliveryPointLabel.setText("Открыть карту");
                mapImage.setVisibility(View.VISIBLE);
            }
        }

        // Delivery mode never keeps a pickup point, so checkout cannot send one alongside
        // delivery.
        App.getHelper().setPickupPoint(null);
    }

    private void updatePickupLabel() {
        pickupRadio.setText(AddressPrefs.getPickupText(requireContext()));
    }

    /**
     * Switches the helper to pickup, hides the delivery cost row, and shows the pickup point row
     * only when cached points exist. The row shows the selected point's address or a hint. The
     * delivery zone is cleared at the end.
     */
    private void showPickupMode() {
        App.getHelper().setDeliveryType(DeliveryType.PICKUP);
        deliveryCostLayout.setVisibility(View.GONE);
        // Pickup has no delivery cost, so the total is just the formatted items cost, not
        // getTotalText.
        totalCostText.setText(AppUtils.formatPrice(App.getHelper().getItemsCost()));

        // When the cache is empty, the row stays hidden and checkout skips the pickup point check.
        if (LocalCache.getPickupPoints().size() > 0) {
            deliveryPointLayout.setVisibility(View.VISIBLE);
            deliveryPointLabel.setText(AddressPrefs.getPickupPointLabel(requireContext()));

            if (App.getHelper().getPickupPoint() == null)
                deliveryPointText.setText(AddressPrefs.getPickupPointHint(requireContext()));
            else
                deliveryPointText.setText(App.getHelper().getPickupPoint().getAddress());

            if (PermissionPrefs.getPickupMapUrl(requireContext()) == null || PermissionPrefs.getPickupMapUrl(requireContext()).isEmpty()) {
                mapImage.setVisibility(View.GONE);
            } else {
                mapImage.setVisibility(View.VISIBLE);
            }
        } else {
            deliveryPointLayout.setVisibility(View.GONE);
        }

        App.getHelper().setDeliveryZone(null);
    }

    /**
     * Shows the gifts offered by the basket reply. The sheet cannot be cancelled, so it closes
     * only through the apply button, which adds the selected gift, or the reset link, which drops
     * the promo code.
     */
    private void showGiftDialog(List<Product> giftProducts) {
        BottomSheetDialog mBSDialog = new BottomSheetDialog(requireContext());
        mBSDialog.setCancelable(false);
        View giftSheetView = getActivity().getLayoutInflater().inflate(R.layout.dialog_gift_select, null);

        RecyclerView products = giftSheetView.findViewById(R.id.rvProducts);
        ButtonOTF btnApply = giftSheetView.findViewById(R.id.btnApply);
        TextView title = giftSheetView.findViewById(R.id.tvTitle);
        TextView tvResetPromoCode = giftSheetView.findViewById(R.id.tvResetPromoCode);

        title.setTextColor(ColorPrefs.getTextColor(requireContext()));
        tvResetPromoCode.setTextColor(ColorPrefs.getAccentColor(requireContext()));

        // The adapter tracks the selection, and onGiftSelected reads it through getProductId when
        // apply is pressed.
        GiftAdapter adapter = new GiftAdapter(giftProducts);
        products.setAdapter(adapter);

        btnApply.setOnClickListener(view -> this.onGiftSelected(adapter, mBSDialog, view));
        tvResetPromoCode.setOnClickListener(view -> onResetPromoClick(mBSDialog, view));

        mBSDialog.setContentView(giftSheetView);
        mBSDialog.show();
    }

    /**
     * Only callers that expect a reload show the overlay. hideLoading runs in refreshState's empty
     * branch and in both basket callbacks.
     */
    private void showLoading() {
        loadingOverlay.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the server's view of the cart for the helper's user id. An empty cart skips the
     * request and lets refreshState show the empty state. refreshState only calls this method when
     * the cart is non-empty, so the two do not loop. On success the reply goes into the helper,
     * and the adapters, totals, message and gift sheet are redrawn from it.
     */
    private void loadBasket() {
        if (App.getHelper().getCartCount() == 0) {
            refreshState();
            return;
        }

        if (getActivity() != null)
            ((MainActivity) getActivity()).refreshToolbar();

        App.getApiService().getBasket(App.getHelper().getUserId()).enqueue(new Callback<ProfileResponse>() {
            @Override
            public void onResponse(Call<ProfileResponse> call, Response<ProfileResponse> response) {
                // The overlay is removed as soon as any response arrives, before the body is
                // checked.
                hideLoading();

                // A successful body replaces the helper's cart. The adapter is then refilled from
                // the helper, not from the raw response.
                if (response.body() != null && response.body().isSuccess()) {
                    App.getHelper().updateBasket(response.body());

                    basketAdapter.updateLists(
                            App.getHelper().getProducts(),
                            App.getHelper().getAccessories(),
                            App.getHelper().getAdditionalProducts(),
                            App.getHelper().getSpecialProducts()
                    );

                    updateTotals();

                    // A non-empty message is shown inline, unless the reply marks it as a banner.
                    // A banner goes to MainActivity's promo message and hides the inline text. A
                    // missing or empty message hides the inline text as well.
                    if (response.body().getMessage() != null && !response.body().getMessage().isEmpty())
                        if (!response.body().isBanner()) {
                            messageText.setVisibility(View.VISIBLE);
                            messageText.setText(response.body().getMessage());
                        } else {
                            if (getActivity() instanceof MainActivity)
                                ((MainActivity) getActivity()).showPromoMessage(response.body().getMessage());

                            messageText.setVisibility(View.GONE);
                        }
                    else
                        messageText.setVisibility(View.GONE);

                    // The gift sheet opens only when the reply lists at least one gift product, so
                    // an empty list leaves it closed.
                    if (response.body().getGiftProducts() != null && !response.body().getGiftProducts().isEmpty())
                        showGiftDialog(response.body().getGiftProducts());

                    // The gift product list below the cart is refreshed from the helper after
                    // updateBasket has changed it.
                    productAdapter.updateItems(App.getHelper().getGiftProducts());
                } else if (response.body() == null) {
                    // An HTTP error or an empty body: checkResponse shows its status.
                    AppUtils.checkResponse(requireContext(), response);
                } else {
                    // An unsuccessful body shows its error text. Error code 11, or status 5 or 40,
                    // also clears the promo code through resetPromo, which starts another reload.
                    Dialogs.showMessage(requireContext(), response.body().getErrorMessage());

                    if (response.body().getErrorCode() == 11 || response.body().status == 5 || response.body().status == 40) {
                        resetPromo();
                    }
                }

                // The toolbar is refreshed after every response, successful or not, so its cart
                // indicator follows the helper.
                if (getActivity() != null)
                    ((MainActivity) getActivity()).refreshToolbar();
            }

            @Override
            public void onFailure(Call<ProfileResponse> call, Throwable t) {
                // A network failure only hides the overlay and shows the error. The helper and
                // adapters keep their previous contents.
                hideLoading();

                t.printStackTrace();
                Dialogs.showError(getActivity(), t);
            }
        });
    }
    
    /**
     * The central refresh point. An empty cart shows the empty layout and hides the overlay at
     * once. A non-empty cart shows the order view and starts loadBasket, which hides the overlay
     * when it answers. The toolbar is refreshed only when the host is a MainActivity.
     */
    private void refreshState() {
        if (App.getHelper().getCartCount() == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            hideLoading();
        } else {
            emptyLayout.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
            loadBasket();
        }

        if (getActivity() instanceof MainActivity)
            ((MainActivity) getActivity()).refreshToolbar();
    }

    /**
     * Opens a count editor for a tapped row. Gift rows and products with a fixed count return
     * without opening it. A null item is allowed and edits the bonus count instead of a product.
     */
    @Override
    public void onAddressEdit(CartItem item) {
        // item is checked for null first, because the null item has no product to ask about its
        // count.
        if (item != null)
            if (item.isGift() || item.getProduct().isCountFixed())
                return;

        BottomSheetDialog mBSDialog = new BottomSheetDialog(requireContext());

        View sheetView = getActivity().getLayoutInflater().inflate(R.layout.dialog_item_count, null);
        mBSDialog.setContentView(sheetView);
        mBSDialog.show();

        ImageView arrow = sheetView.findViewById(R.id.ivArrow);
        TextView itemName = sheetView.findViewById(R.id.tvName);
        TextView mods = sheetView.findViewById(R.id.tvMods);
        TextView price = sheetView.findViewById(R.id.tvPrice);
        ButtonOTF btnSave = sheetView.findViewById(R.id.btnSave);
        NumberPicker picker = sheetView.findViewById(R.id.numberPicker);
        ConstraintLayout layout = sheetView.findViewById(R.id.layout);

        layout.getBackground().mutate().setColorFilter(
                ColorPrefs.getCardColor(requireContext()),
                PorterDuff.Mode.SRC_ATOP);

        itemName.setTextColor(ColorPrefs.getTextColor(requireContext()));
        price.setTextColor(ColorPrefs.getTextColor(requireContext()));
        mods.setTextColor(ColorPrefs.getSecondaryTextColor(requireContext()));

        int pickerValue;

        // For the null item, the picker's maximum is three times the helper's bonus balance. For
        // example, a balance of 4 allows up to 12. Its starting value comes from the adapter's
        // bonus count, not from a cart line.
        if (item == null) {
            itemName.setText("Приборы");
            picker.setMax(App.getHelper().getBonusBalance() * 3);
            pickerValue = basketAdapter.getBonusCount();
        } else {
            itemName.setText(item.getName());
            mods.setText(item.getModifiers());
            price.setText(item.getPrice());
            pickerValue = item.getCount();
        }

        picker.setValue(pickerValue);

        arrow.setOnClickListener(view -> mBSDialog.dismiss());

        // The item, picker and sheet are captured by the lambda, so applyItemCount saves whatever
        // value the picker holds when save is pressed.
        btnSave.setOnClickListener(view -> applyItemCount(item, picker, mBSDialog, view));

        // Per-item price comes from the displayed price text, keeping only digits and dots,
        // divided by the current count. For example, "1 250.50" with a count of 2 gives 1250.50 /
        // 2 = 625.25. A null item is the cutlery row, which has no price, so it uses 0 and skips
        // the division. A line the server has not priced yet (its reply failed) uses the product's
        // price.
        float pricePerItem = item == null ? 0 : item.getPrice() == null ? item.getProduct().getPrice() : Float.parseFloat(item.getPrice().replaceAll("[^\\d.]", "")) / item.getCount();

        // This only acts for real items. If the reported value is below the product's minimum
        // count, a decrement drops it to 0 and an increment raises it to the minimum. For example,
        // with a minimum of 3, an increment reporting 1 sets 3. The price text is then recomputed
        // from the reported value.
        picker.setOnValueChangedListener(((oldValue, action) -> {
            if (item != null) {
                if (item.getProduct().getMinCount() > 1) {
                    if (action == NumberPicker.Action.DECREMENT) {
                        if (oldValue < item.getProduct().getMinCount())
                            picker.setValue(0);
                    } else if (action == NumberPicker.Action.INCREMENT) {
                        if (oldValue < item.getProduct().getMinCount())
                            picker.setValue(item.getProduct().getMinCount());
                    }
                } else {
                    if (action == NumberPicker.Action.DECREMENT) {
                        if (oldValue < item.getProduct().getMinCount())
                            picker.setValue(0);
                    } else if (action == NumberPicker.Action.INCREMENT) {
                        if (oldValue < item.getProduct().getMinCount())
                            picker.setValue(item.getProduct().getMinCount());
                    }
                }

                // Example: a per-item price of 625.25 and a value of 3 shows 1875.75, formatted by
                // AppUtils.
                price.setText(AppUtils.formatPrice(pricePerItem * oldValue));
            }
        }));
    }

    /**
     * The returned data is looked up among the cached points. The result is stored even when it is
     * null, which clears any earlier choice. Only a found point updates the row text and reloads.
     */
    private void onPickupResult(ActivityResult activityResult) {
        PickupPoint point = LocalCache.findPickupPoint(activityResult.getData());
        App.getHelper().setPickupPoint(point);

        if (point != null)
            onAddressSelected(point.getAddress());
    }

    /**
     * Fetches the pickup points with an empty request and caches them. Nothing on screen is
     * redrawn here; the new list is used the next time pickup mode is shown or checkout checks for
     * a point.
     */
    private void loadPickupPoints() {
        App.getApiService().getPickupPoints(new EmptyRequest()).enqueue(new Callback<PickupPointsResponse>() {
            @Override
            public void onResponse(Call<PickupPointsResponse> call, Response<PickupPointsResponse> response) {
                // checkResponse decides whether the body is usable. When it returns false, the
                // cache keeps its previous list.
                if (AppUtils.checkResponse(getActivity(), response)) {
                    LocalCache.setPickupPoints(response.body().getItems());

                    // A single point is selected automatically, matching the same rule in
                    // onCreateView.
                    if (LocalCache.getPickupPoints().size() == 1)
                        App.getHelper().setPickupPoint(LocalCache.getPickupPoints().get(0));
                }
            }

            @Override
            public void onFailure(Call<PickupPointsResponse> call, Throwable t) {
                t.printStackTrace();
                Dialogs.showError(getActivity(), t);
            }
        });
    }

    /**
     * Redraws the total, items cost and delivery cost from the helper. The total here always uses
     * getTotalText, even in pickup mode.
     */
    private void updateTotals() {
        totalCostText.setText(App.getHelper().getTotalText());
        itemsCostText.setText(AppUtils.formatPrice(App.getHelper().getItemsCost()));
        deliveryCostText.setText(App.getHelper().getDeliveryCostText());

        // The discount row is shown only when the helper provides discount text. Any non-null
        // text, including an empty one, makes it visible.
        if (App.getHelper().getDiscountText() != null) {
            discountLayout.setVisibility(View.VISIBLE);
            discountText.setText(App.getHelper().getDiscountText());
        } else {
            discountLayout.setVisibility(View.GONE);
        }
    }

    private void hideLoading() {
        loadingOverlay.setVisibility(View.GONE);
    }

    /**
     * Receives a chosen address from the address dialog or from onPickupResult. It puts the text
     * on the point row and reloads, because the zone or point can change the delivery cost.
     */
    @Override
    public void onAddressSelected(String address) {
        deliveryPointText.setText(address);
        refreshState();
    }
}
