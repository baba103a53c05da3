/*
 * A delivery zone with an id, a name and the cost of delivering there, kept as a float.
 */
package ru.dalnedor.otf.core.model;

public class DeliveryZone {
    private int id;
    private String name;
    private float deliveryCost;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public float getDeliveryCost() {
        return deliveryCost;
    }
}
