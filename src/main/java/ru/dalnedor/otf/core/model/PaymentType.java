package ru.dalnedor.otf.core.model;

/** Payment methods; a method bound to a delivery type is offered only in that mode. */
public enum PaymentType {
    CASH(null, "Наличными"),
    CARD_TO_COURIER(DeliveryType.DELIVERY, "Картой курьеру"),
    CARD_ON_PICKUP(DeliveryType.PICKUP, "Картой при получении"),
    ONLINE_SBERBANK(null, "Онлайн (Сбербанк)"),
    ONLINE_YANDEX(null, "Онлайн (ЮKassa)");

    private final DeliveryType deliveryType;
    private final String title;

    PaymentType(DeliveryType deliveryType, String title) {
        this.deliveryType = deliveryType;
        this.title = title;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public String getTitle() {
        return title;
    }
}
