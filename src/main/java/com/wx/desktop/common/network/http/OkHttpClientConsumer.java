/*
 * Queued by getClient while the client is unbuilt; when initClients drains the queue, it ignores
 * the Retrofit passed in and completes the waiting Single with the manager's client field, already
 * assigned by then.
 */
package com.wx.desktop.common.network.http;

import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;

import retrofit2.Retrofit;

class OkHttpClientConsumer implements Consumer<Retrofit> {
    final ApiServiceMgr apiServiceMgr;
    final SingleEmitter emitter;

    OkHttpClientConsumer(ApiServiceMgr apiServiceMgr, SingleEmitter emitter) {
        this.apiServiceMgr = apiServiceMgr;
        this.emitter = emitter;
    }

    @Override
    public void accept(Retrofit retrofit) {
        emitter.onSuccess(apiServiceMgr.client);
    }
}
