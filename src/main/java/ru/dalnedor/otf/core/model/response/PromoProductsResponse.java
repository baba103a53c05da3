/*
 * Reply whose item list holds the products offered as promotions.
 */
package ru.dalnedor.otf.core.model.response;

import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.Product;

public class PromoProductsResponse extends ApiResponse<Product> {
}
