/*
 * Keeps the lists loaded at startup in static fields, so every screen reads the same data. Each
 * setter swaps in the given list, turning null into an empty list, so the getters and getProducts
 * never hand out or iterate a null field. The getters return the stored list itself, so a change
 * one caller makes to it is seen by every later reader.
 */
package ru.dalnedor.otf.core;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.CatalogResponse;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.DeliveryZone;
import ru.dalnedor.otf.core.model.PickupPoint;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.model.PromotionItem;
import ru.dalnedor.otf.core.model.response.ModifierGroupsResponse;
import ru.dalnedor.otf.core.model.response.ModifiersResponse;

/** What the splash loaded, kept in memory for the other screens. */
public final class LocalCache {
    /**
     * Public flag that nothing in this class reads or sets.
     */
    public static boolean dataLoaded;

    private static List<CatalogResponse> catalog = new ArrayList<>();
    private static List<PromotionItem> promotions = new ArrayList<>();
    private static List<PickupPoint> pickupPoints = new ArrayList<>();
    private static List<Product> promoProducts = new ArrayList<>();
    private static List<ConstructorItem> constructors = new ArrayList<>();
    private static List<ModifiersResponse.Modifier> modifiers = new ArrayList<>();
    private static List<ModifierGroupsResponse.ModifierGroup> modifierGroups = new ArrayList<>();
    private static List<DeliveryZone> deliveryZones = new ArrayList<>();
    private static List<Product> startItems = new ArrayList<>();

    /**
     * Null becomes a fresh empty list so the fields stay non-null. A non-null argument is stored
     * as given, not copied.
     */
    private static <T> List<T> orEmpty(List<T> list) {
        return list == null ? new ArrayList<>() : list;
    }

    public static void setCatalog(List<CatalogResponse> value) { catalog = orEmpty(value); }
    public static void setPromotions(List<PromotionItem> value) { promotions = orEmpty(value); }
    public static List<PromotionItem> getPromotions() { return promotions; }
    public static void setPickupPoints(List<PickupPoint> value) { pickupPoints = orEmpty(value); }
    public static List<PickupPoint> getPickupPoints() { return pickupPoints; }
    public static void setPromoProducts(List<Product> value) { promoProducts = orEmpty(value); }
    public static List<Product> getPromoProducts() { return promoProducts; }
    public static void setConstructors(List<ConstructorItem> value) { constructors = orEmpty(value); }
    public static void setModifiers(List<ModifiersResponse.Modifier> value) { modifiers = orEmpty(value); }
    public static void setModifierGroups(List<ModifierGroupsResponse.ModifierGroup> value) { modifierGroups = orEmpty(value); }
    public static void setDeliveryZones(List<DeliveryZone> value) { deliveryZones = orEmpty(value); }
    public static List<DeliveryZone> getDeliveryZones() { return deliveryZones; }
    public static void setStartItems(List<Product> value) { startItems = orEmpty(value); }
    public static List<Product> getStartItems() { return startItems; }

    /** Every product of every catalog category, in catalog order. */
    public static List<Product> getProducts() {
        // Builds a new list on each call by appending each category's products in catalog order.
        // For example, categories with 3 and 2 products give 5 products. An empty catalog gives an
        // empty list.
        List<Product> products = new ArrayList<>();
        for (CatalogResponse category : catalog)
            products.addAll(category.getProducts());
        return products;
    }

    /** The cached pickup point whose id the map screen returned under "pickup_point_id", or null. */
    public static PickupPoint findPickupPoint(Intent data) {
        if (data == null)
            return null;
        // A missing extra reads as -1, so the search finds nothing unless a cached point has id
        // -1. The linear search returns the first point with a matching id.
        int id = data.getIntExtra("pickup_point_id", -1);
        for (PickupPoint point : pickupPoints)
            if (point.getId() == id)
                return point;
        return null;
    }
}
