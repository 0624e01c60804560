/*
 * Keeps a static handle to the running Application and lazily creates one shared ForumApi through
 * Retrofit, using a Gson converter and the base URL from resources. Both static getters depend on
 * onCreate having stored the instance. getApiService then caches the created service, so later
 * calls return the same object.
 */
package net.cyveto;

import android.app.Application;
import android.content.Context;

import io.fabric.sdk.android.Fabric;

import okhttp3.OkHttpClient;

import com.crashlytics.android.Crashlytics;

import retrofit2.Retrofit;
import net.cyveto.gson.GsonConverterFactory;

import java.util.concurrent.TimeUnit;

import net.cyveto.antichat.R;
import net.cyveto.api.ForumApi;

public class App extends Application {

    private static App instance;
    private static ForumApi apiService = null;

    public static Context getAppContext() {
        return instance.getApplicationContext();
    }

    public static ForumApi getApiService(){
        if (apiService == null){
            // The built client is not passed to Retrofit.
            new OkHttpClient.Builder()
                    .connectTimeout(60L, TimeUnit.SECONDS)
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .build();

            String baseURL = App.getAppContext().getString(R.string.base_url);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            apiService = retrofit.create(ForumApi.class);

        }
        return apiService;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());
        // Set after Fabric starts; any call to getAppContext before this point dereferences a null
        // instance.
        instance = this;
    }

}
