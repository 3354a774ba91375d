/*
 * Builds and holds the one Retrofit client for the backend. configure puts together three things:
 * an OkHttp client with the signing interceptor and 15-second timeouts, a Gson converter with a
 * space-separated date format and a custom Interstitial adapter, and the Retrofit instance that
 * uses them. getRougeFMService turns that Retrofit into a RougeFMInterface on first use and caches
 * it. Callers must run configure on the shared instance before asking for the service, because
 * retrofit stays null until then. The nested factory makes Gson read an interstitial sent as an
 * array as null, while objects parse normally.
 */
package com.dalsanex.rougefm.ws;

import com.google.gson.stream.JsonWriter;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;

import com.dalsanex.rougefm.ws.response.InitResponse;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class ApiManager {

    /**
     * Created eagerly when the class loads, so getInstance never returns null. The private
     * constructor keeps this the only instance.
     */
    private static ApiManager ourInstance = new ApiManager();

    Retrofit retrofit;
    /**
     * Set on first use by getRougeFMService. configure does not clear it, so a service created
     * before a later configure call keeps using the earlier Retrofit.
     */
    RougeFMInterface service;

    public static ApiManager getInstance() {
        return ourInstance;
    }

    private ApiManager() {
    }

    public ApiManager configure(String apiKey, String apiSecret)
    {
        // OkHttp runs application interceptors in the order they are added, so the logging
        // interceptor sees each request after the key and hmac headers are already attached.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.addInterceptor(new AuthentificationInterceptor(apiKey, apiSecret));

        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // At level NONE the interceptor is present but writes nothing; this level is the single
        // setting that controls request logs.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        httpClientBuilder.addInterceptor(logging);

        httpClientBuilder.connectTimeout(15, TimeUnit.SECONDS);
        httpClientBuilder.readTimeout(15, TimeUnit.SECONDS);
        httpClientBuilder.writeTimeout(15, TimeUnit.SECONDS);

        GsonBuilder gsonBuilder = new GsonBuilder();
        // Applies to every Date field read through this Gson, such as interstitial start and end
        // dates, podcast dates and TV history start times. The quoted space means date and time
        // are separated by a literal space.
        gsonBuilder.setDateFormat("yyyy-MM-dd' 'HH:mm:ss");
        gsonBuilder.registerTypeAdapterFactory(new MyResultObjectAdapterFactory());

        GsonConverterFactory adapterFactory = GsonConverterFactory.create(gsonBuilder.create());

        // The base URL comes from the rougefm.api system property when it is set, otherwise from
        // the built-in default. Retrofit requires it to end with a slash, and the relative paths
        // in RougeFMInterface are appended to it.
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl(System.getProperty("rougefm.api", "https://streaming-api.example/"))
                .addConverterFactory(adapterFactory)
                .client(httpClientBuilder.build());

        retrofit = builder.build();

        return this;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public RougeFMInterface getRougeFMService() {
        // retrofit must already have been set by configure, or the create call throws a
        // NullPointerException.
        if(service == null)
        {
            service = retrofit.create(RougeFMInterface.class);
        }
        return service;
    }


    public class MyResultObjectAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, com.google.gson.reflect.TypeToken<T> type) {
            // Returning null tells Gson that this factory declines the type, so every other type
            // falls through to the next factory.
            if (type.getRawType() != InitResponse.Interstitial.class) {
                return null; // this factory only handles Interstitial
            }

            // getDelegateAdapter skips this factory and returns the adapter Gson would otherwise
            // use, so this factory never gets itself back and does not recurse.
            TypeAdapter defaultAdapter = gson.getDelegateAdapter(this, type);

            return (TypeAdapter<T>) new MyResultObjectAdapter(defaultAdapter);
        }

        public class MyResultObjectAdapter extends TypeAdapter<InitResponse.Interstitial> {

            protected TypeAdapter<InitResponse.Interstitial> defaultAdapter;

            public MyResultObjectAdapter(TypeAdapter<InitResponse.Interstitial> defaultAdapter) {
                this.defaultAdapter = defaultAdapter;
            }

            @Override
            public void write(JsonWriter out, InitResponse.Interstitial value) throws IOException {
                // Writing goes to the default adapter unchanged; only reading is special-cased.
                defaultAdapter.write(out, value);
            }

            @Override
            public InitResponse.Interstitial read(com.google.gson.stream.JsonReader in) throws IOException {
                // an array instead of an object means there is no interstitial
                if (in.peek() == com.google.gson.stream.JsonToken.BEGIN_ARRAY) {
                    // The whole array, including any elements, is consumed so the reader stays
                    // positioned for the next field of InitResponse. For example, "interstitial":
                    // [] leaves the field null.
                    in.skipValue();
                    return null;
                }
                return defaultAdapter.read(in);
            }
        }
    }
}
