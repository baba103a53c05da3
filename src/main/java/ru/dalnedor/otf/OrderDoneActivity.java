package ru.dalnedor.otf;

/** SKELETON */
public class OrderDoneActivity extends BaseActivity {
}
