package ru.dalnedor.otf.core.model.request;

import java.util.List;

import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.CartItem;

/** What the server needs to price the basket: the cart and the choices made around it. */
public class ProfileRequest {
    public String userId;
    public List<CartItem> items;
    public String promoCode;
    public int deliveryType;
    public Integer deliveryZoneId;
    public Integer pickupPointId;
    public Address address;
    public int bonuses;
}
