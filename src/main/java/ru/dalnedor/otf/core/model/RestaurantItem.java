/*
 * A restaurant of a city, with an id, a display name and a street address as text.
 */
package ru.dalnedor.otf.core.model;

public class RestaurantItem {
    private int id;
    private String name;
    private String address;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
