/*
 * The kinds of product, from an ordinary product up to a gift.
 */
package ru.dalnedor.otf.core.model;

public enum ProductType {
    PRODUCT,
    ACCESSORY,
    ADDITIONAL_PRODUCT,
    SPECIAL_PRODUCT,
    GIFT
}
