package pl.sybebex.sartrack.data.remote;

import async.CallbackExecutor;

import chain.RealChain;

import common.Builder;

import converter.JsonConverterFactory;

import function.Supplier;

import http.Chain;
import http.ClientBuilder;
import http.HttpClient;
import http.Interceptor;
import http.Response;
import http.Url;

import httputil.Durations;

import json.JsonMapper;

import rest.DefaultFactories;
import rest.Defaults;
import rest.ServiceInvocationHandler;
import rest.StandardConverters;

import runtime.Intrinsics;

import text.StringUtils;

import tuple.Pair;

import url.UrlBuilder;

import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Builds the SarApi service proxy. The last one built is cached per server string.
 */
public final class ApiClient {
    public static final ApiClient INSTANCE = new ApiClient();

    private static volatile Pair cached;

    private ApiClient() {}

    /**
     * Returns the cached proxy when server equals the last one built. The tokenProvider passed in
     * on that call is then not used, so the proxy keeps the provider it was first built with.
     */
    public final SarApi create(String server, Supplier tokenProvider) {
        Intrinsics.checkNotNullParameter(server, "server");
        Intrinsics.checkNotNullParameter(tokenProvider, "tokenProvider");

        // Reads the volatile cache once, so the check and the return use the same pair.
        Pair current = cached;
        if (current != null && Intrinsics.areEqual(current.first, server)) {
            return (SarApi) current.second;
        } else {
            ClientBuilder builder = new ClientBuilder();
            TimeUnit unit = TimeUnit.SECONDS;
            // Timeouts are 15 s to connect, 60 s to read and 120 s to write.
            builder.connectTimeoutMillis = Durations.toMillis(15L, unit);
            builder.readTimeoutMillis = Durations.toMillis(60L, unit);
            builder.writeTimeoutMillis = Durations.toMillis(120L, unit);
            builder.retryOnConnectionFailure = true;
            // Runs on every request. The token is fetched per call, so a changed token takes
            // effect without rebuilding the client.
            builder.interceptors.add(new Interceptor() {
                @Override
                public final Response intercept(Chain chain) {
                    Intrinsics.checkNotNullParameter(chain, "chain");
                    RealChain realChain = (RealChain) chain;
                    Builder r = realChain.request.newBuilder();
                    r.header("Accept", "application/json");
                    r.header("User-Agent", "SarTrack-Android/1.2.2");
                    r.header("X-App-Version", "1.2.2");
                    r.header("X-App-Version-Code", "9");

                    String value = (String) tokenProvider.get();
                    // A null token sends the request with no Authorization header.
                    if (value != null) {
                        r.header("Authorization", "Bearer ".concat(value));
                    }

                    return realChain.proceed(r.build());
                }
            });

            HttpClient client = new HttpClient(builder);

            ArrayList converterFactories = new ArrayList<>();
            ArrayList adapterFactories = new ArrayList<>();

            // Strips any number of trailing slashes and appends exactly one. A server given with
            // or without a trailing slash yields the same base URL.
            String url = StringUtils.trimEnd(server, '/') + "/";
            Objects.requireNonNull(url, "baseUrl == null");
            UrlBuilder urlBuilder = new UrlBuilder(1);
            urlBuilder.parse((Url) null, url);
            Url baseUrl = urlBuilder.build();

            ArrayList segments = baseUrl.pathSegments;
            // A base URL ending in '/' parses with an empty last path segment. Anything else is
            // rejected.
            if (!"".equals(segments.get(segments.size() - 1))) {
                String message = "baseUrl must end in /: " + baseUrl;
                throw new IllegalArgumentException(message);
            }

            JsonMapper mapper = new JsonMapper();
            converterFactories.add(new JsonConverterFactory(mapper));

            // built-in call adapter and converter factories
            CallbackExecutor callbackExecutor = Defaults.callbackExecutor;
            DefaultFactories platform = Defaults.factories;

            ArrayList adapters = new ArrayList<>(adapterFactories);

            List defaultCallAdapterFactories = platform.callAdapterFactories(callbackExecutor);
            adapters.addAll(defaultCallAdapterFactories);

            List defaultConverterFactories = platform.converterFactories();
            int k = defaultConverterFactories.size();
            // One slot each for the JSON factory, the built-in converters and the k platform
            // defaults.
            int capacity = converterFactories.size() + 1 + k;
            ArrayList converters = new ArrayList<>(capacity);

            // Order is kept: built-in converters first, then the JSON factory, then the platform
            // defaults.
            converters.add(new StandardConverters(0));
            converters.addAll(converterFactories);
            converters.addAll(defaultConverterFactories);

            List unmodifiableSorted_converterFactories = Collections.unmodifiableList(converters);
            List unmodifiableSorted_callAdapterFactories = Collections.unmodifiableList(adapters);

            defaultCallAdapterFactories.size();

            Builder retrofit = new Builder(0);

            retrofit.serviceMethodCache = new ConcurrentHashMap<>();
            retrofit.callFactory = client;
            retrofit.baseUrl = baseUrl;
            retrofit.converterFactories = unmodifiableSorted_converterFactories;
            retrofit.callAdapterFactories = unmodifiableSorted_callAdapterFactories;

            Class service = SarApi.class;

            // Only interfaces can be proxied by java.lang.reflect.Proxy.
            if (!service.isInterface()) {
                throw new IllegalArgumentException("API declarations must be interfaces.");
            }

            // Walks the service and all its super-interfaces breadth-first. A type parameter on
            // any of them is rejected.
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

            // Every SarApi method call is routed to the ServiceInvocationHandler.
            SarApi api = (SarApi) Proxy.newProxyInstance(service.getClassLoader(), new Class[]{service},
                    new ServiceInvocationHandler(retrofit));
            // The cache is written only after a successful build. A throw above leaves the
            // previous entry in place.
            cached = new Pair(server, api);
            Intrinsics.checkNotNull(api);
            return api;
        }
    }
}
