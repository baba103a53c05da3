package ru.dalnedor.otf;

/** SKELETON */
public class AddressActivity extends BaseActivity {
}
