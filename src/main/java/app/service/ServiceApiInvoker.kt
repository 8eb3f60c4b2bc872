package app.service

import com.wx.open.service.ServiceApi
import com.wx.open.service.results.SdkResponse
import java.lang.reflect.InvocationTargetException

object ServiceApiInvoker {

    /**
     * invoke the [com.wx.open.service.ServiceApi] method with specified methodName
     * @param methodName the name of the method of [com.wx.open.service.ServiceApi]
     * @param callingPkg calling package name of the caller
     * @param params second argument passed to the method
     * @return SdkResponse
     * @see com.wx.open.service.ServiceApi
     */
    @Throws(NoSuchMethodException::class, InvocationTargetException::class, IllegalAccessException::class)
    fun invokeServiceMethod(methodName: String, callingPkg: String, params: String?): SdkResponse {
        // getDeclaredMethod finds only a method declared on ServiceApi itself that takes exactly
        // (String, String); any other name or signature throws NoSuchMethodException.
        val method = ServiceApi::class.java.getDeclaredMethod(
            methodName, String::class.java, String::class.java
        )
        // ServiceApi is passed as the receiver. Exceptions from the target arrive wrapped in
        // InvocationTargetException, and a non-SdkResponse result throws ClassCastException.
        return method.invoke(ServiceApi, callingPkg, params) as SdkResponse
    }
}
