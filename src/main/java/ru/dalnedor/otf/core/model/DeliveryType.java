/*
 * The two ways an order reaches the customer: delivered or picked up.
 */
package ru.dalnedor.otf.core.model;

public enum DeliveryType {
    DELIVERY,
    PICKUP
}
