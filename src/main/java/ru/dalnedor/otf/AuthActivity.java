package ru.dalnedor.otf;

/** SKELETON */
public class AuthActivity extends BaseActivity {
}
