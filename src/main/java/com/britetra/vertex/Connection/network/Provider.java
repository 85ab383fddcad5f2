/*
 * Retrofit factory for the app's REST Service. init must run before the first getTService, because
 * the base URL is read through the stored context. Each getTService builds a new Retrofit on the
 * shared OkHttp client with Gson conversion, so different callers get separate Service objects
 * over the same connections.
 */
package com.britetra.vertex.Connection.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.britetra.vertex.R;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit Service. The base URL is the string resource server_url (it ends with "/",
 * since every path in Service is relative). Callbacks run on the main thread, as they touch views.
 */
public class Provider {

    /**
     * Application context for reading server_url, set once by BSN_Application.onCreate.
     */
    private static Context context;
    /**
     * One client, so all calls share its connection pool and threads.
     */
    private static final OkHttpClient client = new OkHttpClient();

    public static void init(Context appContext) {
        context = appContext;
    }

    /**
     * If init has not run, context is null and getString throws a NullPointerException.
     */
    public Service getTService() {
        // A Handler on the main looper. Passing its post as the callback executor makes Retrofit
        // deliver every response on the UI thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(context.getString(R.string.server_url))
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(Service.class);
    }
}
