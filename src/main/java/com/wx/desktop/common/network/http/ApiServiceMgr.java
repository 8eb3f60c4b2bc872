/*
 * Builds one OkHttp client and one Retrofit instance on the RxJava io scheduler and hands them out
 * as Singles, even to callers who arrive before the build finishes. The constructor only schedules
 * initClients. getClient and getRetrofit either emit a ready object at once or queue a consumer in
 * pendingCallbacks. initClients assigns client, then retrofit, then under the same lock runs and
 * clears every queued consumer, completing each waiting Single.
 */
package com.wx.desktop.common.network.http;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;


import net.synovel.EncryptedGsonConverterFactory;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import app.security.RequestInterceptor;
import app.security.SecurityInterceptor;

import logging.Logger;

import retrofit2.Retrofit;

/**
 * Ok HTTP client腳本類
 */

public class ApiServiceMgr implements HttpClient {

    private Retrofit retrofit;
    /**
     * Package-visible so OkHttpClientConsumer can read it when the queue is drained.
     */
    OkHttpClient client;
    /**
     * Waiting consumers of both kinds share this list and its monitor; initClients hands each the
     * finished Retrofit and then empties it.
     */
    private final List<Consumer<Retrofit>> pendingCallbacks = new ArrayList<>();

    public ApiServiceMgr(String baseUrl, boolean log, List<Interceptor> interceptors, EventListener.Factory factory) {
        init(baseUrl, log, interceptors, factory);
    }

    /**
     * 建立連接client
     * @param baseUrl baseUrl
     * @param log if log
     * @param interceptors Interceptors
     * @param factory EventListener
     */
    private void init(String baseUrl, boolean log, List<Interceptor> interceptors, EventListener.Factory factory) {
        // Returns at once; the build runs later on an io thread, so client and retrofit stay null
        // for a while after construction.
        Schedulers.io().scheduleDirect(() -> initClients(interceptors, factory, baseUrl));
    }

    /**
     * If the client is already built, emit it now. Otherwise wait for initClients to drain the
     * queue.
     */
    private void addClientListener(SingleEmitter<OkHttpClient> emitter) throws Exception {
        synchronized (pendingCallbacks) {
            // A client still null under this lock means the drain has not begun, so the queued
            // consumer is sure to be served.
            if (client == null) {
                Logger.Logger2.d(TAG, "getHttpClient set listener");
                OkHttpClientConsumer consumer = new OkHttpClientConsumer(this, emitter);
                pendingCallbacks.add(consumer);
                return;
            }
        }
        emitter.onSuccess(client);
    }

    private void addRetrofitListener(SingleEmitter<Retrofit> emitter) throws Exception {
        // Checked under the lock that initClients drains the queue with, so a listener added
        // while it finishes is not left in the queue after the drain.
        synchronized (pendingCallbacks) {
            if (retrofit == null) {
                Logger.Logger2.d(TAG, "getRetrofit set listener");
                RetrofitConsumer consumer = new RetrofitConsumer(this, emitter);
                pendingCallbacks.add(consumer);
                return;
            }
        }
        emitter.onSuccess(retrofit);
    }

    private static final String TAG = "ApiServiceMgr";

    private void initClients(List<Interceptor> interceptors, EventListener.Factory factory, String baseUrl) {
        Logger.Logger2.d(TAG, "init: OkHttp");

        long readTimeOut = 10;
        long writeTimeOut = 10;
        long connectTimeOut = 10;
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .readTimeout(readTimeOut, TimeUnit.SECONDS)
                .writeTimeout(writeTimeOut, TimeUnit.SECONDS)
                .connectTimeout(connectTimeOut, TimeUnit.SECONDS);

        // Caller interceptors come first, in list order, then SecurityInterceptor and
        // RequestInterceptor; a null or empty list adds none.
        if (interceptors != null && !interceptors.isEmpty()) {
            for (Interceptor interceptor : interceptors) {
                clientBuilder.addInterceptor(interceptor);
            }
        }
        clientBuilder.addInterceptor(new SecurityInterceptor());
        clientBuilder.addInterceptor(new RequestInterceptor());
        // With false, addLogging installs no HTTP logging interceptor.
        addLogging(false, clientBuilder);
        if (factory != null) {
            clientBuilder.eventListenerFactory(factory);
        }
        Logger.Logger2.i(TAG, "OkHttp ENV baseUrl is = " + baseUrl);
        // client is assigned before retrofit, and both before the drain, so every queued consumer
        // finds its object ready.
        client = clientBuilder.build();
        retrofit = new Retrofit.Builder()
                .client(client)
                .addConverterFactory(EncryptedGsonConverterFactory.createDefault())
                .baseUrl(baseUrl)
                .build();
        synchronized (pendingCallbacks) {
            // An exception from one consumer is swallowed so the rest still run; clearing
            // afterwards means each waiter is served once.
            for (Consumer<Retrofit> callback : pendingCallbacks) {
                try {
                    if (callback != null) {
                        callback.accept(retrofit);
                    }
                } catch (Exception e) {
                    // ignore callback exception
                }
            }
            pendingCallbacks.clear();
        }

    }

    private static void logOkHttp(String it) {
        Logger.Logger2.i("OkHttp", it);
    }

    private void addLogging(boolean log, OkHttpClient.Builder clientBuilder) {
        if (log) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(ApiServiceMgr::logOkHttp);
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(loggingInterceptor);
        }
    }

    /**
     * 獲取基於T的 service 類
     *
     * @param aClass service class
     * @param <T> T
     * @return T的 service 類实例
     */
    @WorkerThread
    @Override
    public <T> T createService(Class<T> aClass) {
        // Blocks the calling thread until initClients has finished, hence the worker-thread rule.
        return getRetrofit().blockingGet().create(aClass);
    }

    /**
     * 獲取client.
     *
     * @return client
     */
    @NonNull
    public Single<OkHttpClient> getClient() {
        // Fast path; when the client is not yet built, the check is repeated under the lock at
        // subscription time.
        if (client != null) {
            return Single.just(client);
        }
        return Single.create(this::addClientListener);
    }

    /**
     * 獲取retrofit.
     *
     * @return retrofit
     */
    public Single<Retrofit> getRetrofit() {
        // Always deferred: the ready check runs on each subscription, so a Single taken early
        // still emits once the build completes.
        return Single.create(this::addRetrofitListener);
    }
}
