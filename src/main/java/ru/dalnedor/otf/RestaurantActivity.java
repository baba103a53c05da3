package ru.dalnedor.otf;

/** SKELETON */
public class RestaurantActivity extends BaseActivity {
}
