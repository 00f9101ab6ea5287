package com.jalrorix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.jalrorix.util.net.DnsResolver;

import java.io.IOException;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The server the whole app talks to. One setting decides it: the base URL stored under
 * {@link #KEY_BASE_URL} in the preference file {@link #PREFS}. Where nothing is stored, the
 * Java system property {@link #PROPERTY_BASE_URL} is used, and else the server of the
 * environment chosen in the settings screen ("pref_env_type": 0 release, 1 test, 2 dev).
 * Every base URL helper of the app (ApiClient, AppUtils.getHttpBaseUrl, ApiFactory ...) reads it
 * here. Base URLs carry no trailing slash: callers append "/path".
 */
public class ServerConfig {

    public static final String PREFS = "server_config";
    public static final String KEY_BASE_URL = "base_url";
    public static final String KEY_HTTPS_DOMAIN = "https_domain";
    public static final String KEY_HTTP_DNS = "http_dns";
    /** The environment list of the settings screen, kept in the default preferences. */
    public static final String KEY_ENV_TYPE = "pref_env_type";
    public static final String PROPERTY_BASE_URL = "jalrorix.server.url";

    public static final int ENV_RELEASE = 0;
    public static final int ENV_TEST = 1;
    public static final int ENV_DEV = 2;
    private static final String[] ENV_BASE_URLS = {
            "https://www.learning-app.example", "https://test.learning-app.example", "https://dev.learning-app.example"};

    private static final ServerConfig instance = new ServerConfig();
    private static Context appContext;

    public static ServerConfig getInstance() {
        return instance;
    }

    /** Keeps the application context for the callers that pass none. */
    public static void init(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The application context, found through the running application when none was given. */
    public static Context context() {
        if (appContext == null) {
            try {
                Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
                if (app != null) init((Context) app);
            } catch (Exception e) {
                // no application yet: the defaults apply
            }
        }
        return appContext;
    }

    public String getBaseUrl() {
        return getBaseUrl(context());
    }

    public static String getBaseUrl(Context context) {
        String url = null;
        if (context != null) {
            if (appContext == null) init(context);
            url = prefs(context).getString(KEY_BASE_URL, null);
        }
        if (TextUtils.isEmpty(url)) url = System.getProperty(PROPERTY_BASE_URL);
        if (TextUtils.isEmpty(url)) url = ENV_BASE_URLS[getEnvType(context)];
        while (url.endsWith("/")) url = url.substring(0, url.length() - 1);
        return url;
    }

    /** Stores the base URL setting; null or "" goes back to the default. */
    public static void setBaseUrl(Context context, String url) {
        prefs(context).edit().putString(KEY_BASE_URL, url).commit();
    }

    /**
     * The https address: the https domain that the server's system config names, while the app
     * talks https to its default server; a base URL set to another server is used as it is.
     */
    public static String getHttpsBaseUrl(Context context) {
        String base = getBaseUrl(context);
        String domain = context == null ? null : prefs(context).getString(KEY_HTTPS_DOMAIN, null);
        if (TextUtils.isEmpty(domain) || !base.startsWith("https://")
                || !base.equals(ENV_BASE_URLS[getEnvType(context)])) return base;
        return "https://" + domain;
    }

    public static void setHttpsDomain(Context context, String domain) {
        prefs(context).edit().putString(KEY_HTTPS_DOMAIN, domain).apply();
    }

    /** The host (and port) of the base URL, e.g. "127.0.0.1:8080". */
    public static String getHost(Context context) {
        String base = getBaseUrl(context);
        int i = base.indexOf("://");
        return i < 0 ? base : base.substring(i + 3);
    }

    public static int getEnvType(Context context) {
        if (context == null) return ENV_RELEASE;
        String env = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_ENV_TYPE, null);
        try {
            int type = env == null ? ENV_RELEASE : Integer.parseInt(env);
            return type >= 0 && type < ENV_BASE_URLS.length ? type : ENV_RELEASE;
        } catch (NumberFormatException e) {
            return ENV_RELEASE;
        }
    }

    /** True when the app talks to the test or dev server. */
    public static boolean isTestEnv(Context context) {
        return getEnvType(context) != ENV_RELEASE;
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * The app's HTTP client: one shared OkHttpClient that sends the app's User-Agent and resolves
     * hosts through {@link DnsResolver}, and the base URL of the server.
     */
    public static class ApiClient {

        private static final ApiClient instance = new ApiClient();
        private static OkHttpClient client;
        private static OkHttpClient downloadClient;
        private String userAgent;
        /** The server's clock less this device's, from the Date header of the last answer. */
        static volatile long serverTimeOffset;

        public static ApiClient getInstance() {
            return instance;
        }

        public String getBaseUrl() {
            return ServerConfig.getBaseUrl(context());
        }

        public void setHttpsDomain(String domain) {
            Context context = context();
            if (context != null) ServerConfig.setHttpsDomain(context, domain);
        }

        public synchronized String getUserAgent() {
            if (userAgent == null) {
                String version = "1.0";
                Context context = context();
                if (context != null) {
                    try {
                        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                        if (info.versionName != null) version = info.versionName;
                    } catch (Exception e) {
                        // the package is always known to itself; keep the default
                    }
                }
                userAgent = "Jalrorix/" + version + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
            }
            return userAgent;
        }

        /** A builder on the shared client, with or without retries and redirects. */
        public OkHttpClient.Builder newClientBuilder(boolean retryOnConnectionFailure, boolean followRedirects) {
            return getOkHttpClient().newBuilder()
                    .retryOnConnectionFailure(retryOnConnectionFailure)
                    .followRedirects(followRedirects)
                    .followSslRedirects(followRedirects);
        }

        public OkHttpClient.Builder setOptions(boolean retryOnConnectionFailure, boolean followRedirects) {
            return newClientBuilder(retryOnConnectionFailure, followRedirects);
        }

        public static synchronized OkHttpClient getOkHttpClient() {
            if (client == null) {
                client = new OkHttpClient.Builder()
                        .connectTimeout(15, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .dns(DnsResolver.getInstance())
                        .addInterceptor(new Interceptor() {
                            @Override
                            public Response intercept(Chain chain) throws IOException {
                                Request request = chain.request();
                                if (request.header("User-Agent") == null) {
                                    request = request.newBuilder().header("User-Agent", getInstance().getUserAgent()).build();
                                }
                                String session = sessionFor(request);
                                if (session != null) {
                                    request = request.newBuilder().header("Cookie", "sessionid=" + session).build();
                                }
                                Response response = chain.proceed(request);
                                Date date = response.headers().getDate("Date");
                                if (date != null) serverTimeOffset = date.getTime() - System.currentTimeMillis();
                                return response;
                            }
                        })
                        .build();
            }
            return client;
        }

        /**
         * The web sign-in's session (the "sessionid" the page's login status stored) for a request
         * to the app's server that carries no cookie of its own; null otherwise.
         */
        static String sessionFor(Request request) {
            Context context = context();
            if (context == null || request.header("Cookie") != null
                    || !request.url().host().equals(okhttp3.HttpUrl.parse(ServerConfig.getBaseUrl(context)).host())) {
                return null;
            }
            String session = PrefUtils.getString(context, "sessionid", "");
            return TextUtils.isEmpty(session) ? null : session;
        }

        public static OkHttpClient getHttpClient() {
            return getOkHttpClient();
        }

        public static OkHttpClient getClient() {
            return getOkHttpClient();
        }

        public static OkHttpClient.Builder newBuilder() {
            return getOkHttpClient().newBuilder();
        }

        /** The shared client with long read timeouts, for files. */
        public static synchronized OkHttpClient getDownloadClient() {
            if (downloadClient == null) {
                downloadClient = newBuilder().readTimeout(120, TimeUnit.SECONDS).writeTimeout(120, TimeUnit.SECONDS).build();
            }
            return downloadClient;
        }
    }
}
