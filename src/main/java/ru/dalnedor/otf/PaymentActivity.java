package ru.dalnedor.otf;

/** SKELETON */
public class PaymentActivity extends BaseActivity {
}
