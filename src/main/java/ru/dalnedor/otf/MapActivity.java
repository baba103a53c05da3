package ru.dalnedor.otf;

/** SKELETON */
public class MapActivity extends BaseActivity {
}
