/*
 * Dagger module that supplies the app-wide objects: the Context passed in, a UserManager and the
 * Retrofit service. Each provider is @Singleton, so within one component every request receives
 * the same instance.
 */
package zzw.library.http;

import android.content.Context;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import zzw.library.data.UserManager;
import zzw.library.http.api.Api;
import zzw.library.http.api.BpService;
import zzw.library.http.configuration.ErrorProcessInterceptor;
import zzw.library.http.configuration.InsertSignInterceptor;

@Module
public class AppModule {

    private final Context context;

    public AppModule(Context context) {
        this.context = context;
    }

    @Provides
    @Singleton
    Context provideContext() {
        return context;
    }

    @Provides
    @Singleton
    UserManager provideUserManager() {
        return new UserManager();
    }

    /**
     * Built on first use, against Api.BASE_URL.
     */
    @Provides
    @Singleton
    BpService provideBpService() {
        // Application interceptors run in the order they are added. InsertSignInterceptor sees
        // each request first and its response last, and ErrorProcessInterceptor sits closer to the
        // network.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new InsertSignInterceptor())
                .addInterceptor(new ErrorProcessInterceptor())
                .build();
        // Gson converts the response bodies into the bean types. The RxJava2 adapter lets
        // BpService methods return RxJava 2 types, which presenters subscribe to.
        return new Retrofit.Builder()
                .baseUrl(Api.BASE_URL)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(BpService.class);
    }
}
