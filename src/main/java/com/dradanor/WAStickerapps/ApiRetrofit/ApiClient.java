/*
 * Builds one Retrofit client on the first getClient call and reuses it after that.
 * Config.FileEntry is the base URL, which Retrofit needs to end in a slash, and Gson converts the
 * bodies.
 */
package com.dradanor.WAStickerapps.ApiRetrofit;

import com.dradanor.WAStickerapps.Api.Config;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    private static Retrofit retrofit;

    /** The server's base URL, ending in a slash. */
    public static String getUrlService() {
        return Config.FileEntry;
    }

    public static Retrofit getClient() {
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(getUrlService())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
        }
        return retrofit;
    }
}
