package ru.dalnedor.otf.core;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.CartItem;
import ru.dalnedor.otf.core.model.DeliveryType;
import ru.dalnedor.otf.core.model.DeliveryZone;
import ru.dalnedor.otf.core.model.PickupPoint;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.model.ProductType;
import ru.dalnedor.otf.core.model.request.ProfileRequest;
import ru.dalnedor.otf.core.model.response.ProfileResponse;
import ru.dalnedor.otf.core.prefs.AppInfo;

/**
 * The cart and the choices around it (promo code, delivery or pickup, zone, point, address,
 * bonuses), and the totals from the server's last pricing of it.
 */
public class AppHelper {
    private final Context context;
    private List<CartItem> cart = new ArrayList<>();
    private List<Product> lastGiftProducts = new ArrayList<>();
    private String promoCode = "";
    private boolean promoApplied;
    private DeliveryType deliveryType = DeliveryType.DELIVERY;
    private DeliveryZone deliveryZone;
    private PickupPoint pickupPoint;
    private Address selectedAddress;
    private int bonusesSpent;
    private ProfileResponse profile = new ProfileResponse();

    public AppHelper(Context context) {
        this.context = context;
    }

    // ---- the cart, by product type

    private static boolean isOfType(CartItem item, ProductType type) {
        ProductType itemType = item.getProduct().getType();
        if (type == ProductType.PRODUCT)
            return itemType != ProductType.ACCESSORY && itemType != ProductType.ADDITIONAL_PRODUCT && itemType != ProductType.SPECIAL_PRODUCT;
        return itemType == type;
    }

    private List<CartItem> linesOf(ProductType type) {
        List<CartItem> lines = new ArrayList<>();
        for (CartItem item : cart)
            if (isOfType(item, type))
                lines.add(item);
        return lines;
    }

    /** Products and gifts; accessories, additional and special products have lists of their own. */
    public List<CartItem> getProducts() { return linesOf(ProductType.PRODUCT); }
    public List<CartItem> getAccessories() { return linesOf(ProductType.ACCESSORY); }
    public List<CartItem> getAdditionalProducts() { return linesOf(ProductType.ADDITIONAL_PRODUCT); }
    public List<CartItem> getSpecialProducts() { return linesOf(ProductType.SPECIAL_PRODUCT); }

    public List<CartItem> getCartItems() { return cart; }

    public List<CartItem> getGifts() {
        List<CartItem> gifts = new ArrayList<>();
        for (CartItem item : cart)
            if (item.isGift())
                gifts.add(item);
        return gifts;
    }

    public int getCartCount() {
        int count = 0;
        for (CartItem item : cart)
            count += item.getCount();
        return count;
    }

    public void addToCart(Product product, int count) {
        for (CartItem item : cart)
            if (!item.isGift() && item.getProduct().getId() == product.getId()) {
                item.setCount(item.getCount() + count);
                return;
            }
        cart.add(new CartItem(product, count, false));
    }

    /** Adds one of the gifts that the last reply offered. */
    public void addGift(int productId, int count) {
        for (Product product : lastGiftProducts)
            if (product.getId() == productId)
                cart.add(new CartItem(product, count, true));
    }

    private void setCount(ProductType type, int productId, int count) {
        for (CartItem item : new ArrayList<>(cart))
            if (!item.isGift() && isOfType(item, type) && item.getProduct().getId() == productId) {
                if (count == 0)
                    cart.remove(item);
                else
                    item.setCount(count);
            }
    }

    /** Special products too: the basket counts and removes them as products. */
    public void setProductCount(int productId, int count) { setCount(ProductType.PRODUCT, productId, count); setCount(ProductType.SPECIAL_PRODUCT, productId, count); }
    public void setAccessoryCount(int productId, int count) { setCount(ProductType.ACCESSORY, productId, count); }
    public void setAdditionalCount(int productId, int count) { setCount(ProductType.ADDITIONAL_PRODUCT, productId, count); }

    private void remove(ProductType type, int productId) {
        for (CartItem item : new ArrayList<>(cart))
            if (isOfType(item, type) && item.getProduct().getId() == productId) {
                cart.remove(item);
                return;
            }
    }

    public void removeProduct(int productId) { remove(ProductType.PRODUCT, productId); remove(ProductType.SPECIAL_PRODUCT, productId); }
    public void removeAccessory(int productId) { remove(ProductType.ACCESSORY, productId); }
    public void removeAdditional(int productId) { remove(ProductType.ADDITIONAL_PRODUCT, productId); }

    /** The products offered beside the basket, in the additional-products row. */
    public List<Product> getGiftProducts() { return LocalCache.getPromoProducts(); }

    // ---- promo code

    public String getPromoCode() { return promoCode; }
    public boolean hasPromoCode() { return !promoCode.isEmpty(); }

    /** An empty code also drops the gifts that a code brought. */
    public void setPromoCode(String code) {
        promoCode = code;
        if (code.isEmpty())
            cart.removeIf(CartItem::isGift);
    }

    public void setPromoApplied(boolean applied) { promoApplied = applied; }

    /** Whether the last reply still shows what a code gave: a discount or gifts. */
    public boolean hasAppliedPromo() { return promoApplied || profile.discount > 0 || !getGifts().isEmpty(); }

    // ---- delivery

    public DeliveryType getDeliveryType() { return deliveryType; }
    public void setDeliveryType(DeliveryType type) { deliveryType = type; }
    public DeliveryZone getDeliveryZone() { return deliveryZone; }
    public void setDeliveryZone(DeliveryZone zone) { deliveryZone = zone; }
    public PickupPoint getPickupPoint() { return pickupPoint; }
    public void setPickupPoint(PickupPoint point) { pickupPoint = point; }
    public void setSelectedAddress(Address address) { selectedAddress = address; }

    // ---- bonuses

    public int getBonusBalance() { return profile.bonusBalance; }
    public int getBonusCount() { return bonusesSpent; }
    public void setBonusesSpent(int bonuses) { bonusesSpent = bonuses; }

    // ---- the server's pricing

    /** Takes the totals of a reply. */
    public void setProfile(ProfileResponse response) {
        profile = response;
        AppInfo.saveBonusBalance(response.bonusBalance, context);
    }

    /** Takes the totals and the priced lines of a basket reply, and the gifts it offers. */
    public void updateBasket(ProfileResponse response) {
        setProfile(response);
        cart = new ArrayList<>(response.getItems());
        if (response.getGiftProducts() != null)
            lastGiftProducts = response.getGiftProducts();
    }

    public ProfileRequest getProfileRequest() {
        ProfileRequest request = new ProfileRequest();
        request.userId = getUserId();
        request.items = cart;
        request.promoCode = promoCode;
        request.deliveryType = deliveryType.ordinal();
        request.deliveryZoneId = deliveryZone == null ? null : deliveryZone.getId();
        request.pickupPointId = pickupPoint == null ? null : pickupPoint.getId();
        request.address = selectedAddress;
        request.bonuses = bonusesSpent;
        return request;
    }

    public String getUserId() { return AppInfo.getUserId(context); }

    public float getItemsCost() { return profile.itemsCost; }
    public float getDiscount() { return profile.discount; }
    public float getTotal() { return profile.total; }
    public float getTotalWithDelivery() { return profile.total + profile.deliveryCost; }
    public String getTotalText() { return getTotalWithDeliveryText(); }
    public String getTotalWithDeliveryText() { return AppUtils.formatPrice(getTotalWithDelivery()); }
    public String getDeliveryCostText() { return profile.deliveryCost == 0 ? "Бесплатно" : AppUtils.formatPrice(profile.deliveryCost); }
    public String getDiscountText() { return profile.discount > 0 ? "-" + AppUtils.formatPrice(profile.discount) : null; }
    public String getCoupons() { return profile.coupons; }
    public String getCertificate() { return profile.certificate; }
    public String getDiscountCard() { return AppInfo.getCardNumber(context); }
}
