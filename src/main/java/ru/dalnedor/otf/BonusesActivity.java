package ru.dalnedor.otf;

/** SKELETON */
public class BonusesActivity extends BaseActivity {
}
