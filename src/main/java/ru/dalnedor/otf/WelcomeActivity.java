package ru.dalnedor.otf;

/** SKELETON */
public class WelcomeActivity extends BaseActivity {
}
