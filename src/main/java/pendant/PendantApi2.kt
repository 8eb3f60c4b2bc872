package pendant

import java.util.function.Supplier

/**
 * The pendant module's API (route "/pendant/pendant_provider") under the name most callers use: the
 * methods of [IPendantApi], with the locators its callers call.
 */
interface PendantApi2 : IPendantApi {
    companion object {
        @JvmField
        val PROVIDER: Supplier<PendantApi2> = Supplier { get() }

        fun get(): PendantApi2 = IPendantApi.getApi() as PendantApi2

        fun getApi(): PendantApi2 = get()
    }
}
