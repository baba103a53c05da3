package ru.dalnedor.otf;

/** SKELETON */
public class MainActivity extends BaseActivity {
    public void refreshToolbar() {
    }

    public void showPromoMessage(String message) {
    }
}
