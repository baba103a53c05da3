package ru.dalnedor.otf.core.model.response;

import java.util.List;

import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.CartItem;
import ru.dalnedor.otf.core.model.Product;

/** The server's pricing of the basket: its lines, totals, discount, bonus balance and gifts. */
public class ProfileResponse extends ApiResponse<CartItem> {
    public float itemsCost;
    public float deliveryCost;
    public float discount;
    public float total;
    public int bonusBalance;
    public String coupons;
    public String certificate;
    private boolean banner;
    private List<Product> giftProducts;

    public boolean isBanner() {
        return banner;
    }

    public List<Product> getGiftProducts() {
        return giftProducts;
    }
}
