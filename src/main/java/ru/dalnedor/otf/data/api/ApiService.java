/*
 * Declares the order server's endpoints for Retrofit, each bound to a relative path that is
 * resolved against the Retrofit base URL. Calls that need no parameters send an EmptyRequest, and
 * calls for one user send a UserIdRequest. Replies such as CitiesResponse extend ApiResponse, so
 * they share its success, error and item fields, with the item type set per call. getBasket has a
 * default overload that builds the body from the app helper.
 */
package ru.dalnedor.otf.data.api;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;
import ru.dalnedor.otf.api.model.order.OrderRequest;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.CatalogResponse;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.PromotionItem;
import ru.dalnedor.otf.core.model.request.AddressUploadRequest;
import ru.dalnedor.otf.core.model.request.CoordinatesRequest;
import ru.dalnedor.otf.core.model.request.EmptyRequest;
import ru.dalnedor.otf.core.model.request.ProfileRequest;
import ru.dalnedor.otf.core.model.request.UserIdRequest;
import ru.dalnedor.otf.core.model.response.AddressUploadResponse;
import ru.dalnedor.otf.core.model.response.AddressesResponse;
import ru.dalnedor.otf.core.model.response.AppSettings;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.model.response.ColorSchemeResponse;
import ru.dalnedor.otf.core.model.response.LocaleResponse;
import ru.dalnedor.otf.core.model.response.ModifierGroupsResponse;
import ru.dalnedor.otf.core.model.response.ModifiersResponse;
import ru.dalnedor.otf.core.model.response.PickupPointsResponse;
import ru.dalnedor.otf.core.model.response.ProfileResponse;
import ru.dalnedor.otf.core.model.response.PromoProductsResponse;
import ru.dalnedor.otf.core.model.response.SplashResponse;
import ru.dalnedor.otf.core.model.response.UserInfoResponse;
import ru.dalnedor.otf.settings.data.model.ParametersResponse;

/** The order server's calls; every one is a POST with a JSON body. */
public interface ApiService {
    @POST("locale")
    Call<LocaleResponse> getLocale(@Body EmptyRequest request);

    /**
     * The items of this reply are catalog categories, each with its products.
     */
    @POST("catalog")
    Call<ApiResponse<CatalogResponse>> getCatalog(@Body EmptyRequest request);

    @POST("pickup-points")
    Call<PickupPointsResponse> getPickupPoints(@Body EmptyRequest request);

    @POST("promo-products")
    Call<PromoProductsResponse> getPromoProducts(@Body EmptyRequest request);

    @POST("promotions")
    Call<ApiResponse<PromotionItem>> getPromotions(@Body EmptyRequest request);

    /**
     * This call sends the user id in the body and gets the addresses back as the item list.
     */
    @POST("addresses")
    Call<AddressesResponse> getAddresses(@Body UserIdRequest request);

    @POST("addresses/upload")
    Call<AddressUploadResponse> uploadAddresses(@Body AddressUploadRequest request);

    @POST("user-info")
    Call<UserInfoResponse> getUserInfo(@Body UserIdRequest request);

    @POST("cities")
    Call<CitiesResponse> getCities(@Body EmptyRequest request);

    /**
     * Has the same reply type as getCities, but the body carries coordinates instead of being
     * empty.
     */
    @POST("cities/by-coordinates")
    Call<CitiesResponse> getCitiesByCoordinates(@Body CoordinatesRequest request);

    @POST("color-scheme")
    Call<ColorSchemeResponse> getColorScheme(@Body EmptyRequest request);

    @POST("constructors")
    Call<ApiResponse<ConstructorItem>> getConstructors(@Body EmptyRequest request);

    @POST("parameters")
    Call<ParametersResponse> getParameters(@Body EmptyRequest request);

    @POST("splashes")
    Call<SplashResponse> getSplashes(@Body EmptyRequest request);

    @POST("modifier-groups")
    Call<ModifierGroupsResponse> getModifierGroups(@Body EmptyRequest request);

    @POST("modifiers")
    Call<ModifiersResponse> getModifiers(@Body EmptyRequest request);

    /**
     * getProfile and getBasket both return the priced basket. getBasket also sends the user id as
     * a query parameter, which Retrofit leaves out when it is null.
     */
    @POST("profile")
    Call<ProfileResponse> getProfile(@Body ProfileRequest request);

    @POST("basket")
    Call<ProfileResponse> getBasket(@Query("userId") String userId, @Body ProfileRequest request);

    /** The basket of the current cart: the helper's request goes with the user id. */
    default Call<ProfileResponse> getBasket(String userId) {
        // Retrofit runs this default method as plain Java. The request is built from
        // App.getHelper() at call time, so it reflects the cart as it is then.
        return getBasket(userId, App.getHelper().getProfileRequest());
    }

    /**
     * The reply carries the new order's id and a payment URL.
     */
    @POST("orders")
    Call<AppSettings> createOrder(@Body OrderRequest request);
}
