/*
 * A city with an id, a name, a disabled flag and its restaurants; restaurants has no initializer,
 * so it stays null unless filled.
 */
package ru.dalnedor.otf.core.model;

import java.util.List;

public class CityItem {
    private int id;
    private String name;
    private boolean disabled;
    private List<RestaurantItem> restaurants;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public List<RestaurantItem> getRestaurants() {
        return restaurants;
    }
}
