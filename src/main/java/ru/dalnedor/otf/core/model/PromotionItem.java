/*
 * A promotion entry with a name and an image URL, and an id kept alongside.
 */
package ru.dalnedor.otf.core.model;

public class PromotionItem {
    private int id;
    private String name;
    private String imageUrl;

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
