package ad.load;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.wx.desktop.core.util.ContextUtil;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.MutableStateFlow;

import common.ModuleApi;

/**
 * The ad methods are Kotlin suspend functions seen from Java. The last parameter is the
 * continuation, and the Object return is either the result or the suspension marker.
 */
public interface VideoAdService extends ModuleApi {

    void init(Application application, boolean debug, String uniqueId);
    void setUserId(String userId);
    void release();

    /**
     * 预加载激励视频广告
     * @param activity 调用的页面
     * @param codeId 广告的Id
     */
    @MainThread
    Object preloadRewardAd(Activity activity, String codeId, Continuation<? super MutableStateFlow<AdLoadState>> continuation);
    /**
     * 加载原生广告
     * @param adCount 请求广告数量
     * @param activity 调用的页面
     * @param container 显示广告的容器
     * @param adUnitCodeId 广告的ID
     *
     */
    @MainThread
    Object loadFeedAd(int adCount,
                      Activity activity,
                      ViewGroup container,
                      String adUnitCodeId,
                      Continuation<? super StateFlow<? extends AdLoadState>> continuation);

    /**
     * 显示原生广告
     * @param showIndex 显示广告的位置
     * @param activity 调用的页面
     * @param container 显示广告的容器
     *
     */
    @MainThread
    Object showFeedAd(int showIndex,
                      Activity activity,
                      FrameLayout container,
                      Continuation<? super Unit> continuation);


    /**
     * 展示插屏广告
     * @param activity 调用的页面
     * @param codeId 广告的ID
     * @param name 对应UI的名字或者key值
     */
    @MainThread
    Object showInterstitialAd(Activity activity, String codeId, String name, long validTimeSpan, Continuation<? super Unit> continuation);

    /**
     * 展示激励视频广告
     * @param activity 调用的页面
     * @param codeId 广告的ID
     */
    @MainThread
    Object showRewardAd(Activity activity, String codeId, long playPointTimeSpan, long validTimeSpan, Continuation<? super Unit> continuation);




    final class ServiceHolder {

        static final ServiceHolder INSTANCE = new ServiceHolder();

        private ServiceHolder() {}

        /**
         * The router lookup runs on every call; nothing is cached here.
         */
        public final VideoAdService getService() {
            return (VideoAdService) ContextUtil.getInitializer().getFinder().getProvider("/third/mengbao_video_ad");
        }

    }

    /**
     * Interface fields are implicitly public static final, so callers reach the service through
     * VideoAdService.INSTANCE.getService().
     */
    ServiceHolder INSTANCE = ServiceHolder.INSTANCE;
}
