/*
 * Sets up process-wide services at application start: analytics and crash reporting, a Retrofit
 * API client, a notification channel and emoji support. onCreate must run before the static
 * getters are used, since getAppId and getHelper read the instance stored there and getApiService
 * returns null until then. Each request from the built client passes through a logging interceptor
 * and then a signing interceptor, which adds a GMT date, JSON headers, an encoded user agent and
 * an MD5 key from the app id and the current Unix seconds. Gson reads booleans through a lenient
 * adapter that also accepts numbers and strings.
 */
package ru.dalnedor.otf.core;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.FirebaseApp;
import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import ru.dalnedor.lapetite.R;
import ru.dalnedor.otf.hash.Initializer;
import ru.dalnedor.otf.hash.Md5Kt;
import ru.dalnedor.otf.core.model.response.AppSettings;
import ru.dalnedor.otf.core.prefs.AppInfo;
import ru.dalnedor.otf.data.api.ApiService;

public class App extends MultiDexApplication {
    /**
     * Starts null and nothing in this class assigns it, so readers must allow for null.
     */
    public static AppSettings sharedSettings = null;

    private static App instance;
    private static AppHelper helper;
    /**
     * Assigned in onCreate and null before that.
     */
    private static ApiService apiService;

    public static ApiService getApiService() {
        return apiService;
    }

    public static String getAppId() {
        final String applicationId = AppInfo.getApplicationId(getInstance());
        // Falls back to the package name when the stored id is empty; this value feeds the request
        // signature, so changing it changes every Key header.
        return applicationId.isEmpty() ? getInstance().getPackageName() : applicationId;
    }
    public static AppHelper getHelper() {
        // Created on first call and reused afterwards.
        if (helper == null) {
            helper = new AppHelper(getInstance());
        }
        return helper;
    }
    public static App getInstance() {
        return instance;
    }

    /**
     * Returns a builder rather than a client, so callers can add more settings before build(); the
     * application is kept only for the user agent.
     */
    public static OkHttpClient.Builder buildHttpClient(final Application application) {
        final HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Added before the signing interceptor, so as an application interceptor it logs each
        // request before the Date, Key and other headers below are set.
        builder.addInterceptor(loggingInterceptor);
        builder.readTimeout(60, TimeUnit.SECONDS);
        builder.connectTimeout(60, TimeUnit.SECONDS);
        builder.addInterceptor(chain -> {
            Request original = chain.request();

            // The URL is copied unchanged through its builder and set back on the request below.
            final HttpUrl url = original.url().newBuilder().build();

            final Date date = new Date();
            // A new formatter per request avoids sharing a SimpleDateFormat, which is not
            // thread-safe, across concurrent calls.
            final SimpleDateFormat formatter = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss a z", Locale.US);
            formatter.setTimeZone(TimeZone.getTimeZone("GMT"));

            final String dateString = formatter.format(date);
            // Milliseconds are truncated to whole seconds, e.g. 5999 ms gives "5"; Date and Key
            // come from the same Date object, so they agree to the second.
            final String nowSeconds = String.valueOf(date.getTime() / 1000);
            // Request signature: MD5 of the salt, the app id and the Unix time
            final String toHashString = "SIGN_SALT_PLACEHOLDER" + getAppId() + nowSeconds;
            final String hash = Md5Kt.md5Hex(toHashString);

            final Request.Builder requestBuilder = original.newBuilder();
            requestBuilder
                    .header("Date", dateString)
                    .header("Content-Type", "application/json")
                    .header("Accept", "application/json")
                    .header("User-Agent", URLEncoder.encode(buildUserAgent(application), "utf-8"))
                    .header("Key", hash)
                    .url(url);

            return chain.proceed(requestBuilder.build());
        });
        return builder;
    }

    private static String buildUserAgent(final Context context) {
        // Builds "name/build (manufacturer; Android release(sdk))" from the string resource and
        // the device build fields.
        return context.getString(R.string.app_name) + "/2.12.3(3) (" + Build.MANUFACTURER + "; Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + "))";
    }

    //Метрика
    private void initYandexMetrica() {
        //Если не указан идентификатор метрики, пропускаем инициализаци
        if (getResources().getString(R.string.app_metrica_key).isEmpty()) {
            // With no key configured, neither analytics nor this library's crash reporting is
            // started.
            return;
        }

        Log.d("otf_", "Инициализируем метрику яндекса");

        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getResources().getString(R.string.app_metrica_key))
                .withCrashReporting(true)
                .withNativeCrashReporting(true)
                .build();

        YandexMetrica.activate(getApplicationContext(), config);
        // Activity tracking needs the Application object and comes after activation.
        YandexMetrica.enableActivityAutoTracking(this);
    }

    //Старт приложения
    @Override
    public final void onCreate() {
        super.onCreate();

        Initializer.init(this);
        // Set before anything below can call getAppId or getHelper, which read it.
        instance = this;

        // Метрика яндекса
        initYandexMetrica();

        FirebaseApp.initializeApp(this);
        // Crash collection is switched on only after Firebase has been initialized.
        com.google.firebase.crashlytics.FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true);

        // Настройка RestClient
        final OkHttpClient client = buildHttpClient(this).build();
        // The same adapter serves boxed and primitive booleans; lenient mode also accepts loosely
        // formed JSON such as unquoted strings.
        final Gson gson = new GsonBuilder()
                .registerTypeAdapter(Boolean.class, booleanAdapter)
                .registerTypeAdapter(boolean.class, booleanAdapter)
                .setLenient()
                .create();

        // The setting otf.api.url points the app at another order server (a local one in runs and
        // tests); replies are handed to the main thread, as Retrofit does on a device.
        apiService = new Retrofit.Builder()
                .baseUrl(System.getProperty("otf.api.url", "https://auth.orderapp.example/apifrontend/v2/"))
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(client)
                .callbackExecutor(ContextCompat.getMainExecutor(this))
                .build()
                .create(ApiService.class);

        // Настройка уведомлений
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(getPackageName() + ".promo", getString(R.string.notifications_chanel_promo), NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
            // On each start the channel with id "<package>.promo" is created again, which leaves
            // an existing one in place and updates its name.
            notificationManager.createNotificationChannel(channel);
        }

        // Настройка смайликов
        com.vanniktech.emoji.EmojiManager.install(new com.vanniktech.emoji.google.GoogleEmojiProvider());
    }

    // Reads booleans also from numbers and from "1"/"true" strings
    private static final TypeAdapter<Boolean> booleanAdapter = new TypeAdapter<Boolean>() {
        @Override
        public Boolean read(final JsonReader jsonReader) throws IOException {
            // Peeks without consuming, so the matching branch reads the token itself.
            final JsonToken o = jsonReader.peek();
            switch (o) {
                case BOOLEAN: return jsonReader.nextBoolean();

                case NULL:
                    //noinspection ConstantConditions
                    jsonReader.nextNull();
                    return null;

                case STRING:
                    final String stringValue = jsonReader.nextString();
                    // Only "1" or "true", in any case, give true; "yes" or "0" give false.
                    return stringValue.equalsIgnoreCase("1") || stringValue.equalsIgnoreCase("true");
                case NUMBER:
                    // Any nonzero integer is true, e.g. 2 gives true and 0 gives false; a
                    // fractional value such as 1.5 makes nextInt throw.
                    final int intValue = jsonReader.nextInt();
                    return intValue != 0;
                // Arrays, objects and any other token end parsing with an exception.
                default: throw new IllegalStateException("Expected BOOLEAN or NUMBER but was " + o + "----" + jsonReader.nextString());
            }
        }

        @Override
        public void write(final JsonWriter jsonWriter, final Boolean value) throws IOException {
            // Writes plain JSON booleans, so the number and string forms are accepted only when
            // reading.
            if (value == null) {
                jsonWriter.nullValue();
                return;
            }
            jsonWriter.value(value);
        }
    };
}
