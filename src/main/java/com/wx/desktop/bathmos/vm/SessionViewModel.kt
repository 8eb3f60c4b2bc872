/*
 * Holds LiveData for a screen's signed-in account and its background image.
 * getAccountWithCacheAndLogin binds the account through AccountProvider on an IO thread and posts
 * a JSON string: either the response with a referer object added, or a failure object it builds
 * itself. loadBackgroundImage picks a URL from the web config by day or night and by scheduled
 * periods. It may first post a local bitmap as a placeholder, then loads the URL with Glide, and
 * BackgroundImageListener decides what to post. Two Disposable fields make repeat calls reuse a
 * running request, and dispose cancels both.
 */
package com.wx.desktop.bathmos.vm

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.wx.desktop.api.account.AccountProvider
import com.wx.desktop.common.util.RefererUtils
import com.wx.desktop.core.httpapi.model.config.RespConfig
import com.misadex.exception.IpcApiException
import app.datastore.PreferenceUtil
import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import g1.MediaSaveUtils
import g1.TimeUtils
import io.reactivex.Single
import io.reactivex.SingleEmitter
import io.reactivex.disposables.Disposable
import mc.ConfigManager
import org.json.JSONObject
import logging.Logger3
import zc.ImagePaths

private const val TAG = "SessionViewModel"

class SessionViewModel : ViewModel() {
    val configLiveData = MutableLiveData<LoadingState>()//配置和背景图
    val stateLiveData = MutableLiveData<Boolean>()
    var referer: String? = null//浴室渠道码
    /**
     * Preference key under which BackgroundImageListener stores the last URL Glide loaded
     * successfully; loadBackgroundImage compares against it to decide whether a placeholder is
     * needed.
     */
    val loadedImgUrlKey = "LOADED_IMG_URL"// 已经加载过的图片地址
    var visibleLiveData = MutableLiveData<Boolean>()
    /**
     * While this is not disposed, the bind is still running, and repeat calls hand back the same
     * accountLiveData instead of starting a second bind.
     */
    private var loginDisposable: Disposable? = null
    private var accountLiveData: MutableLiveData<String>? = null
    private var bitmapDisposable: Disposable? = null
    val backgroundLiveData = MutableLiveData<Drawable>()// 加载背景

    /**
     * Cancels the account bind and the local bitmap load if they are still running; afterwards
     * both disposables count as disposed, so the next call starts a fresh request.
     */
    fun dispose() {
        loginDisposable?.dispose()
        bitmapDisposable?.dispose()
    }

    fun getAccountWithCacheAndLogin(): MutableLiveData<String> {
        // 如果已经有登录中的对象，直接返回
        if (loginDisposable != null && !loginDisposable!!.isDisposed && accountLiveData != null) {
            Logger3.logger.info(
                TAG,
                "AUTH getAccountWithCacheAndLogin requesting....,return."
            )
            return accountLiveData!!
        }
        Logger3.logger.info(TAG, "AUTH getAccountWithCacheAndLogin")
        // The referer must be JSON object text, because it is parsed with JSONObject below; with
        // no referer set, the default from RefererUtils is used.
        val refererTemp: String = referer ?: RefererUtils.getDefault()!!
        // A new LiveData is created for each new bind, so observers of an earlier call don't
        // receive this result.
        accountLiveData = MutableLiveData()
        loginDisposable = AccountProvider.FACTORY.resolve().bindAccount(refererTemp, true)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // Parsed outside the try, so a response that is not JSON makes the success
                // callback throw, and nothing is posted.
                var jsonObject = JSONObject(it)
                try {
                    val data = jsonObject.getJSONObject("data")
                    val isLogin = data.getBoolean("isLogin")
                    Logger3.logger.info(
                        TAG,
                        "AUTH getAccountAndLogin onSuccess isLogin : $isLogin referer : $refererTemp "
                    )
                    // Adds the referer under data; if parsing fails or data is missing, the catch
                    // only logs it and the finally still posts the response unchanged.
                    if (!TextUtils.isEmpty(refererTemp)) {
                        data.put("referer", JSONObject(refererTemp))
                    } else {
                        data.put("referer", JSONObject(RefererUtils.getDefault()!!))
                    }
                } catch (e: Exception) {
                    Logger3.logger.error(
                        TAG,
                        "AUTH getAccountAndLogin",
                        e
                    )
                } finally {
                    accountLiveData!!.postValue(jsonObject.toString())
                }
            }, {
                // Error code 10030 is logged only at info level; every other error is logged as an
                // error. Both cases then post the same failure JSON.
                if (it is IpcApiException && it.code == 10030) {
                    Logger3.logger.info(
                        TAG,
                        "getAccountAndLogin 用户取消了登录 $it"
                    )
                } else {
                    Logger3.logger.error(
                        TAG,
                        "AUTH getAccountAndLogin onFail",
                        it
                    )
                }
                // Builds a response shaped like a real one (code 0, success false, data.isLogin
                // false), so observers can parse the success and failure results the same way.
                val jsonObject = JSONObject()
                try {
                    val data = JSONObject()
                    data.put("isLogin", false)
                    if (!refererTemp.isEmpty()) {
                        data.put("referer", JSONObject(refererTemp))
                    }
                    jsonObject.put("code", 0)
                    jsonObject.put("msg", it.message)
                    jsonObject.put("success", false)
                    jsonObject.put("data", data)
                } catch (e: java.lang.Exception) {
                    Logger3.logger.error(
                        TAG,
                        "AUTH getAccountAndLogin onFail jsonE :" + e.message
                    )
                } finally {
                    Logger3.logger.info(
                        TAG,
                        "AUTH getAccountAndLogin: post $jsonObject"
                    )
                    accountLiveData!!.postValue(jsonObject.toString())
                }
            })
        return accountLiveData as MutableLiveData<String>
    }


    @SuppressLint("CheckResult")
    private fun loadLocalBitmap(context: Context, isDay: Boolean) {
        Logger3.logger.info(TAG, "start loadLocalBitmap isDay $isDay")
        val domain = ImagePaths.BASE
        val path = if (isDay) ImagePaths.DAY else ImagePaths.NIGHT
        val imgPath = domain + path
        // Returns early while an earlier local load is still running, so the placeholder is never
        // decoded twice at the same time.
        if(bitmapDisposable != null){
            if(!bitmapDisposable!!.isDisposed) {
                return
            }
        }
        // Decodes the bundled image off the main thread; a null bitmap becomes an error, so the
        // only result posted is a real drawable.
        bitmapDisposable = Single.create { emitter: SingleEmitter<BitmapDrawable> ->
            try {
                val bitmap: Bitmap? = MediaSaveUtils.loadBitmap(
                    context, imgPath
                )
                if (bitmap != null) {
                    emitter.onSuccess(BitmapDrawable(context.resources, bitmap))
                } else {
                    emitter.onError(NullPointerException("bitmap is null"))
                }
            } catch (t: Exception) {
                emitter.onError(t)
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Logger3.logger.info(TAG,"result is success")
                backgroundLiveData.postValue(it)
            },{
                Logger3.logger.error(TAG,"result is fail, error is $it")
            })
    }

    @SuppressLint("CheckResult", "SimpleDateFormat")
    fun loadBackgroundImage(context: Context) {
        val config: RespConfig.WebLoadConfig =
            ConfigManager.getInstance().webConfig
        // The day/night flag picks between the dayImg and nightImg fields at both levels below and
        // selects the local image path.
        val isDay =
            TimeUtils.isDayTime(config.dyaTime, config.nightTime)
        var imgUrl:String? = null
        val webBackImg = config.webBackImg
        if (webBackImg != null && !webBackImg.isEmpty()) {
            // Uses the first period whose window contains now. An item whose times fail to parse
            // is logged and skipped, and the later items are still checked.
            for (item in config.webBackImg) {
                try {
                    val timeFormat = "yyyy-MM-dd HH:mm"
                    val startTime = TimeUtils.parseTime(
                        timeFormat, item.startTime
                    )
                    // 配置截止时间往前推 3 秒，从而达到快要到时间前再切换的效果
                    val endTime = TimeUtils.parseTime(
                        timeFormat,
                        item.endTime
                    ) - 3 * 1000
                    val currentTime = System.currentTimeMillis()
                    // Both ends are inclusive. For example, an item ending at "… 20:00" stops
                    // matching at 19:59:57 because of the 3-second cut.
                    val inPeriod = startTime <= currentTime && currentTime <= endTime
                    if (inPeriod) {
                        imgUrl = if (isDay) item.dayImg else item.nightImg
                        break
                    }
                } catch (t: Throwable) {
                    Logger3.logger.error(
                        TAG,
                        "loadBathmosBackgroundImg",
                        t
                    )
                    continue
                }
            }
        }
        // Without a matching period, or when the matched image is empty, it falls back to the
        // config's default day or night image; if that is empty too, only the local bitmap is
        // shown.
        if(TextUtils.isEmpty(imgUrl)){
            imgUrl = if (isDay) config.dyaImg else config.nightImg
        }
        Logger3.logger.info(TAG, "start load $imgUrl")
        if (TextUtils.isEmpty(imgUrl)) {
            loadLocalBitmap(context, isDay)
            return
        }
        // 如果判断图片地址改变后，在本地加载一个保底的图片
        var localLoaded = false
        // A URL that differs from the last one stored (or none stored yet) may not be in Glide's
        // cache, so the local bitmap is shown first while the network load runs.
        if(imgUrl != PreferenceUtil.getString(loadedImgUrlKey, null)) {
            loadLocalBitmap(context, isDay)
            localLoaded = true
        }
        // submit() loads with no view target, so the only way the result reaches the UI is through
        // the listener posting to backgroundLiveData.
        Glide.with(context)
            .load(imgUrl)
            .addListener(BackgroundImageListener(localLoaded, this, context, isDay, imgUrl))
            .submit()
    }

    /**
     * Carries the state of one loadBackgroundImage call into Glide's callbacks; localLoaded
     * records whether that call already started the placeholder load.
     */
    internal class BackgroundImageListener(
        private val localLoaded: Boolean,
        private val sessionViewModel: SessionViewModel,
        private val context: Context,
        private val isDay: Boolean,
        private val imgUrl: String?
    ) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            // Falls back to the local bitmap only if this call has not already started it;
            // returning true tells Glide the failure has been handled.
            if(!localLoaded){
                sessionViewModel.loadLocalBitmap(context, isDay)
            }
            Logger3.logger.error(TAG, "onLoadFailed " + e?.message)
            return true
        }

        override fun onResourceReady(
            resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean
        ): Boolean {
            Logger3.logger.info(
                TAG,
                "onResourceReady"
            )
            // The network drawable is posted only when no placeholder was started for this call.
            // The URL is stored either way, so the next call with the same URL skips the
            // placeholder.
            if (!localLoaded) {
                sessionViewModel.backgroundLiveData.postValue(resource!!)
            }
            PreferenceUtil.putString(sessionViewModel.loadedImgUrlKey, imgUrl)
            return true
        }
    }
}
