/*
 * Handles calls that H5 pages make into the app from a WebView. Each public method takes the
 * WebView, a JSON argument, a JsCallback and a Handler. Some methods answer the page at once
 * through JsCallback.b; the client-context and header objects they return are built once and kept
 * in static fields shared by every WebView. Other methods forward work to the native screen by
 * posting a Message with one of the COMMAND_ codes to the given Handler, carrying a JSFinishEvent,
 * a JSClientTitleEvent, Bundle values or arg1. Token and statistics requests pass straight to
 * CommonRegisterManager, and openBrowser and startActivity launch Intents from the WebView's
 * Context.
 */
package com.platform.oms.ui.js;

import aa.b_2;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import ca.d_2;

import com.platform.usercenter.basic.provider.UCSystemInfoXor8Provider;
import com.platform.usercenter.jsbridge.JsCallback;
import com.platform.usercenter.network.header.UCHeaderHelper;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import r9.f_2;
import r9.g_2;

import u9.a_2;

import w9.c_2;

/**
 * user-center.js中 通用方法
 */
public class JSCommondMethod {
    /**
     * Message.what codes posted to the caller's Handler by the methods below. controlNativeTitle
     * also turns 603 and 604 into the strings "603" and "604" and uses them as Bundle keys.
     */
    public static final int COMMAND_SHOWORHIDE_ACTIONBAR = 603;
    public static final int COMMAND_SET_STATUSBAR_COLOR = 604;
    public static final int COMMAND_EVENT_SET_CLIENT_ACTIONBAR = 605;
    public static final int COMMAND_EVENT_ONFINISH_RESULT = 606;//onFinish()结果返回
    public static final int COMMAND_EVENT_ONDOMLOADFINISH_RESULT = 607;
    public static final int COMMAND_EVENT_SET_WEBVIEW_HEIGHT = 608;
    public static final int COMMAND_EVENT_OPEN_PRIVACY_PAGE = 609;

    /**
     * These are javascript: URLs. Each calls the page function only if window defines it, so a
     * page without onRefresh or next is left unchanged.
     */
    public static final String JS_H5_PAGE_REFRESH = "javascript:if(window.onRefresh){onRefresh()}";
    public static final String JS_H5_NEXT_BTN_PRESS = "javascript:if(window.next){next()}";
    private static final String TAG = "JSCommondMethod";

    /**
     * Both objects are filled lazily from the first WebView that asks, then reused for every later
     * call in the process, whichever WebView makes it.
     */
    private static JSONObject sClientContext;
    private static JSONObject sHeaderJson;


    /***********************************************************************************************
     * 退出H5
     * 入参:json
     * 默认退出H5 若需特殊处理 提交给客户端处理 H5侧不处理
     * {
     * "needResult":"true/false", //页面是否需返回结果
     * "operate": {//非必填
     * "operateSuccess":"true/false"
     * "operateType":" noteEncryption/ noteDecryption/authentication/loginVerify" //操作类型
     * "operateResult":" 操作结果"
     * }
     * }
     ***********************************************************************************************/
    public static void onFinish(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        // The toast runs first, so a "message" field in the same JSON is shown before the finish
        // event is posted.
        showToast(webView, json, jsCallback, handler);
        // The event is tagged with the sending WebView's hashCode, the same tag setClientTitle
        // uses.
        JSFinishEvent mJSFinishEvent = new JSFinishEvent(webView.hashCode());
        if (json != null) {
            //退出H5后是否需要返回结果
            mJSFinishEvent.needResult = json.optBoolean("needResult");//默认不需提供结果
            if (mJSFinishEvent.needResult) {
                // optString gives "" when the key is missing, so parsing is skipped. When operate
                // is a nested object, its JSON text is returned here and fromGson parses it again.
                String operate = json.optString("operate");
                if (!TextUtils.isEmpty(operate)) {
                    //客户端传递操作的结果
                    mJSFinishEvent.operate = JSFinishEvent.JSFinishOperate.fromGson(operate);
                }
            }
        }
        // The message is posted even when json is null; the event then has needResult false and
        // operate null. The page gets no JsCallback reply.
        Message msg = handler.obtainMessage(COMMAND_EVENT_ONFINISH_RESULT);
        msg.obj = mJSFinishEvent;
        handler.sendMessage(msg);
    }

    /**
     * 封装 页面操作相关信息，用于告知 客户端
     */
    public static class JSFinishEvent {
        /**
         * Set to the WebView hashCode by onFinish.
         */
        public int eventTag;
        public JSFinishOperate operate;
        public boolean needResult = false;

        public JSFinishEvent(int eventTag) {
            this.eventTag = eventTag;
        }

        public JSFinishEvent(boolean needResult, JSFinishOperate operate, int eventTag) {
            this(eventTag);
            this.needResult = needResult;
            this.operate = operate;
        }

        /**
         * 具体异常操作的信息
         */
        public static class JSFinishOperate {
            public static final String KEY_OPERATE_TYPE_AUTHENTICATION = "authentication";//认证
            public static final String KEY_OPERATE_TYPE_LOGIN_VERIFY = "loginVerify";//登录验证
            public static final String KEY_OPERATE_TYPE_NOTE_ENCRYPT = "noteEncryption";//加密
            public static final String KEY_OPERATE_TYPE_NOTE_DECRYPT = "noteDecryption";//解密
            public static final String KEY_OPERATE_TYPE_FINDCODE2LOGOUT = "findPwd2Logout";//找回密码，切换账号

            public boolean operateSuccess;
            public String operateType;
            public String operateResult;

            /**
             * Returns null for empty text or malformed JSON, logging the JSONException in the
             * latter case. Otherwise the three fields are filled by z9.a_2 from the keys
             * operateSuccess, operateType and operateResult.
             */
            public static JSFinishOperate fromGson(String json) {
                if (TextUtils.isEmpty(json)) {
                    return null;
                }
                try {
                    JSONObject mJSONObject = new JSONObject(json);
                    JSFinishOperate operate = new JSFinishOperate();
                    operate.operateSuccess = z9.a_2.b(mJSONObject, "operateSuccess");
                    operate.operateType = z9.a_2.d(mJSONObject, "operateType");
                    operate.operateResult = z9.a_2.d(mJSONObject, "operateResult");
                    return operate;
                } catch (JSONException e) {
                    b_2.i(TAG, e);
                }
                return null;
            }

            @Override
            public String toString() {
                return "JSFinishOperate{" +
                        "operateSuccess=" + operateSuccess +
                        ", operateType='" + operateType + '\'' +
                        ", operateResult='" + operateResult + '\'' +
                        '}';
            }
        }
    }

    /**
     * 格式化 客户端上下文对象
     * JSONObject格式返回
     */
    private static JSONObject formatClientContext(Context context) {
        // With no Context nothing is built, and the caller receives null.
        if (context == null) {
            return null;
        }
        // Device and app fields go under fixed keys, two of which come from
        // UCSystemInfoXorProvider getters rather than literals. Any JSONException discards the
        // whole object, and the method returns null.
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("imei", c_2.r(context));
            mJSONObject.put("model", c_2.q());//手机型号
            mJSONObject.put("serial",c_2.A());
            mJSONObject.put("mac",c_2.m(context));
            mJSONObject.put(UCSystemInfoXorProvider.getPropertyKeyOsVersionXor8(), UCSystemInfoXor8Provider.romVersionPropertySystemName());
            mJSONObject.put("romBuildDisplay",c_2.w());
            mJSONObject.put(UCSystemInfoXorProvider.getPropertyKeyExpXor8(), d_2.a);//exp定义
            mJSONObject.put("packagename", context.getPackageName());//包名
            mJSONObject.put("appVersion", a_2.k(context, context.getPackageName()));//版本号
            return mJSONObject;
        } catch (JSONException e) {
            b_2.i(TAG, e);
        }
        return null;
    }

    /**
     * 显示一个吐丝，内容为message
     * <p>
     * 格式：
     * {
     * "message":""
     * }
     */
    public static void showToast(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        // With a null json, or an empty or missing message, nothing is shown. jsCallback is not
        // used, so the page gets no reply.
        if (json != null) {
            //message
            String message = json.optString("message");//吐丝的属性
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(webView.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public static void getToken(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        CommonRegisterManager.getInstance().getToken(webView, json, jsCallback, handler);
    }

    public static void statisticsDCS(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        CommonRegisterManager.getInstance().statisticsDCS(webView, json, jsCallback, handler);
    }

    public static String getClientContext(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        //格式化 获取 本地上下文对象
        if (sClientContext == null) {
            // Only the first call builds the object; later calls reuse it no matter which WebView
            // asks.
            sClientContext = formatClientContext(webView.getContext());
        }
        try {
            // The language fields are rewritten on every call, so a locale change after caching
            // still reaches the page. The device fields keep the values captured the first time.
            sClientContext.put("language", Locale.getDefault().getLanguage());
            //补充 语言信息 作为单独字段给 H5
            sClientContext.put("languageTag",c_2.l());
        } catch (JSONException e) {
            b_2.i(TAG, e);
        }
        // The page receives the object through the callback and the same content as the returned
        // text.
        JsCallback.b(jsCallback, true, sClientContext, null);
        return sClientContext.toString();
    }

    public static String getHeaderJson(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        // Built once; later calls return the cached headers and ignore the WebView passed in.
        if(sHeaderJson == null){
            try {
                sHeaderJson = new JSONObject();
                // Four Ext-* fields come from UCHeaderHelper. Then the g_2.a and f_2.b maps are
                // merged and copied in. Because of putAll, f_2 values win on a key clash, and
                // copied keys overwrite any earlier field with the same name.
                sHeaderJson.put("Ext-System", UCHeaderHelper.createExtSystem(webView.getContext(), false));
                sHeaderJson.put("Ext-App", UCHeaderHelper.createExtApp(webView.getContext()));
                sHeaderJson.put("Ext-USER", UCHeaderHelper.createExtUser(webView.getContext(), false));
                sHeaderJson.put("Ext-Mobile", UCHeaderHelper.createExtMobile(webView.getContext(), false));
                //创建 http 定制化请求头
                Map<String,String> headers = g_2.a(webView.getContext(),null);
                //公共参数
                headers.putAll(f_2.b(webView.getContext(),null));
                //遍历添加
                try {
                    // A failure while copying map entries is only logged; the partly filled object
                    // is kept and cached.
                    Set<String> keySet = headers.keySet();
                    for (String key:keySet) {
                        sHeaderJson.put(key,headers.get(key));
                    }
                }catch (Exception e1){
                    b_2.i(TAG, e1);
                }
            } catch (JSONException e) {
                // sHeaderJson was already assigned before any put, so a JSONException leaves a
                // partial object cached for all later calls.
                b_2.i(TAG, e);
            }
        }
        // The success flag simply reflects whether an object exists.
        JsCallback.b(jsCallback, sHeaderJson != null, sHeaderJson, null);
        return sHeaderJson.toString();
    }

    /**
     * H5 页面加载完毕回调
     */
    public static void onDomLoadFinish(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        // The page is answered first; then code 607 is posted with no payload.
        JsCallback.b(jsCallback, true, null, null);
        Message msg = handler.obtainMessage(COMMAND_EVENT_ONDOMLOADFINISH_RESULT);
        handler.sendMessage(msg);
    }

    public static void controlNativeTitle(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        if (json != null) {
            Message message = Message.obtain();
            message.what = COMMAND_SHOWORHIDE_ACTIONBAR;
            // A missing isShow is sent as false and a missing statusBarColor as "". When json is
            // null, nothing is posted and the page gets no reply.
            message.getData().putBoolean(String.valueOf(COMMAND_SHOWORHIDE_ACTIONBAR), json.optBoolean("isShow"));
            message.getData().putString(String.valueOf(COMMAND_SET_STATUSBAR_COLOR), json.optString("statusBarColor"));
            handler.sendMessage(message);
        }
    }

    /**
     * 打开系统浏览器
     * {
     * "url": ""
     * }
     */
    public static void openBrowser(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        if (json != null) {
            // A missing url becomes "" and parses to an empty Uri. A launch failure, such as no
            // app able to handle the Intent, is caught and logged.
            String url = json.optString("url");
            //开启activity 传递参数
            try {
                Uri uri = Uri.parse(url);
                //系统浏览器的Action
                Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
                webView.getContext().startActivity(webIntent);
            } catch (Exception e) {
                b_2.i(TAG, e);
            }
            // Success is reported even when the launch above threw.
            JsCallback.b(jsCallback, true, null, null);
        }
    }

    /**
     * 打开客户端页面
     * {
     * "action": "",//action
     * "pkgName": "",//包名
     * "extra": [
     * { "key":"extra_key",
     * "value":"extra_value"}
     * ]
     * }
     */
    public static void startActivity(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        if (json != null) {
            // The boolean from startActivity is ignored, so the page is told true even when
            // nothing was launched.
            ActivityGSON activityGSON = ActivityGSON.fromJson(json);
            activityGSON.startActivity(webView.getContext());
            JsCallback.b(jsCallback, true, null, null);
        }
    }

    /**
     * No action is taken and the callback is never answered.
     */
    public static void showClientDialog(WebView webView, JSONObject jsonObject, JsCallback jsCallback, Handler handler) {
    }

    /**
     * 打印 H5 日志
     */
    public static void printLog(WebView webView, String msg, JsCallback jsCallback, Handler handler) {
        // The argument arrives as a raw String, not JSON, and is logged unchanged.
        b_2.h("js callback printLog = " + msg);
    }

    /**
     * 刷新
     */
    public static void refresh(WebView webView, JSONObject jsonObject, JsCallback jsCallback, Handler handler) {
        // Reload is started first, then the page is answered.
        webView.reload();
        JsCallback.b(jsCallback, true, null, null);
    }

    /**
     * 客户端启动Activity GSON对象
     */
    private static class ActivityGSON {
        /**
         * Filled by fromJson from the H5 JSON; every value is a String.
         */
        public String action;
        public String pkgName;
        public Map<String, String> extra;

        /**
         * 返回 ActivityGSON 装填数据
         */
        public static ActivityGSON fromJson(JSONObject json) {
            // A missing action or pkgName becomes "". extra stays null when the array is absent or
            // empty. Non-object items are skipped, a duplicate key keeps its last value, and a
            // missing key is stored as "".
            ActivityGSON activityGSON = new ActivityGSON();
            activityGSON.action = json.optString("action");//action
            activityGSON.pkgName = json.optString("pkgName");//pkgName
            JSONArray mJSONArray = json.optJSONArray("extra");//extra
            if (mJSONArray != null && mJSONArray.length() > 0) {
                activityGSON.extra = new HashMap<String, String>();
                for (int i = 0; i < mJSONArray.length(); i++) {
                    JSONObject item = mJSONArray.optJSONObject(i);
                    if (item != null) {
                        activityGSON.extra.put(item.optString("key"), item.optString("value"));
                    }
                }
            }
            return activityGSON;
        }

        public boolean startActivity(Context context) {
            // An empty action returns false without launching. A non-empty pkgName limits the
            // Intent to that package.
            if (context != null && !TextUtils.isEmpty(action)) {
                Intent mIntent = new Intent(action);
                if (!TextUtils.isEmpty(pkgName)) {
                    mIntent.setPackage(pkgName);
                }
                //增添 扩展数据 extra
                if (extra != null && !extra.isEmpty()) {
                    Set<String> keys = extra.keySet();
                    for (String key : keys) {
                        // Each extra is put as a String value.
                        mIntent.putExtra(key, extra.get(key));
                    }
                }
                // Any launch exception is logged and turned into false.
                try {
                    context.startActivity(mIntent);
                    return true;
                } catch (Exception e) {
                    b_2.i(TAG, e);
                }
            }
            return false;
        }
    }

    /**
     * 根据H5页面高度设置WebView高度
     */
    public static void setWebViewHeight(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        if (json != null) {
            // optInt gives 0 when the key is missing and coerces numeric strings; for example,
            // "webviewHeight":"480" puts 480 into arg1.
            int webviewHeight = json.optInt("webviewHeight");
            Message message = Message.obtain();
            message.what = COMMAND_EVENT_SET_WEBVIEW_HEIGHT;
            message.arg1 = webviewHeight;
            handler.sendMessage(message);
            JsCallback.b(jsCallback, true, null, null);
        }
    }

    /**
     * Carries the title-bar settings from setClientTitle to the Handler in msg.obj. Being
     * Parcelable, it can also be written into a Parcel.
     */
    public static class JSClientTitleEvent implements Parcelable {
        public int eventTag;
        public String title;
        public boolean isNeedBackIcon;
        public boolean isNeedRightIcon;
        public String nextText;

        public JSClientTitleEvent(int eventTag, String title, boolean isNeedBackIcon, boolean isNeedRightIcon, String nextText) {
            this.eventTag = eventTag;
            this.title = title;
            this.isNeedBackIcon = isNeedBackIcon;
            this.isNeedRightIcon = isNeedRightIcon;
            this.nextText = nextText;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The write order must match the read order in the Parcel constructor. Each boolean is
            // written as a byte, 1 or 0.
            dest.writeInt(this.eventTag);
            dest.writeString(this.title);
            dest.writeByte(this.isNeedBackIcon ? (byte) 1 : (byte) 0);
            dest.writeByte(this.isNeedRightIcon ? (byte) 1 : (byte) 0);
            dest.writeString(this.nextText);
        }

        protected JSClientTitleEvent(Parcel in) {
            this.eventTag = in.readInt();
            this.title = in.readString();
            // Any nonzero byte reads back as true.
            this.isNeedBackIcon = in.readByte() != 0;
            this.isNeedRightIcon = in.readByte() != 0;
            this.nextText = in.readString();
        }

        /**
         * Parcelable creator that rebuilds events through the Parcel constructor and makes typed
         * arrays.
         */
        public static final Creator<JSClientTitleEvent> CREATOR = new Creator<JSClientTitleEvent>() {
            @Override
            public JSClientTitleEvent createFromParcel(Parcel source) {
                return new JSClientTitleEvent(source);
            }

            @Override
            public JSClientTitleEvent[] newArray(int size) {
                return new JSClientTitleEvent[size];
            }
        };
    }

    public static void setClientTitle(WebView webView, JSONObject json, JsCallback jsCallback, Handler handler) {
        if (json != null) {
            // Defaults apply per missing key: title "", back icon true, right icon false, nextText
            // "". For example, {"title":"Login"} gives a back icon, no right icon and empty
            // nextText.
            String title = json.optString("title", "");
            boolean isNeedBackIcon = json.optBoolean("isNeedBackIcon", true);
            boolean isNeedRightIcon = json.optBoolean("isNeedRightIcon", false);
            String nextText = json.optString("nextText", "");
            // Tagged with the WebView hashCode, like the finish event.
            JSClientTitleEvent mJSClientTitleEvent = new JSClientTitleEvent(webView.hashCode(),
                    title, isNeedBackIcon, isNeedRightIcon, nextText);
            Message msg = handler.obtainMessage(COMMAND_EVENT_SET_CLIENT_ACTIONBAR);
            msg.obj = mJSClientTitleEvent;
            // Only the Handler is notified; the JsCallback gets no reply.
            handler.sendMessage(msg);
        }
    }
}
