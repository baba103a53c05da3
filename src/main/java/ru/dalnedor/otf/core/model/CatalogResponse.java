/*
 * One catalog category with an id, a name and its products; the product list starts empty rather
 * than null.
 */
package ru.dalnedor.otf.core.model;

import java.util.ArrayList;
import java.util.List;

/** A catalog category with its products. */
public class CatalogResponse {
    private int id;
    private String name;
    private List<Product> products = new ArrayList<>();

    public String getName() {
        return name;
    }

    public List<Product> getProducts() {
        return products;
    }
}
