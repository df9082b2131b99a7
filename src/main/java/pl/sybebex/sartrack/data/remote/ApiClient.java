/*
 * Builds the Retrofit implementation of SarApi for a server address and memoizes it in one shared
 * slot keyed by that address string. On a miss it configures an OkHttp client whose interceptor
 * adds JSON, app-identification and bearer-token headers to every request. It then normalizes the
 * address to a base URL ending in a slash, rejects SarApi if it or any interface it extends is
 * generic, and builds and stores the proxy. On a hit the stored proxy is returned and the
 * tokenProvider passed in is not used; the cached client keeps calling the supplier it was built
 * with.
 */
package pl.sybebex.sartrack.data.remote;

import okhttp3.HttpUrl;

import okhttp3.OkHttpClient;

import okhttp3.Request.Builder;

import retrofit2.converter.gson.GsonConverterFactory;

import java.util.function.Supplier;

import okhttp3.Interceptor.Chain;
import retrofit2.Retrofit;
import java.io.IOException;
import okhttp3.Interceptor;
import okhttp3.Response;

import com.google.gson.Gson;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

import kotlin.Pair;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public final class ApiClient {
    public static final ApiClient INSTANCE = new ApiClient();

    /**
     * Single-entry cache of the server string and its SarApi. It is volatile so a write on one
     * thread is seen by others; two threads missing at once may each build a client, and the last
     * write wins.
     */
    private static volatile Pair cached;

    private ApiClient() {}

    public static final SarApi create(String server, Supplier tokenProvider) {
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(tokenProvider, "tokenProvider");

        Pair current = cached;
        if (current != null && Intrinsics.areEqual(current.getFirst(), server)) {
            return (SarApi) current.getSecond();
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            TimeUnit unit = TimeUnit.SECONDS;
            builder.connectTimeout(15L, unit);
            builder.readTimeout(60L, unit);
            builder.writeTimeout(120L, unit);
            builder.retryOnConnectionFailure(true);
            builder.addInterceptor(new Interceptor() {
                @Override
                public final Response intercept(Chain chain) throws IOException {
                    Intrinsics.checkNotNullParameter(chain, "chain");
                    Builder requestBuilder = chain.request().newBuilder();
                    requestBuilder.header("Accept", "application/json");
                    requestBuilder.header("User-Agent", "SarTrack-Android/1.2.2");
                    requestBuilder.header("X-App-Version", "1.2.2");
                    requestBuilder.header("X-App-Version-Code", "9");

                    // The supplier is called on every request, so a token change applies without
                    // rebuilding; a null token sends no Authorization header.
                    String token = (String) tokenProvider.get();
                    if (token != null) {
                        requestBuilder.header("Authorization", "Bearer ".concat(token));
                    }

                    return chain.proceed(requestBuilder.build());
                }
            });

            OkHttpClient client = builder.build();

            String url = StringsKt.trimEnd(server, '/') + "/";
            HttpUrl baseUrl = HttpUrl.get(url);

            List segments = baseUrl.pathSegments();
            if (!"".equals(segments.get(segments.size() - 1))) {
                String message = "baseUrl must end in /: " + baseUrl;
                throw new IllegalArgumentException(message);
            }

            Gson gson = new Gson();
            // built-in call adapter and converter factories
            // One slot each for the JSON factory, the built-in converters and the Retrofit platform
            // defaults.
            // Order is kept: built-in converters first, then the JSON factory, then the platform
            // defaults.
            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();

            retrofitBuilder.callFactory(client);
            retrofitBuilder.baseUrl(baseUrl);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));

            Class service = SarApi.class;

            if (!service.isInterface()) {
                throw new IllegalArgumentException("API declarations must be interfaces.");
            }

            // Breadth-first walk over SarApi and every interface it extends. The error names the
            // generic interface and, when that is not SarApi itself, the service it belongs to.
            ArrayDeque queue = new ArrayDeque<>(1);
            queue.add(service);

            while (!queue.isEmpty()) {
                Class candidate = (Class) queue.removeFirst();
                if (candidate.getTypeParameters().length != 0) {
                    StringBuilder message = new StringBuilder("Type parameters are unsupported on ");
                    message.append(candidate.getName());
                    if (candidate != service) {
                        message.append(" which is an interface of ");
                        message.append(service.getName());
                    }

                    throw new IllegalArgumentException(message.toString());
                }

                Collections.addAll(queue, candidate.getInterfaces());
            }

            // Every SarApi method call is routed to the InvocationHandler.
            SarApi api = (SarApi) retrofitBuilder.build().create(service);
            // Reached only after every check and the build have succeeded, so a failure leaves the
            // previous entry in place.
            cached = new Pair(server, api);
            return api;
        }
    }
}
