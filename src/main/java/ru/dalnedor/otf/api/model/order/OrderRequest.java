package ru.dalnedor.otf.api.model.order;

import java.util.List;

import ru.dalnedor.otf.core.model.CartItem;

public class OrderRequest {
    private final String name;
    private final String phone;
    private String deviceId;
    private String userId;
    private int deliveryType;
    private List<CartItem> cartItems;
    private Integer paymentType;
    private Integer bonuses;
    private String recipientName;
    private String recipientPhone;
    private String giftMessage;
    private String street;
    private String house;
    private String apartment;
    private String entrance;
    private String floor;
    private String intercom;
    private String deliveryTime;
    private Integer deliveryZoneId;
    private String pickupTime;
    private Integer pickupPointId;
    private String comment;
    private String changeFrom;
    private String promoCode;
    private Boolean withoutConfirmation;
    private List<CartItem> gifts;
    private String coupons;
    private float discount;
    private String discountCard;
    private String certificate;

    public OrderRequest(String name, String phone) {
        this.name = name;
        this.phone = phone;
    }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setDeliveryType(int deliveryType) { this.deliveryType = deliveryType; }
    public void setCartItems(List<CartItem> cartItems) { this.cartItems = cartItems; }
    public void setPaymentType(int paymentType) { this.paymentType = paymentType; }
    public void setBonuses(int bonuses) { this.bonuses = bonuses; }
    public void setRecipientName(String recipientName) { this.recipientName = recipientName; }
    public void setRecipientPhone(String recipientPhone) { this.recipientPhone = recipientPhone; }
    public void setGiftMessage(String giftMessage) { this.giftMessage = giftMessage; }
    public void setStreet(String street) { this.street = street; }
    public void setHouse(String house) { this.house = house; }
    public void setApartment(String apartment) { this.apartment = apartment; }
    public void setEntrance(String entrance) { this.entrance = entrance; }
    public void setFloor(String floor) { this.floor = floor; }
    public void setIntercom(String intercom) { this.intercom = intercom; }
    public void setDeliveryTime(String deliveryTime) { this.deliveryTime = deliveryTime; }
    public void setDeliveryZoneId(int deliveryZoneId) { this.deliveryZoneId = deliveryZoneId; }
    public void setPickupTime(String pickupTime) { this.pickupTime = pickupTime; }
    public void setPickupPointId(int pickupPointId) { this.pickupPointId = pickupPointId; }
    public void setComment(String comment) { this.comment = comment; }
    public void setChangeFrom(String changeFrom) { this.changeFrom = changeFrom; }
    public void setPromoCode(String promoCode) { this.promoCode = promoCode; }
    public void setWithoutConfirmation(boolean withoutConfirmation) { this.withoutConfirmation = withoutConfirmation; }
    public void setGifts(List<CartItem> gifts) { this.gifts = gifts; }
    public void setCoupons(String coupons) { this.coupons = coupons; }
    public void setDiscount(float discount) { this.discount = discount; }
    public void setDiscountCard(String discountCard) { this.discountCard = discountCard; }
    public void setCertificate(String certificate) { this.certificate = certificate; }
}
