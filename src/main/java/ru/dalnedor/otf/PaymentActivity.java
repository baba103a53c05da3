package ru.dalnedor.otf;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Stand-in for the billing service: shows the payment page and never reports it paid (back or close: RESULT_CANCELED). */
public class PaymentActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView web = new WebView(this);
        web.setWebViewClient(new WebViewClient());
        setScreen("Оплата заказа", web);
        web.loadUrl(getIntent().getStringExtra("urlPaymentPage"));
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }
}
