/*
 * Registers this app's native code with React Native. The package supplies three view managers and
 * eight native modules, and builds a new list on every call. Each module receives the React
 * application context, while the view managers take no arguments.
 */
package rn

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.DisplayUtilsModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.DownloadNativeModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.EventBusModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.FragmentEntryOperationsModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.LogModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.LoginNativeModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.ResourceDownloadModule
import com.misadex.ipspace.bathmos.rn_native.logic.nativemodule.TrackModule
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleDetailVideoSwiperManager
import com.misadex.ipspace.bathmos.rn_native.logic.viewmanager.RoleSelectionListViewManager
import com.misadex.ipspace.bathmos.rn_native.ui.component.gradient.LinearGradientManager

class AppReactPackage : ReactPackage {
    /**
     * React Native calls this when it builds its registry of view managers. Each manager exposes a
     * native view to JavaScript under the name that the manager declares.
     */
    override fun createViewManagers(context: ReactApplicationContext): List<ViewManager<*, *>> {
        return listOf(
            RoleSelectionListViewManager(),
            RoleDetailVideoSwiperManager(),
            LinearGradientManager()
        )
    }

    /**
     * Each call creates new module instances bound to the given context. JavaScript finds a module
     * by the name it reports, not by its place in this list.
     */
    override fun createNativeModules(context: ReactApplicationContext): List<NativeModule> {
        return listOf(
            LoginNativeModule(context),
            DownloadNativeModule(context),
            FragmentEntryOperationsModule(context),
            ResourceDownloadModule(context),
            EventBusModule(context),
            DisplayUtilsModule(context),
            TrackModule(context),
            LogModule(context)
        )
    }

}
