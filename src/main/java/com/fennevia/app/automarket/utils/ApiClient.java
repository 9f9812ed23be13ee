package com.fennevia.app.automarket.utils;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the app's server, signed with HTTP Basic auth. The server's
 * address is the system property BASE_URL_PROPERTY, http://automarket.example/ when it is unset.
 */
public class ApiClient {

    public static final String BASE_URL_PROPERTY = "automarket.base_url";
    public static final String BASE_URL = "http://automarket.example/";

    /** The server's address, ending in a slash: the ads' photos are under its ressources/ folder. */
    public static String getBaseUrl() {
        return System.getProperty(BASE_URL_PROPERTY, BASE_URL);
    }

    public static <S> S createService(Class<S> serviceClass, String username, String password) {
        final String authorization = Credentials.basic(username, password);

        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request().newBuilder()
                                .header("Authorization", authorization)
                                .build();
                        return chain.proceed(request);
                    }
                })
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(client)
                .build();

        return retrofit.create(serviceClass);
    }
}
