package ru.dalnedor.otf.core.model;

/** A basket line: the product, its count and, once the server has priced it, the texts it shows. */
public class CartItem {
    private Product product;
    private int count;
    private boolean gift;
    private String name;
    private String modifiers;
    private String price;

    public CartItem(Product product, int count, boolean gift) {
        this.product = product;
        this.count = count;
        this.gift = gift;
    }

    public Product getProduct() {
        return product;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isGift() {
        return gift;
    }

    public String getName() {
        return name != null ? name : product.getName();
    }

    public String getModifiers() {
        return modifiers;
    }

    public String getPrice() {
        return price;
    }
}
