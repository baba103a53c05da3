/*
 * Reply to a created order. Besides the shared success and error fields, it gives the order id and
 * a payment URL, and its delivery type can be set.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;

/** The reply to a created order. */
public class AppSettings extends ApiResponse<Object> {
    private String orderId;
    private String paymentUrl;
    private int deliveryType;

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentUrl() {
        return paymentUrl;
    }

    public void setDeliveryType(int deliveryType) {
        this.deliveryType = deliveryType;
    }
}
