package ru.dalnedor.otf.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import c.p.b_2;

import com.google.firebase.g_2;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import e.b.b.a0.a_2;
import e.b.b.a0.c_2;
import e.b.b.v;

import h.a0;
import h.c0;
import h.w;

import j$.util.DesugarTimeZone;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.hash.Initializer;
import ru.dalnedor.otf.hash.Md5Kt;
import ru.dalnedor.otf.core.model.settings.AppSettings;
import ru.dalnedor.otf.core.info.AppInfo;
import ru.dalnedor.otf.data.api.ApiService;

public class App extends b_2 {
    public static AppSettings sharedSettings = null;

    private static App instance;
    private static AppHelper helper;
    private static ApiService apiService;

    public static ApiService getApiService() {
        return apiService;
    }

    public static String getAppId() {
        final String r = AppInfo.getApplicationId(getInstance());
        return r.isEmpty() ? getInstance().getPackageName() : r;
    }
    public static AppHelper getHelper() {
        if (helper == null) {
            helper = new AppHelper(getInstance());
        }
        return helper;
    }
    public static App getInstance() {
        return instance;
    }

    public static a0.a_2 buildHttpClient(final Application context) {
        //noinspection UnnecessaryLocalVariable
        final Application application = context;

        final h.j0.a_2 loggingInterceptor = new h.j0.a_2();
        loggingInterceptor.e(h.j0.a_2.a_3.BODY);

        final a0.a_2 builder = new a0.a_2();
        builder.a(loggingInterceptor);
        builder.H(60, TimeUnit.SECONDS);
        builder.c(60, TimeUnit.SECONDS);
        builder.a(chain -> {
            c0 original = chain.e();

            final w headers = original.j().k().c();

            final Date date = new Date();
            final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss a z", Locale.US);
            formatter.setTimeZone(DesugarTimeZone.getTimeZone("GMT"));

            final String dateString = formatter.format(date);
            final String nowSeconds = String.valueOf(date.getTime() / 1000);
            // Request signature: MD5 of the salt, the app id and the Unix time
            final String toHashString = "SIGN_SALT_PLACEHOLDER" + getAppId() + nowSeconds;
            final String hash = Md5Kt.md5Hex(toHashString);

            final c0.a_2 requestBuilder = original.h();
            requestBuilder
                    .c("Date", dateString)
                    .c("Content-Type", "application/json")
                    .c("Accept", "application/json")
                    .c("User-Agent", URLEncoder.encode(buildUserAgent(application), "utf-8"))
                    .c("Key", hash)
                    .h(headers);

            return chain.a(requestBuilder.b());
        });
        return builder;
    }

    private static String buildUserAgent(final Context context) {
        return context.getString(R.string.app_name) + "/2.12.3(3) (" + Build.MANUFACTURER + "; Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + "))";
    }

    //Метрика
    private void initYandexMetrica() {
        //Если не указан идентификатор метрики, пропускаем инициализаци
        if (getResources().getString(R.string.app_metrica_key).isEmpty()) {
            return;
        }

        Log.d("otf_", "Инициализируем метрику яндекса");

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.app_metrica_key))
                .withCrashReporting(true)
                .withNativeCrashReporting(true)
                .build();

        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }

    //Старт приложения
    @Override
    public final void onCreate() {
        super.onCreate();

        Initializer.init(this);
        instance = this;

        // Метрика яндекса
        initYandexMetrica();

        g_2.m(this);
        com.google.firebase.crashlytics.g_2.a().c(true);

        // Настройка RestClient
        final a0 client = buildHttpClient(this).b();
        final e.b.b.f_2 gson = new e.b.b.g_2()
                .d(Boolean.class, booleanAdapter)
                .d(boolean.class, booleanAdapter)
                .c()
                .b();

        apiService = new k.u.b_2()
                .b("https://auth.orderapp.example/apifrontend/v2/")
                .a(k.z.a.a_2.f(gson))
                .f(client)
                .d()
                .b(ApiService.class);

        // Настройка уведомлений
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName() + ".promo", getString(R.string.notifications_chanel_promo), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }

        // Настройка смайликов
        com.vanniktech.emoji.a_2.d(new com.vanniktech.emoji.l.b_2());
    }

    // Reads booleans also from numbers and from "1"/"true" strings
    private static final v<Boolean> booleanAdapter = new v<Boolean>() {
        @Override
        public Boolean b(final a_2 jsonReader) throws IOException {
            final e.b.b.a0.b_2 o = jsonReader.f0();
            switch (o) {
                case BOOLEAN: return jsonReader.V();

                case NULL:
                    //noinspection ConstantConditions
                    jsonReader.b0();
                    return null;

                case STRING:
                    final String stringValue = jsonReader.d0();
                    return stringValue.equalsIgnoreCase("1") || stringValue.equalsIgnoreCase("true");
                case NUMBER:
                    final int intValue = jsonReader.X();
                    return intValue != 0;
                default: throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + o + "----" + jsonReader.d0());
            }
        }

        @Override
        public void d(final c_2 jsonWriter, final Boolean value) throws IOException {
            if (value == null) {
                jsonWriter.U();
                return;
            }
            jsonWriter.f0(value);
        }
    };
}
