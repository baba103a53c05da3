/*
 * Shows the startup screen while fourteen asynchronous loaders fetch locale, catalog, cities,
 * modifiers, user data and other settings through App.getApiService and store them in LocalCache
 * or the preference classes, then sends the user onward. Loaders report through countStepDone,
 * which raises completedSteps on the UI thread until it equals totalSteps, then marks the data
 * loaded and runs proceedToNextScreen. That method tries, in turn, the city picker, the restaurant
 * picker, the auth screen, the welcome screen and finally MainActivity, using the city and
 * restaurant lists held in fields. When city-by-location is on and no city is stored, the
 * parameters step waits for a permission answer and a location fix instead, and a city found that
 * way restarts the whole load.
 */
package ru.dalnedor.otf;

import android.Manifest;
import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.AppUtils;
import ru.dalnedor.otf.core.Dialogs;
import ru.dalnedor.otf.core.LocalCache;
import ru.dalnedor.otf.core.NotificationTracker;
import ru.dalnedor.otf.core.model.Address;
import ru.dalnedor.otf.core.model.ApiResponse;
import ru.dalnedor.otf.core.model.CityItem;
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.Product;
import ru.dalnedor.otf.core.model.PromotionItem;
import ru.dalnedor.otf.core.model.RestaurantItem;
import ru.dalnedor.otf.core.model.CatalogResponse;
import ru.dalnedor.otf.core.model.request.EmptyRequest;
import ru.dalnedor.otf.core.model.request.CoordinatesRequest;
import ru.dalnedor.otf.core.model.request.UserIdRequest;
import ru.dalnedor.otf.core.model.response.AddressesResponse;
import ru.dalnedor.otf.core.model.response.ColorSchemeResponse;
import ru.dalnedor.otf.core.model.response.CitiesResponse;
import ru.dalnedor.otf.core.model.response.LocaleResponse;
import ru.dalnedor.otf.core.model.response.ModifierGroupsResponse;
import ru.dalnedor.otf.core.model.response.ModifiersResponse;
import ru.dalnedor.otf.core.model.response.PickupPointsResponse;
import ru.dalnedor.otf.core.model.response.PromoProductsResponse;
import ru.dalnedor.otf.core.model.response.SplashResponse;
import ru.dalnedor.otf.core.model.response.UserInfoResponse;
import ru.dalnedor.otf.core.prefs.AddressPrefs;
import ru.dalnedor.otf.core.prefs.AppInfo;
import ru.dalnedor.otf.core.prefs.ColorPrefs;
import ru.dalnedor.otf.core.prefs.PermissionPrefs;
import ru.dalnedor.otf.settings.data.model.ParametersResponse;

public class SplashActivity extends AppCompatActivity
{
    /**
     * Root layout whose background startBackgroundAnimation animates; it must be bound before the
     * first animation starts in onCreate.
     */
    private ConstraintLayout rootLayout; 
	/**
	 * Starts from the value saved by an earlier run, read in bindViews, and is replaced when
	 * loadSplashScreens gets a response; loadSplashImages and the delay in openMainActivity both
	 * read it.
	 */
	private String topBannerUrl;
	
	/**
	 * Shown under the top banner only when both banner URLs pass the check in loadSplashImages.
	 */
	private String bottomBannerUrl;
	
	/**
	 * Full-screen image used instead of the banner pair when either banner URL is empty or ends
	 * with ".com".
	 */
	private ImageView splashImageView; 
	
	private ImageView topSplashView; 
	
	private ImageView bottomSplashView; 
	
	/**
	 * Set only by loadCities and null until that response is accepted; handleCitySelection treats
	 * null like a single city and asks nothing.
	 */
	private List<CityItem> cities; 
	
	/**
	 * Every restaurant of every city, flattened in loadCities; findRestaurantsForCity falls back
	 * to it when no stored city matches.
	 */
	private List<RestaurantItem> allRestaurants; 
	
	/**
	 * Background colour stored when onCreate ran; every animation starts from it, so it must be
	 * read before the first startBackgroundAnimation call.
	 */
	private int initialBackgroundColor; 
	
	/**
	 * An empty value means there is no single splash image: loadSplashImages then leaves the views
	 * unchanged, and loadImage counts its step at once.
	 */
	private String splashImageUrl; 
	
	private ProgressBar progressBar;

	/**
	 * Starts as the number of loaders started in loadAllData, currently 14, and grows when a city
	 * found by location reloads everything. Each loader counts exactly one step, and when
	 * completedSteps reaches this value the next screen opens. A loader
	 * that reports a failure shows a dialog and never counts, so the splash stays up.
	 */
	private int totalSteps = 14; 

	/**
	 * Steps reported in the current round; loadAllData resets it to zero and countStepDone raises
	 * it on the UI thread.
	 */
	private int completedSteps = 0; 

	/**
	 * Matched in onRequestPermissionsResult to pick out the answer to the location request.
	 */
	private final int locationPermissionRequestCode = 1;

	/**
	 * Fetches the locale data and saves it through AddressPrefs; the step is counted only when
	 * AppUtils.checkResponse accepts the response, and a network failure shows an error dialog and
	 * leaves the step uncounted.
	 */
	private void loadLocale()
	{
		Log.d("OTF_Splash", "Получение локализации");
		
		Call<LocaleResponse> call = App.getApiService().getLocale(new EmptyRequest());
		
		call.enqueue(new Callback<LocaleResponse>()
		{
			@Override
			public void onResponse(Call<LocaleResponse> call, Response<LocaleResponse> response)
			{
				Log.d("OTF_Splash", "Локализация получена");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{					
					AddressPrefs.saveLocale(SplashActivity.this, response.body());
					countStepDone();
				}
				
			}

			@Override
			public void onFailure(Call<LocaleResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке локализации");
			}
		});
	}
	
	/**
	 * Caches the catalog, then asks Glide on a worker thread to preload images of the first
	 * products, and only that thread counts the step.
	 */
	private void loadCatalog() {
		Log.d("OTF_Splash", "Получение каталога товаров");
		Call<ApiResponse<CatalogResponse>> call = App.getApiService().getCatalog(new EmptyRequest());
		call.enqueue(new Callback<ApiResponse<CatalogResponse>>() {

			@Override
			public void onResponse(Call<ApiResponse<CatalogResponse>> call, Response<ApiResponse<CatalogResponse>> response) {

				Log.d("OTF_Splash", "Каталог товаров получен");
				if (AppUtils.checkResponse(SplashActivity.this, response, true)) {
					LocalCache.setCatalog(response.body().getItems());

					new Thread(() -> {

						List<Product> products = LocalCache.getProducts();

						// Math.min caps the preloads at five: a catalog of 3 products gives 3
						// preloads, one of 40 gives 5, and an empty one gives none before the step
						// is counted.
						for (int i = 0; i < Math.min(products.size(), 5); i++) {
							Glide.with(SplashActivity.this).load(products.get(i).getImageUrl()).preload();
						}
						// The step counts once the preload requests are issued; the images
						// themselves are not waited for here.
						countStepDone();

					}).start();

					
				}
			}

			@Override
			public void onFailure(Call<ApiResponse<CatalogResponse>> call, Throwable t) {
				
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке каталога");
			}
		});
		
	}

	
	/**
	 * Caches the pickup points in LocalCache and counts the step once the response is accepted; a
	 * failure shows an error dialog.
	 */
	private void loadPickupPoints()
	{
		Call<PickupPointsResponse> call = App.getApiService().getPickupPoints(new EmptyRequest());
		
		call.enqueue(new Callback<PickupPointsResponse>()
		{
			@Override
			public void onResponse(Call<PickupPointsResponse> call, Response<PickupPointsResponse> response)
			{
				Log.d("OTF_Splash", "Получены точки самовывоза");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					LocalCache.setPickupPoints(response.body().getItems());	
					countStepDone();
				}
				
			}
			
			@Override
			public void onFailure(Call<PickupPointsResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке точек самовывоза");
										
			}
		});
	}
	
	/**
	 * Caches the products tied to promo codes and counts the step once the response is accepted.
	 */
	private void loadPromoProducts()
	{
		Log.d("OTF_Splash", "Получение товаров с промо-кодами");
		
		Call<PromoProductsResponse> call = App.getApiService().getPromoProducts(new EmptyRequest());
		
		call.enqueue(new Callback<PromoProductsResponse>()
		{
			@Override
			public void onResponse(Call<PromoProductsResponse> call, Response<PromoProductsResponse> response)
			{
				Log.d("OTF_Splash", "Товары с промо-кодами получены");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					LocalCache.setPromoProducts(response.body().getItems());		
					countStepDone();
				}
			}
			
			@Override
			public void onFailure(Call<PromoProductsResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке промокодов");
											
			}
		});
	}
	
	/**
	 * Returns the stored city's restaurants when that id is in cities, and otherwise the full
	 * allRestaurants list. Example: stored id 3 with cities 1, 3 and 5 gives city 3's list; a
	 * stored id of 9 or -1 gives every restaurant.
	 */
	private List<RestaurantItem> findRestaurantsForCity()
	{
		List<RestaurantItem> result = new ArrayList<>();
		
		// Определяем, какие рестораны показывать
        if (AppInfo.getCityId(this) != -1) {
			// Streams and Optional need API 24, so older devices run the same search as a plain
			// loop.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { 
				boolean isFound = false;
            for (CityItem city : cities) {
                if (city.getId() == AppInfo.getCityId(this)) {
                        result= city.getRestaurants();
						isFound=true;
                    break;
                }
            }
			// With no match, result is still the empty list and is replaced by allRestaurants
			// below.
			if (isFound) return result; 
        } else {
				 Optional<CityItem> first = cities.stream().filter(this::isCitySelected).findFirst();
				 if (first.isPresent()) return first.get().getRestaurants();
			 }
		}
		
    	result= allRestaurants;

		return result;
	}
	
	/**
	 * Filter for the stream branch; it reads the stored city id again for each city compared.
	 */
	private boolean isCitySelected(CityItem city) {
		return city.getId() == AppInfo.getCityId(this);
	}
	
	/**
	 * Caches promotions, then on a worker thread issues a Glide preload for every promotion image
	 * before counting the step; unlike the catalog, there is no limit on the number of images.
	 */
	private void loadPromotions()
	{
		Log.d("OTF_Splash", "Получение акций");
		
		Call<ApiResponse<PromotionItem>> call = App.getApiService().getPromotions(new EmptyRequest());
		
		call.enqueue(new Callback<ApiResponse<PromotionItem>>()
		{
			@Override
			public void onResponse(Call<ApiResponse<PromotionItem>> call, Response<ApiResponse<PromotionItem>> response)
			{
				Log.d("OTF_Splash", "Акции получены");
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					LocalCache.setPromotions(response.body().getItems());
					
					new Thread(() -> {
						
						for (PromotionItem promotion : LocalCache.getPromotions()) {
							Glide.with(SplashActivity.this).load(promotion.getImageUrl()).preload();
						}
						countStepDone();
					}).start();
					
				}
			}
			
			@Override
			public void onFailure(Call<ApiResponse<PromotionItem>> call, Throwable t)
			{
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке акций");
											
			}
		});
	}
	
	/**
	 * Counts its step at once when neither the profile nor the auth feature is on, or when no user
	 * id is stored; otherwise it fetches the user's addresses and saves them in AppInfo.
	 */
	private void loadUserAddresses()
	{
		if ((!PermissionPrefs.isProfileEnabled(SplashActivity.this) && !PermissionPrefs.isAuthEnabled(SplashActivity.this)) || !AppInfo.hasUserId(SplashActivity.this))
		{
			countStepDone();
			return;
		}
		
		
		String appUserId = AppInfo.getUserId(SplashActivity.this);
		
		
		// A null id from getUserId is handled like a missing user: the step counts and no request
		// is sent.
		if (appUserId == null)
		{ 
			countStepDone();
			return; 
		}
		
		Log.d("OTF_Splash", "Получение адресов пользователя");
		Call<AddressesResponse> call = App.getApiService().getAddresses(new UserIdRequest(appUserId));
		
		call.enqueue(new Callback<AddressesResponse>()
		{
			@Override
			public void onResponse(Call<AddressesResponse> call, Response<AddressesResponse> response)
			{
				Log.d("OTF_Splash", "Адреса пользователя получены");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					
					AppInfo.saveAddresses(SplashActivity.this, response.body().getItems());
					countStepDone();
				}
				
			}
			
			@Override
			public void onFailure(Call<AddressesResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке адресов");
											
			}
		});
	}
	
	/**
	 * Needs the profile feature and a stored user id; without either, or with a null id, the step
	 * counts with no request. Otherwise the profile fields in the reply are copied into AppInfo.
	 */
	private void loadUserInfo()
	{
		if (!PermissionPrefs.isProfileEnabled(SplashActivity.this) || !AppInfo.hasUserId(SplashActivity.this))
		{
			countStepDone();
			return;			
		}
		
		String appUserId = AppInfo.getUserId(SplashActivity.this);
		
		if (appUserId == null) 
		{
			countStepDone();
			return; 
		}
		
		Log.d("OTF_Splash", "Получение информации о пользователе");		
		
		Call<UserInfoResponse> call = App.getApiService().getUserInfo(new UserIdRequest(appUserId));
		
		call.enqueue(new Callback<UserInfoResponse>()
		{
			@Override
			public void onResponse(Call<UserInfoResponse> call, Response<UserInfoResponse> response)
			{
				Log.d("OTF_Splash", "Информация о пользователе получена");
				
				// A body whose error text is the client-not-found message clears the stored user
				// and still counts this step, so loading goes on instead of stopping at an error
				// dialog.
				if (response.body() != null && response.body().error.equals("Клиент не найден"))
				{
					AppInfo.clearUser(SplashActivity.this);
					// Here the count is raised directly, and when it is the last step
					// proceedToNextScreen runs without passing through markReadyAndProceed.
					completedSteps++; 
					
					if (completedSteps == totalSteps)
					{
						proceedToNextScreen();
					}
					
				}
				else
					if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					// Eight profile fields are saved one by one, and the step counts only after
					// all of them are stored.
					AppInfo.saveUserName(response.body().getName(), SplashActivity.this);
					AppInfo.saveUserSurname(response.body().getSurname(), SplashActivity.this);
					AppInfo.saveUserEmail(response.body().getEmail(), SplashActivity.this);
					AppInfo.savePhone(response.body().getPhone(), SplashActivity.this);
					AppInfo.saveBirthday(response.body().getBirthday(), SplashActivity.this);
					AppInfo.saveGender(response.body().getGender(), SplashActivity.this);
					AppInfo.saveDiscount(response.body().getDiscount(), SplashActivity.this);
					AppInfo.saveCardNumber(response.body().getCardNumber(), SplashActivity.this);
					countStepDone();
				}
				
			}
			
			@Override
			public void onFailure(Call<UserInfoResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке информации о пользователе");
											
			}
		});
	}
	
	/**
	 * Looks up the views and reads the splash and banner URLs saved by an earlier run, so
	 * loadSplashImages can show stored artwork before the new splash response arrives.
	 */
	private void bindViews() {
        rootLayout = findViewById(R.id.layout);
        progressBar = findViewById(R.id.progress_bar);
        splashImageView = findViewById(R.id.ivSplash);
        topSplashView = findViewById(R.id.ivSplashTop);
        bottomSplashView = findViewById(R.id.ivSplashBottom);

        splashImageUrl = AppInfo.getSplashImageUrl(this);
        topBannerUrl = AppInfo.getTopBannerUrl(this);
        bottomBannerUrl = AppInfo.getBottomBannerUrl(this);

        loadSplashImages();
    }
	
	/**
	 * Sets LocalCache.dataLoaded before routing, so the flag is already true when the next screen
	 * opens.
	 */
	private void markReadyAndProceed() {
        LocalCache.dataLoaded = true;
        proceedToNextScreen();
    }
	
	/**
	 * ArgbEvaluator yields each frame's colour as an Integer, which is unboxed and applied to the
	 * root layout.
	 */
	private void applyBackgroundColor(ValueAnimator animation) {
        int backgroundColor = (Integer) animation.getAnimatedValue();
        rootLayout.setBackgroundColor(backgroundColor);
    }
	
	/**
	 * Posted by openMainActivity and run after its delay.
	 */
	private void launchMainIntent(Intent intent) {
        startActivity(intent);
    }
	
	/**
	 * Posted by openMainActivityPostDelay; it starts the intent exactly as launchMainIntent does.
	 */
	private void launchMainIntentAfterDelay(Intent intent) {
        startActivity(intent);
    }
	
	/**
	 * Resetting the counter lets this run again after the city is found from coordinates. The
	 * fourteen calls here must match the starting totalSteps. Each starts an asynchronous
	 * request, so the order of these lines does not decide which step finishes first.
	 */
	private void loadAllData() {
        completedSteps = 0;
        loadColorScheme();
		loadSplashScreens();
        loadUserInfo();
        loadUserAddresses();
        loadPromotions();
        loadCatalog();
        loadParameters();
        loadConstructors();
        loadPromoProducts();
        loadModifiers();
        loadModifierGroups();
        loadCities();
        loadPickupPoints();
		loadLocale();
    }
	
	/**
	 * Fades the root background over 1300 ms from the colour captured in onCreate to the colour
	 * ColorPrefs returns at call time. It runs in onCreate and again after the parameters are
	 * saved, so the second run can end on a colour stored in between. It also shows the progress
	 * bar when PermissionPrefs enables it.
	 */
	private void startBackgroundAnimation() {
        int finalBackgroundColor = ColorPrefs.getBackgroundColor(this);

        if (PermissionPrefs.isProgressBarEnabled(this)) {
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setIndeterminate(true);
            // The MULTIPLY filter with black tints the spinner's drawable black.
            progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(SplashActivity.this, R.color.black), PorterDuff.Mode.MULTIPLY);
        }

        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from API 23, hence the version check; it is set
        // only for a light final colour so the status-bar icons are drawn dark.
        if (!AppUtils.isDarkColor(finalBackgroundColor) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        rootLayout.setBackgroundColor(initialBackgroundColor);

        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), initialBackgroundColor, finalBackgroundColor);
        colorAnimation.setDuration(1300);
        colorAnimation.addUpdateListener(animation -> applyBackgroundColor(animation));

        // Every listener method is empty, so nothing waits for the animation to end before
        // navigating.
        colorAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        colorAnimation.start();
    }
	
	/**
	 * Chooses between one full-screen splash and a top and bottom banner pair. The single image is
	 * used when either banner URL is empty or ends with ".com"; an empty splash URL then leaves
	 * the views unchanged. Example: top "a.png", bottom "" and splash "s.png" show s.png; top
	 * "a.png" and bottom "b.png" show both banners, the top one cropped and the bottom one fitted.
	 */
	private void loadSplashImages() {
        if (topBannerUrl.isEmpty() || bottomBannerUrl.isEmpty() || topBannerUrl.endsWith(".com") || bottomBannerUrl.endsWith(".com")) {
            if (splashImageUrl.isEmpty()) return;

            splashImageView.setVisibility(View.VISIBLE);
            topSplashView.setVisibility(View.GONE);
            bottomSplashView.setVisibility(View.GONE);
            if (isFinishing()) return;//проверка активити жива

            Glide.with(this).load(splashImageUrl).centerCrop().into(splashImageView);
        } else {
            splashImageView.setVisibility(View.GONE);
            topSplashView.setVisibility(View.VISIBLE);
            bottomSplashView.setVisibility(View.VISIBLE);
            if (isFinishing()) return;//проверка активити жива

            Glide.with(this).load(topBannerUrl).centerCrop().into(topSplashView);
            Glide.with(this).load(bottomBannerUrl).fitCenter().into(bottomSplashView);
        }
    }

	/**
	 * Starts the auth screen in a cleared task so the splash is not left behind it; unlike the
	 * main and welcome paths, the incoming extras are not passed on.
	 */
	private void openAuthActivity()
	{
		Intent mainIntent = new Intent(SplashActivity.this, AuthActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		SplashActivity.this.startActivity(mainIntent);
	}
	/**
	 * Hands the loaded city list to CityActivity as a Gson JSON string under "cities".
	 */
	private void openCityActivity()
	{
		 Intent mainIntent = new Intent(SplashActivity.this, CityActivity.class);
		 mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		 mainIntent.putExtra("cities", new Gson().toJson(cities));
		 SplashActivity.this.startActivity(mainIntent);
	}
	/**
	 * Passes any extras the splash was launched with on to MainActivity and starts it after a
	 * delay: 0 ms when the splash and top banner URLs are both empty or both end with ".com",
	 * otherwise 3000 ms. Example: splash "" and top "t.png" waits three seconds, because only one
	 * of the two is empty.
	 */
	private void openMainActivity()
	{
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);					  
		if (getIntent().getExtras() != null)
		{
			mainIntent.putExtras(getIntent().getExtras());
		}
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		new Handler().postDelayed(() -> launchMainIntent(mainIntent), (splashImageUrl.isEmpty() && topBannerUrl.isEmpty()) || (splashImageUrl.endsWith(".com") && topBannerUrl.endsWith(".com")) ? 0 : 3000);
	}
	/**
	 * Same intent and delay rule as openMainActivity; proceedToNextScreen picks it when start
	 * items are enabled and LocalCache holds some.
	 */
	private void openMainActivityPostDelay()
	{
		Intent mainIntent = new Intent(SplashActivity.this, MainActivity.class);					  
		if (getIntent().getExtras() != null)
		{
			mainIntent.putExtras(getIntent().getExtras());
		}
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		new Handler().postDelayed(() -> launchMainIntentAfterDelay(mainIntent), (splashImageUrl.isEmpty() && topBannerUrl.isEmpty()) || (splashImageUrl.endsWith(".com") && topBannerUrl.endsWith(".com")) ? 0 : 3000);
	}
	/**
	 * Serializes the current city's restaurants, or all restaurants, under "restaurants" for
	 * RestaurantActivity.
	 */
	private void openRestaurantActivity()
	{
		Intent mainIntent = new Intent(SplashActivity.this, RestaurantActivity.class);					  
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		mainIntent.putExtra("restaurants", new Gson().toJson(findRestaurantsForCity()));
		SplashActivity.this.startActivity(mainIntent);
	}
	/**
	 * Passes the launch extras on to the welcome screen and opens it in a cleared task, with no
	 * delay.
	 */
	private void openWelcomeActivity()
	{
		Intent mainIntent = new Intent(SplashActivity.this, WelcomeActivity.class);					  
		if (getIntent().getExtras() != null)
		{
			mainIntent.putExtras(getIntent().getExtras());
		}
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		SplashActivity.this.startActivity(mainIntent);

	}
	
	/**
	 * When address cleanup is enabled, drops stored addresses whose street is null and writes the
	 * rest back; it runs first in proceedToNextScreen, so the later screens read the filtered
	 * list.
	 */
	private void removeEmptyAddresses() {
        if (PermissionPrefs.isAddressCleanupEnabled(this)) {
            List<Address> addresses = AppInfo.getAddresses(this);
            addresses.removeIf(address -> address.getStreet() == null);
            AppInfo.saveAddresses(this, addresses);
        }
    }
	
	/**
	 * Returns true when it has opened the city picker, which makes proceedToNextScreen stop. With
	 * zero or one city nothing is asked; with more, a missing id (-1) or an id absent from the
	 * list opens the picker. Example: cities 1, 2 and 3 with stored id 2 save city 2's id and name
	 * again from the list and return false.
	 */
	private boolean handleCitySelection() {
		if (cities != null && cities.size() > 1)
		{									
			int cityId = AppInfo.getCityId(SplashActivity.this);

			if (cityId == -1)
			{	
				//города не выбран - переходим на активити выбора города							
				openCityActivity();
				return true;
			}
			else
			{
				boolean isFound = false;	
				for (CityItem city: cities)
				{  
					if (city.getId() == cityId)
					{
						isFound = true;
						//город найден - сохраняем его
						AppInfo.saveCityId(city.getId(), SplashActivity.this);
						AppInfo.saveCityName(city.getName(), SplashActivity.this);
						break;
					}
				}

				if (!isFound)
				{
					//город выбран, но не найден в списке - выбираем заново
					openCityActivity();
					return true;
				} 
			}
		} 
		return false;
	}

	/**
	 * Returns true only when it has opened the restaurant picker, and each findRestaurantsForCity
	 * call recomputes the list. More than one restaurant opens the picker unless the launch intent
	 * sets "showRestaurants" to false; exactly one restaurant is saved as the choice; none, or
	 * several with the picker off, falls through.
	 */
	private boolean handleRestaurantSelection() {
		if (findRestaurantsForCity() != null) {
			if (findRestaurantsForCity().size() > 1 && getIntent().getBooleanExtra("showRestaurants", true))
			{
				//ресторан не выбран - переходим на активити выбора ресторана							
				openRestaurantActivity();
				return true;
			} 
			else if (findRestaurantsForCity().size() == 1) {
				AppInfo.saveRestaurantId(findRestaurantsForCity().get(0).getId(), this);
			}
		}
		return false;
	}
	
    /**
     * Called from main-thread Retrofit callbacks and also from worker threads started for image
     * preloading and from Glide listeners. The hand-off below keeps the count, markReadyAndProceed
     * and all navigation on the UI thread, so no increment is lost. Only the call that makes the
     * count exactly equal to totalSteps proceeds, so any later calls do nothing.
     */
    private void countStepDone() {
		runOnUiThread(() -> {
			completedSteps++;
			if (completedSteps == totalSteps) {
				markReadyAndProceed();
			}
		});
    }
	
	/**
	 * Routes in a fixed order where the first match wins: city picker, restaurant picker, then
	 * auth when the profile or auth feature is on and the user is neither authenticated nor has an
	 * id, then welcome screens when any are stored, then MainActivity with start items, and
	 * finally plain MainActivity.
	 */
	private void proceedToNextScreen() {
        removeEmptyAddresses();

        if (handleCitySelection()) {
			return;
		}
		if (handleRestaurantSelection()) return;

		if ((PermissionPrefs.isProfileEnabled(SplashActivity.this) || PermissionPrefs.isAuthEnabled(SplashActivity.this)) && !AppInfo.isAuthenticated(SplashActivity.this) && !AppInfo.hasUserId(SplashActivity.this)) {
            openAuthActivity();
        } else if (!AddressPrefs.getWelcomeScreens(SplashActivity.this).isEmpty()) {
            openWelcomeActivity();
        } else if (PermissionPrefs.isStartItemsEnabled(SplashActivity.this) && LocalCache.getStartItems().size() > 0) {
            openMainActivityPostDelay();
        } else {
            openMainActivity();
        }
    }
	
	//получаем все города и все рестораны
	private void loadCities()
	{
		Log.d("OTF_Splash", "Получение списка городов");
		Call<CitiesResponse> call = App.getApiService().getCities(new EmptyRequest());
		
		call.enqueue(new Callback<CitiesResponse>()
		{
			@Override
			public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response)
			{
				Log.d("OTF_Splash", "Список городов получен");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					// Replaced whole on each accepted response, and allRestaurants is rebuilt from
					// an empty list, so a reload does not duplicate restaurants; cities whose
					// restaurant list is null add nothing.
					cities = response.body().getItems();
					// Сохраняем все рестораны для возможного использования
					allRestaurants = new ArrayList<>();
					for (CityItem city : cities)
					{
						if (city.getRestaurants() != null)
						{
							allRestaurants.addAll(city.getRestaurants());
						}
					}
					countStepDone();
				}
				
			}
			
			@Override
			public void onFailure(Call<CitiesResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке списка городов");
											
			}
		});
	}
	
	/**
	 * Saves the received colour scheme through ColorPrefs and counts the step once the response is
	 * accepted.
	 */
	private void loadColorScheme()
	{
		Log.d("OTF_Splash", "Получение цветовой схемы");
		Call<ColorSchemeResponse> call = App.getApiService().getColorScheme(new EmptyRequest());
		
		call.enqueue(new Callback<ColorSchemeResponse>()
		{
			@Override
			public void onResponse(Call<ColorSchemeResponse> call, Response<ColorSchemeResponse> response)
			{
				Log.d("OTF_Splash", "Цветовая схема получена");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					ColorPrefs.saveColorScheme(SplashActivity.this, response.body().getColorScheme());
					countStepDone();
				}
			}
			
			@Override
			public void onFailure(Call<ColorSchemeResponse> call, Throwable t)
			{
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке цветовой схемы");
											
			}
		});
	}
	
	/**
	 * Caches the constructor items in LocalCache and counts the step once the response is
	 * accepted.
	 */
	private void loadConstructors() {
	    Log.d("OTF_Splash", "Получение конструкторов");
	    Call<ApiResponse<ConstructorItem>> call = App.getApiService().getConstructors(new EmptyRequest());
		
	    call.enqueue(new Callback<ApiResponse<ConstructorItem>>() {

	        @Override
	        public void onResponse(Call<ApiResponse<ConstructorItem>> call, Response<ApiResponse<ConstructorItem>> response) {

	            Log.d("OTF_Splash", "Конструкторы получены");
	            if (AppUtils.checkResponse(SplashActivity.this, response, true)) { 
	                LocalCache.setConstructors(response.body().getItems());
	                countStepDone();
					
	            }
	        }

	        @Override
	        public void onFailure(Call<ApiResponse<ConstructorItem>> call, Throwable t) {

	            t.printStackTrace();
	            Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке конструкторов");
	        }
	    });
	}
	
	/**
	 * Saves the parameters through PermissionPrefs and reruns startBackgroundAnimation, which
	 * reads PermissionPrefs for the progress bar. With no stored city and city-by-location on,
	 * this step counts only at the end of the location path; otherwise it counts at once.
	 */
	private void loadParameters()
	{
		Log.d("OTF_Splash", "Получение параметров");
		Call<ParametersResponse> call = App.getApiService().getParameters(new EmptyRequest());
		
		call.enqueue(new Callback<ParametersResponse>()
		{
			@Override
			public void onResponse(Call<ParametersResponse> call, Response<ParametersResponse> response)
			{
				Log.d("OTF_Splash", "Параметры получены");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					PermissionPrefs.saveParameters(SplashActivity.this, response.body());
					
					startBackgroundAnimation();
										
					if (AppInfo.getCityId(SplashActivity.this) == -1 && PermissionPrefs.isCityByLocationEnabled(SplashActivity.this))
					{
						// A runtime request is made only from Android M on; older versions go
						// straight to requestLocationAndLoadCity, which counts the step itself if
						// the permission is missing.
						if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
						{
							// The answer comes back in onRequestPermissionsResult under
							// locationPermissionRequestCode, which either resumes the lookup or
							// counts the step.
							ActivityCompat.requestPermissions(SplashActivity.this, new String[]{ Manifest.permission.ACCESS_FINE_LOCATION }, locationPermissionRequestCode);
						} 
						else	
						{
							requestLocationAndLoadCity();	
						} 
					}
					else
					{					
						countStepDone();
					}					
				}
			}
			
			@Override
			public void onFailure(Call<ParametersResponse> call, Throwable t)
			{
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке параметров");											
			}
		});
	}
	
	/**
	 * Asks the best enabled provider with coarse accuracy and low power for a single fix, sends
	 * its latitude and longitude to the city lookup and takes the first city in the reply. A
	 * disabled city or an empty reply counts the step; an enabled city is saved and triggers a
	 * full reload. Without coarse permission the step counts at once.
	 */
	private void requestLocationAndLoadCity() {
		//если получены разрешения - спрашиваем координаты		
		if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)
		{ 
			LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
			Criteria criteria = new Criteria();

			criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			criteria.setPowerRequirement(Criteria.POWER_LOW);

			@SuppressLint("MissingPermission")//location services are checked for permission
			String provider = locationManager.getBestProvider(criteria, true);

			// No enabled provider (location services off): the step is counted as on a refusal.
			if (provider == null) {
				countStepDone();
				return;
			}

			locationManager.requestSingleUpdate(provider, new LocationListener()
			{
				@Override
				public void onLocationChanged(Location location)
				{
					// Coordinates are sent as decimal strings made by String.valueOf, such as
					// "55.75" for a latitude of 55.75.
					Call<CitiesResponse> call = App.getApiService().getCitiesByCoordinates(new CoordinatesRequest(String.valueOf(location.getLatitude()), String.valueOf(location.getLongitude())));

					call.enqueue(new Callback<CitiesResponse>()
					{
						@Override
						public void onResponse(Call<CitiesResponse> call, Response<CitiesResponse> response)
						{			
							if (AppUtils.checkResponse(SplashActivity.this, response, true))
							{
								if (response.body().getItems() != null && response.body().getItems().size() > 0) {
									// Only the first returned city is used; any others in the
									// reply are ignored.
									CityItem city= response.body().getItems().get(0);
									if (city!= null && !city.isDisabled()) {
										AppInfo.saveCityId(city.getId(), SplashActivity.this);
										AppInfo.saveCityName(city.getName(), SplashActivity.this);
										// The whole data set is reloaded for the city just saved,
										// and this step is not counted here because loadAllData
										// restarts the count at zero. The first round's steps still
										// pending count after that too, so the target grows by them.
										// On the reload the saved city id is no longer -1, so
										// loadParameters counts its step directly and does not ask
										// for location again.
										totalSteps += totalSteps - 1 - completedSteps;
										loadAllData();
										return;
									} else {
										countStepDone();
									}

								} else {
									countStepDone();
								}
							}
						}
						@Override
						public void onFailure(Call<CitiesResponse> call, Throwable t)
						{
							Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
							t.printStackTrace();
							Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке города");
						}
					});
				}
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras)
				{
				}
				@Override
				public void onProviderEnabled(String provider)
				{
				}
				@Override
				public void onProviderDisabled(String provider)
				{
				}
			}, null);
		}
		else
		{
		// Если разрешения не получены, просто продолжаем
        countStepDone();
		}
	}
	
	/**
	 * Stores the splash and banner URLs in the fields and in AppInfo and redraws them at once; the
	 * step counts only after Glide on a worker thread finishes or fails to fetch the splash image.
	 */
	private void loadSplashScreens()
	{
		Log.d("OTF_Splash", "Получение сплэшей");
		Call<SplashResponse> call = App.getApiService().getSplashes(new EmptyRequest());
		
		call.enqueue(new Callback<SplashResponse>()
		{
			@Override
			public void onResponse(Call<SplashResponse> call, Response<SplashResponse> response)
			{
				Log.d("OTF_Splash", "Сплэши получены");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					splashImageUrl = response.body().getSplashUrl();
					topBannerUrl = response.body().getTopUrl();
					bottomBannerUrl = response.body().getBottomUrl();

					AppInfo.saveSplashImageUrl(splashImageUrl, SplashActivity.this);
					AppInfo.saveTopBannerUrl(topBannerUrl, SplashActivity.this);
					AppInfo.saveBottomBannerUrl(bottomBannerUrl, SplashActivity.this);

					loadSplashImages();
					
					//загружаем splash-картинку в кеш,
					//по окончании будет вызван countStepDone()
					new Thread(() -> loadImage()).start();

				}
				
			}

			// Both listener callbacks count the step, so a failed image does not hold the splash;
			// returning false leaves Glide's normal handling of the result in place.
			private void loadImage() {
				if (!splashImageUrl.isEmpty()) {
					Glide.with(SplashActivity.this)
						.load(splashImageUrl)
						.listener(new RequestListener<Drawable>() {
								@Override
								public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource)
								{
									countStepDone();
									return false;
								}

								@Override
								public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource)
								{
									countStepDone();
									return false;
								}
							}).preload();
				} else {
					// No splash image: nothing to wait for.
					countStepDone();
				}
			}
			
			@Override
			public void onFailure(Call<SplashResponse> call, Throwable t)
			{
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке изображений");
											
			}
		});
	}
	
	/**
	 * Caches the modifier groups in LocalCache and counts the step once the response is accepted;
	 * a failure shows an error dialog.
	 */
	public void loadModifierGroups()
	{
		Log.d("OTF_Splash", "Получение групп модификаторов");
		Call<ModifierGroupsResponse> call = App.getApiService().getModifierGroups(new EmptyRequest());
		
		call.enqueue(new Callback<ModifierGroupsResponse>()
		{
			@Override
			public void onResponse(Call<ModifierGroupsResponse> call, Response<ModifierGroupsResponse> response)
			{
				Log.d("OTF_Splash", "Группы модификаторов получены");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					LocalCache.setModifierGroups(response.body().getItems());
					countStepDone();
				}
				
			}
			
			@Override
			public void onFailure(Call<ModifierGroupsResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке групп модификаторов");
											
			}
		});
	}
	
	/**
	 * Caches the modifiers in LocalCache and counts the step once the response is accepted; a
	 * failure shows an error dialog.
	 */
	public void loadModifiers()
	{
		Log.d("OTF_Splash", "Получение модификаторов");
		Call<ModifiersResponse> call = App.getApiService().getModifiers(new EmptyRequest());
		
		call.enqueue(new Callback<ModifiersResponse>()
		{
			@Override
			public void onResponse(Call<ModifiersResponse> call, Response<ModifiersResponse> response)
			{
				Log.d("OTF_Splash", "Модификаторы получены");
				
				if (AppUtils.checkResponse(SplashActivity.this, response, true))
				{
					LocalCache.setModifiers(response.body().getItems());
					countStepDone();
				}
				
			}
			
			@Override
			public void onFailure(Call<ModifiersResponse> call, Throwable t)
			{
				Log.e("OTF_Splash", "Ошибка при выполнении запроса " + call.request().url() + ": " + t.getMessage());
				t.printStackTrace();
				Dialogs.showError(SplashActivity.this, t, "Ошибка при загрузке модификаторов");
											
			}
		});
	}

	/**
	 * Order matters: bindViews must run before the animation uses rootLayout and the progress bar,
	 * and initialBackgroundColor must be set before startBackgroundAnimation uses it as the start
	 * colour. FLAG_LAYOUT_NO_LIMITS lets the window extend under the system bars.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		bindViews();	

		// A launch flagged as coming from a notification is reported to NotificationTracker before
		// loading starts.
		if (getIntent().getBooleanExtra("opened_from_notification", false)) {
			NotificationTracker.onNotificationOpened();
		}

        initialBackgroundColor = ColorPrefs.getBackgroundColor(this);

        startBackgroundAnimation();
        loadAllData();

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

	/**
	 * Handles only locationPermissionRequestCode; both outcomes end the parameters step, directly
	 * on a refusal or through requestLocationAndLoadCity on a grant.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == locationPermissionRequestCode) {
			// Если запрос отменен, массивы результатов пустые.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// разрешение получено - запрашиваем координаты
				requestLocationAndLoadCity();
			} else {
				// разрешение не получено, просто продолжаем
				countStepDone();
			}
		}
	}
}
