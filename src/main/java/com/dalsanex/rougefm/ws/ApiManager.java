package com.dalsanex.rougefm.ws;

import c.c.d.b0.c_2;
import c.c.d.f_2;
import c.c.d.g_2;
import c.c.d.w;
import c.c.d.x;

import com.dalsanex.rougefm.ws.response.InitResponse;

import g.d0;
import g.o0.b_2;

import i.s;
import i.x.a.a_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Process-wide holder of the HTTP setup. configure must run before getRougeFMService, since
 * retrofit stays null until then.
 */
public class ApiManager {

    private static ApiManager ourInstance = new ApiManager();

    s retrofit;
    RougeFMInterface service;

    public static ApiManager getInstance() {
        return ourInstance;
    }

    private ApiManager() {
    }

    public ApiManager configure(String apiKey, String apiSecret)
    {
        d0.b_2 httpClientBuilder = new d0.b_2();
        // Every request from this client passes through the interceptor, which adds the key,
        // device and hmac headers.
        httpClientBuilder.a(new AuthentificationInterceptor(apiKey, apiSecret));

        b_2 logging = new b_2();
        // Kept at NONE; the headers added above carry the API key and its hmac.
        logging.a(b_2.a_2.NONE);
        httpClientBuilder.a(logging);

        httpClientBuilder.a(15, TimeUnit.SECONDS);
        httpClientBuilder.b(15, TimeUnit.SECONDS);
        httpClientBuilder.c(15, TimeUnit.SECONDS);

        g_2 gson = new g_2();
        // The quoted space is a literal separator between date and time; HH is the 24-hour clock.
        gson.a("yyyy-MM-dd' 'HH:mm:ss");
        gson.a(new MyResultObjectAdapterFactory());

        a_2 adapterFactory = a_2.a(gson.a());

        s.b_2 builder = new s.b_2()
                .a("https://streaming-api.example/")
                .a(adapterFactory)
                .a(httpClientBuilder.a());

        retrofit = builder.a();

        return this;
    }

    public s getRetrofit() {
        return retrofit;
    }

    public RougeFMInterface getRougeFMService() {
        // Created once and cached: a later configure call builds a new retrofit, but this service
        // keeps using the first one.
        if(service == null)
        {
            service = retrofit.a(RougeFMInterface.class);
        }
        return service;
    }


    /**
     * Lets the interstitial field arrive as either an object or an array.
     */
    public class MyResultObjectAdapterFactory implements x {

        @Override
        public <T> w<T> create(f_2 gson, c.c.d.a0.a_2<T> type) {
            // Returning null leaves every other type to the default handling.
            if (type.getRawType() != InitResponse.Interstitial.class) {
                return null; // this factory only handles Interstitial
            }

            w defaultAdapter = gson.a(this, type);

            return (w<T>) new MyResultObjectAdapter(defaultAdapter);
        }

        public class MyResultObjectAdapter extends w<InitResponse.Interstitial> {

            protected w<InitResponse.Interstitial> defaultAdapter;

            public MyResultObjectAdapter(w<InitResponse.Interstitial> defaultAdapter) {
                this.defaultAdapter = defaultAdapter;
            }

            @Override
            public void write(c_2 out, InitResponse.Interstitial value) throws IOException {
                defaultAdapter.write(out, value);
            }

            @Override
            public InitResponse.Interstitial read(c.c.d.b0.a_2 in) throws IOException {
                // an array instead of an object means there is no interstitial
                if (in.B() == c.c.d.b0.b_2.BEGIN_ARRAY) {
                    in.C();
                    return null;
                }
                return defaultAdapter.read(in);
            }
        }
    }
}
