package ru.dalnedor.otf;

/** SKELETON */
public class CityActivity extends BaseActivity {
}
