/*
 * Queued by getRetrofit while Retrofit is unbuilt; when initClients drains the queue, it completes
 * the waiting Single with the Retrofit it is handed.
 */
package com.wx.desktop.common.network.http;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

import retrofit2.Retrofit;

class RetrofitConsumer implements Consumer<Retrofit> {
    final ApiServiceMgr apiServiceMgr;
    final SingleEmitter emitter;

    RetrofitConsumer(ApiServiceMgr apiServiceMgr, SingleEmitter emitter) {
        this.apiServiceMgr = apiServiceMgr;
        this.emitter = emitter;
    }

    @Override
    public void accept(Retrofit instance) {
        emitter.onSuccess(instance);
    }
}
