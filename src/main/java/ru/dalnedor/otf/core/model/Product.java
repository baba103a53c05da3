/*
 * A catalog product with its price, image and kind. The fields have no setters. type starts as
 * PRODUCT and minCount as 1, so an object whose fields are never filled keeps those defaults
 * rather than null and 0.
 */
package ru.dalnedor.otf.core.model;

public class Product {
    private int id;
    private String name;
    private String description;
    private float price;
    private String imageUrl;
    private ProductType type = ProductType.PRODUCT;
    private boolean countFixed;
    private int minCount = 1;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public float getPrice() {
        return price;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ProductType getType() {
        return type;
    }

    public boolean isCountFixed() {
        return countFixed;
    }

    public int getMinCount() {
        return minCount;
    }
}
