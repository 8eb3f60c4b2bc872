/*
 * Exposes a fixed set of Kotlin methods to JavaScript running in a J2V8 runtime, gathered under
 * one global object named Native. The single method builds a JsNative around the engine manager
 * and creates an empty V8 object. It attaches that object to the runtime's global scope, then
 * registers each method by reflection with explicit parameter types, so a script call such as
 * Native.getFileSize(path) runs the matching JsNative method. Registration stops at the first call
 * that throws, and the error is logged rather than rethrown. The Java handle to the object is
 * closed in every case, while the script-side object stays reachable through the global.
 */
package com.misadex.ipspace.wallpaper.bridge

import com.eclipsesource.v8.V8
import com.eclipsesource.v8.V8Array
import com.eclipsesource.v8.V8Object
import com.misadex.ipspace.wallpaper.EngineManager
import logging.Logger3

/**
 * Keeps the engine manager only to hand it to the JsNative target, and keeps the runtime that
 * receives the Native object; the runtime must still be open when registerJavaMethods runs.
 */
class V8ScriptBridge(val mgr: EngineManager, val v8: V8) {

    /**
     * 注册java方法
     */
    fun registerJavaMethods() {
        // A fresh JsNative is built on each call, so every function registered below dispatches to
        // this one instance, and any state it keeps is shared by all script calls made through
        // Native.
        val jsNative = JsNative(mgr)

        // Created empty and attached before any registration; the global property and this handle
        // refer to the same script object, so functions added later through the handle are visible
        // to scripts as Native.name.
        val nativeObj = V8Object(v8)
        // If this method runs again on the same runtime, the global Native property is replaced by
        // the new object, and scripts that kept a reference to the old object still call the old
        // JsNative.
        v8.add("Native", nativeObj)

        // Every registration sits in one try, so a throw from any of them skips all the ones after
        // it, while those already made stay in place.
        try {
            // Kotlin's javaPrimitiveType yields the primitive classes (boolean, int, double, long)
            // rather than the boxed ones; the target method is looked up by these exact types, so
            // a JsNative method declared with a nullable, boxed parameter would not match.
            val booleanClass = Boolean::class.javaPrimitiveType;
            // From Kotlin, Integer is java.lang.Integer, and its primitive type is int, the same
            // class that Int::class.javaPrimitiveType gives.
            val intClass = Integer::class.javaPrimitiveType;
            val doubleClass = Double::class.javaPrimitiveType;
            val longClass = Long::class.javaPrimitiveType;
            val stringClass = String::class.java;
            // Parameters declared with this type receive a script array as a V8Array handle rather
            // than as a Kotlin list.
            val v8ArrayClass = V8Array::class.java
            // In each call the first name is the Java method looked up on jsNative and the second
            // is the property name scripts see; every registration here uses the same string for
            // both, so renaming a JsNative method means changing both strings or scripts lose the
            // function under that name. An empty class array selects the overload with no
            // parameters.
            nativeObj.registerJavaMethod(
                jsNative,
                "getAppVersionCode",
                "getAppVersionCode",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getSystemInfo",
                "getSystemInfo",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(jsNative, "forceStop", "forceStop", arrayOf<Class<*>>())
            // The two string types are matched by position, so the script's first argument becomes
            // the first String parameter of sendEvent.
            nativeObj.registerJavaMethod(
                jsNative,
                "sendEvent",
                "sendEvent",
                arrayOf(stringClass,stringClass)
            )
            // setSceneEmpty and setSceneInited are declared with a primitive boolean, so their
            // JsNative counterparts must take a non-null Boolean for the lookup to find them.
            nativeObj.registerJavaMethod(
                jsNative,
                "setSceneEmpty",
                "setSceneEmpty",
                arrayOf(booleanClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setSceneInited",
                "setSceneInited",
                arrayOf(booleanClass)
            )
            // The four battery queries and the two device-state queries after this one all take no
            // arguments.
            nativeObj.registerJavaMethod(
                jsNative,
                "getBatteryStatus",
                "getBatteryStatus",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getBatteryIsChargeOut",
                "getBatteryIsChargeOut",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getBatteryChargeSpeed",
                "getBatteryChargeSpeed",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getBatteryPercent",
                "getBatteryPercent",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getDeviceIsInteractive",
                "getDeviceIsInteractive",
                arrayOf<Class<*>>()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getDeviceIsKeyguardLocked",
                "getDeviceIsKeyguardLocked",
                arrayOf<Class<*>>()
            )
            // A bare arrayOf() infers its element type Class<*> from the parameter and so selects
            // the same no-parameter overload as arrayOf<Class<*>>() above.
            nativeObj.registerJavaMethod(
                jsNative,
                "getAppScopeStorageDir",
                "getAppScopeStorageDir",
                arrayOf()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getOverseaSupportLanguageCode",
                "getOverseaSupportLanguageCode",
                arrayOf()
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getPackageName",
                "getPackageName",
                arrayOf()
            )
            // getTextWidth takes a string followed by a primitive double.
            nativeObj.registerJavaMethod(
                jsNative,
                "getTextWidth",
                "getTextWidth",
                arrayOf(stringClass, doubleClass)
            )
            // Takes a single script array, delivered as a V8Array.
            nativeObj.registerJavaMethod(
                jsNative,
                "setBaseSceneVideoPaths",
                "setBaseSceneVideoPaths",
                arrayOf(v8ArrayClass)
            )

            // IO
            nativeObj.registerJavaMethod(jsNative, "getFileMd5", "getFileMd5", arrayOf(stringClass))
            // Every IO entry takes a path string first; copyFile and writeFileContent take a
            // second string, whose meaning is fixed by the parameter order in JsNative.
            nativeObj.registerJavaMethod(jsNative, "getFileSize", "getFileSize", arrayOf(stringClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "isFileExist",
                "isFileExist",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(jsNative, "isDirectory", "isDirectory", arrayOf(stringClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "copyFile",
                "copyFile",
                arrayOf(stringClass, stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "readFileContent",
                "readFileContent",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "writeFileContent",
                "writeFileContent",
                arrayOf(stringClass, stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "deleteFolder",
                "deleteFolder",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "deleteFile",
                "deleteFile",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getFoldersFileList",
                "getFoldersFileList",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getFoldersFileListSize",
                "getFoldersFileListSize",
                arrayOf(stringClass)
            )

            // initConfigSp takes no arguments; the getConfigSp and setConfigSp entries after it
            // mirror the getSp and setSp entries one for one, in names and in parameter types.
            nativeObj.registerJavaMethod(jsNative, "initConfigSp", "initConfigSp", arrayOf())
            // Each getter takes only the key string.
            nativeObj.registerJavaMethod(
                jsNative,
                "getConfigSpInt",
                "getConfigSpInt",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getConfigSpLong",
                "getConfigSpLong",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getConfigSpFloat",
                "getConfigSpFloat",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getConfigSpBoolean",
                "getConfigSpBoolean",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "getConfigSpString",
                "getConfigSpString",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setConfigSpInt",
                "setConfigSpInt",
                arrayOf(stringClass, intClass)
            )
            // setConfigSpLong and setConfigSpFloat declare their value as a double, not a long or
            // a float, so the JsNative methods must take a primitive double as their second
            // parameter or the lookup fails.
            nativeObj.registerJavaMethod(
                jsNative,
                "setConfigSpLong",
                "setConfigSpLong",
                arrayOf(stringClass, doubleClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setConfigSpFloat",
                "setConfigSpFloat",
                arrayOf(stringClass, doubleClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setConfigSpBoolean",
                "setConfigSpBoolean",
                arrayOf(stringClass, booleanClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setConfigSpString",
                "setConfigSpString",
                arrayOf(stringClass, stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "configSpContainKey",
                "configSpContainKey",
                arrayOf(stringClass)
            )
            // These have the same shapes as the config group: getters take a key, setters take a
            // key and a value, and the long and float setters again take a double.
            nativeObj.registerJavaMethod(jsNative, "getSpInt", "getSpInt", arrayOf(stringClass))
            nativeObj.registerJavaMethod(jsNative, "getSpLong", "getSpLong", arrayOf(stringClass))
            nativeObj.registerJavaMethod(jsNative, "getSpFloat", "getSpFloat", arrayOf(stringClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "getSpBoolean",
                "getSpBoolean",
                arrayOf(stringClass)
            )
            nativeObj.registerJavaMethod(jsNative, "getSpString", "getSpString", arrayOf(stringClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "setSpInt",
                "setSpInt",
                arrayOf(stringClass, intClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setSpLong",
                "setSpLong",
                arrayOf(stringClass, doubleClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setSpFloat",
                "setSpFloat",
                arrayOf(stringClass, doubleClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setSpBoolean",
                "setSpBoolean",
                arrayOf(stringClass, booleanClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "setSpString",
                "setSpString",
                arrayOf(stringClass, stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "spContainKey",
                "spContainKey",
                arrayOf(stringClass)
            )

            // httpPost takes four strings and httpGet takes three; because every argument has the
            // same type, reordering JsNative's parameters would still pass the lookup but would
            // silently change which script argument lands where.
            nativeObj.registerJavaMethod(
                jsNative,
                "httpPost",
                "httpPost",
                arrayOf(stringClass, stringClass, stringClass, stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "httpGet",
                "httpGet",
                arrayOf(stringClass, stringClass, stringClass)
            )
            // download takes two strings, matched by position.
            nativeObj.registerJavaMethod(jsNative, "download", "download", arrayOf(stringClass, stringClass))

            // Video
            nativeObj.registerJavaMethod(jsNative, "getVideoInfo", "getVideoInfo", arrayOf(intClass))
            // The video entries mostly take an int as their first argument, with the meaning of
            // that int defined by JsNative.
            nativeObj.registerJavaMethod(jsNative, "setManagerVideoInfo", "setManagerVideoInfo", arrayOf(stringClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "saveVideoInfo", "saveVideoInfo", arrayOf(intClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "fetchVideoInfo", "fetchVideoInfo", arrayOf(intClass, booleanClass))
            nativeObj.registerJavaMethod(jsNative, "videoElementGetPath", "videoElementGetPath", arrayOf(intClass, intClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "videoElementSetDuration",
                "videoElementSetDuration",
                arrayOf(intClass, intClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "videoElementSetLooping",
                "videoElementSetLooping",
                arrayOf(intClass, booleanClass)
            )
            // createVideoElement takes ten parameters in this exact order: an array, three
            // doubles, two booleans and four strings. JsNative's declaration must list the same
            // ten types in the same order.
            nativeObj.registerJavaMethod(
                jsNative,
                "createVideoElement",
                "createVideoElement",
                arrayOf(v8ArrayClass, doubleClass, doubleClass, doubleClass, booleanClass, booleanClass, stringClass, stringClass, stringClass, stringClass)
            )
            nativeObj.registerJavaMethod(
                jsNative,
                "videoElementAddSourceDst",
                "videoElementAddSourceDst",
                arrayOf(intClass, v8ArrayClass, stringClass)
            )
            nativeObj.registerJavaMethod(jsNative, "videoElementMoveSourceNext", "videoElementMoveSourceNext", arrayOf(intClass, stringClass, stringClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "videoElementIsVideoExits",
                "videoElementIsVideoExits",
                arrayOf(intClass, stringClass)
            )
            nativeObj.registerJavaMethod(jsNative, "videoElementPlayNext", "videoElementPlayNext", arrayOf(intClass, stringClass, booleanClass))
            nativeObj.registerJavaMethod(jsNative, "videoElementGetVideoListSize", "videoElementGetVideoListSize", arrayOf(intClass))
            nativeObj.registerJavaMethod(jsNative, "videoElementRemoveSource", "videoElementRemoveSource", arrayOf(intClass, stringClass))
            nativeObj.registerJavaMethod(
                jsNative,
                "removeVideoSourceByPreloadIdx",
                "removeVideoSourceByPreloadIdx",
                arrayOf(intClass, stringClass)
            )

            // createAlphaVideoElement, createAtlasElement, createImageElement and
            // createSpineElement all begin with a string followed by three doubles, then differ in
            // their trailing booleans and strings.
            nativeObj.registerJavaMethod(jsNative, "createAlphaVideoElement", "createAlphaVideoElement", arrayOf(stringClass, doubleClass, doubleClass, doubleClass, booleanClass, booleanClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "createAtlasElement", "createAtlasElement", arrayOf(stringClass, doubleClass, doubleClass, doubleClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "elementTweenPos", "elementTweenPos", arrayOf(intClass, doubleClass, doubleClass, intClass, stringClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "elementSetScale", "elementSetScale", arrayOf(intClass, doubleClass, doubleClass))
            nativeObj.registerJavaMethod(jsNative, "elementTweenScale", "elementTweenScale", arrayOf(intClass, doubleClass, doubleClass, intClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "elementTweenAlpha", "elementTweenAlpha", arrayOf(intClass, doubleClass, doubleClass, intClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "elementTweenAlphaDisappear", "elementTweenAlphaDisappear", arrayOf(intClass, intClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "elementSetVisible", "elementSetVisible", arrayOf(intClass, booleanClass))
            nativeObj.registerJavaMethod(jsNative, "elementDestroy", "elementDestroy", arrayOf(intClass))
            nativeObj.registerJavaMethod(jsNative, "createImageElement", "createImageElement", arrayOf(stringClass, doubleClass, doubleClass, doubleClass, stringClass))
            // createTextElement takes a string, an int, three doubles and three ints, eight
            // parameters in all.
            nativeObj.registerJavaMethod(jsNative, "createTextElement", "createTextElement", arrayOf(stringClass, intClass, doubleClass, doubleClass, doubleClass, intClass, intClass, intClass))
            nativeObj.registerJavaMethod(jsNative, "elementShow", "elementShow", arrayOf(intClass, intClass))
            nativeObj.registerJavaMethod(jsNative, "elementSetText", "elementSetText", arrayOf(intClass, stringClass, booleanClass))
            nativeObj.registerJavaMethod(jsNative, "elementSetPosition", "elementSetPosition", arrayOf(intClass, doubleClass, doubleClass))
            nativeObj.registerJavaMethod(jsNative, "imageElementSetPath", "imageElementSetPath", arrayOf(intClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "createSpineElement", "createSpineElement", arrayOf(stringClass, doubleClass, doubleClass, doubleClass, stringClass, stringClass, stringClass))
            nativeObj.registerJavaMethod(jsNative, "elementPlayAnimation", "elementPlayAnimation", arrayOf(intClass, stringClass, booleanClass))
            // createRectElement takes four ints, three doubles and two ints, nine parameters, with
            // no string among them.
            nativeObj.registerJavaMethod(jsNative, "createRectElement", "createRectElement", arrayOf(intClass, intClass, intClass, intClass, doubleClass, doubleClass, doubleClass, intClass, intClass))
            nativeObj.registerJavaMethod(jsNative, "rectElementSetColor", "rectElementSetColor", arrayOf(intClass, doubleClass, doubleClass, doubleClass, doubleClass))


            nativeObj.registerJavaMethod(jsNative, "getVideoElementPreloadListLength", "getVideoElementPreloadListLength", arrayOf(intClass))
            // clearUnusedElement receives the whole script array as one V8Array argument.
            nativeObj.registerJavaMethod(jsNative, "clearUnusedElement", "clearUnusedElement", arrayOf(v8ArrayClass))
            // onPause and onResume take no arguments and are exposed here so scripts can call
            // them.
            nativeObj.registerJavaMethod(jsNative, "onPause", "onPause", arrayOf())
            nativeObj.registerJavaMethod(jsNative, "onResume", "onResume", arrayOf())
            // generateTimerId takes no arguments. addTimer, registered next, is the only entry
            // using longClass, so its JsNative counterpart must declare a primitive long as its
            // second parameter.
            nativeObj.registerJavaMethod(jsNative, "generateTimerId", "generateTimerId", arrayOf())
            nativeObj.registerJavaMethod(jsNative, "addTimer", "addTimer", arrayOf(intClass, longClass, booleanClass))
            // removeTimer takes one int; clearTimers takes none.
            nativeObj.registerJavaMethod(jsNative, "removeTimer", "removeTimer", arrayOf(intClass))
            nativeObj.registerJavaMethod(jsNative, "clearTimers", "clearTimers", arrayOf())
            // The three tracking entries, ending with track, each take a single string.
            nativeObj.registerJavaMethod(jsNative, "trackToFeibao", "trackToFeibao", arrayOf(stringClass))
            nativeObj.registerJavaMethod(jsNative, "trackToUmeng", "trackToUmeng", arrayOf(stringClass))
            nativeObj.registerJavaMethod(jsNative, "track", "track", arrayOf(stringClass))
        } catch (e: Throwable) {
            // The throwable is logged and not rethrown, so the caller cannot tell whether every
            // function was registered. Functions after the failing one are simply absent from
            // Native, and a script that reaches for one finds no such property.
            Logger3.e("V8ScriptBridge", "registerJavaMethods: ", e)
        } finally {
            // Runs after success and failure alike. It releases only this Java handle, while the
            // script object lives on through the global Native property, so nativeObj must not be
            // used after this point.
            nativeObj.close()

        }
    }

}
