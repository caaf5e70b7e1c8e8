package lk.bhasha.iraj.api;

import android.content.Context;

import retrofit2.Retrofit;

/**
 * Builds Retrofit services on the app server's base address.
 */
public class ServiceGenerator {
    /**
     * The app server's base address; the system property iraj.server points it elsewhere.
     */
    public static final String API_BASE_URL = System.getProperty("iraj.server", "https://server.example/app/");

    public static <S> S createService(Context context, Class<S> serviceClass) {
        Retrofit retrofit = new Retrofit.Builder().baseUrl(API_BASE_URL).build();
        return retrofit.create(serviceClass);
    }
}
