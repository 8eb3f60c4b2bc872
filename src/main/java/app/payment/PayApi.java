/*
 * Declares a pay request returning a Single, plus a singleton holder that fetches the
 * implementation from the initializer's finder.
 */
package app.payment;

import com.wx.desktop.api.paysdk.Response;
import com.wx.desktop.core.util.ContextUtil;

import io.reactivex.Single;

import common.ModuleApi;

public interface PayApi extends ModuleApi {

    Holder INSTANCE = Holder.INSTANCE;

    Single<Response<String>> requestPay(String url);


    final class Holder {

        static final PayApi.Holder INSTANCE = new PayApi.Holder();

        private Holder() {
        }


        public final PayApi getPayApi() {
            // Resolved anew on every call; the cast throws if the registered provider is not a
            // PayApi.
            return (PayApi) ContextUtil.getInitializer().getFinder().getProvider("/domestic/pay");
        }
    }
}
