/*
 * Declares an in-app purchase provider whose implementation is obtained through the router via the
 * shared Loader, then used to start a payment.
 */
package com.wx.desktop.api.domestic;

import com.wx.desktop.api.paysdk.Response;

import io.reactivex.Single;
import common.ModuleApi;
import router.Router;

/**
 * 内购服务提供器
 */

public interface IDomesticPayProvider extends ModuleApi {
    Loader LOADER = Loader.instance;

    /**
     * Starts a payment for the given product and emits the result as a single Response.
     */
    Single<Response<String>> pay(String productId);

    /**
     * 获取单例持有对象
     */
    final class Loader {
        static final Loader instance = new Loader();

        private Loader() {

        }


        public final IDomesticPayProvider getProvider() {
            // Looks up the implementation registered under the route path and casts it to this
            // interface.
            return (IDomesticPayProvider) Router.Companion.getInstance().build("/domestic/pay").navigation();
        }
    }
}
