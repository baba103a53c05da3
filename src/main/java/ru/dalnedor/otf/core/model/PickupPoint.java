/*
 * A place to collect an order, known by its id and address text.
 */
package ru.dalnedor.otf.core.model;

public class PickupPoint {
    private int id;
    private String address;

    public int getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }
}
