/*
 * Builds render elements for text, video, alpha video, Spine skeletons and images with per-corner
 * colors, using fluent builders that collect settings and apply them to a new element in one build
 * call. Each setter stores a value and returns the builder through apply, so calls can be chained.
 * Build then reads the stored fields and configures the element. When no element ID was given,
 * build creates one from generateRandomId plus a hash code and keeps it in the builder. The two
 * video builders build inside withContext on the coroutine context passed to their constructor, so
 * their build must be called from a coroutine.
 */
package com.oplus.renderdesign.element

import android.content.Context
import android.graphics.Typeface
import com.sdk.effectfundation.math.Vector4
import app.media.crypto.MediaUri
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.withContext

/**
 * Singleton holding the builder classes and the ID generator they share.
 */
object ElementBuilder {

    /**
     * Common supertype of the builders; it adds no state or behavior of its own.
     */
    abstract class BaseElementBuilder() {
    }

    /**
     * Concatenates four random integers from 100000 to 999999 inclusive, each always six digits,
     * so the result is always 24 digits long; for example 482913, 100274, 999001 and 350118 give
     * "482913100274999001350118".
     */
    fun generateRandomId(): String {
        var proxyId = ""
        for (k in 0 until 4) {
            proxyId += (100000..999999).random()
        }
        return proxyId
    }

    /**
     * Collects text, size, position, line spacing, typeface and listeners, then applies them to a
     * new TextElement; text defaults to a single space and size to 100.
     */
    class TextElementBuilder : BaseElementBuilder() {
        var mX: Float = 0f
        var mY: Float = 0f
        var mElementId = ""
        var mTranslateZ = 0f
            private set
        private var mText = " "
        private var mTextSize = 100
        var mIsVisible = true
            private set
        private var mTypeface: Typeface? = null
        private var mAlignment = 0
        private var mTextMode = 0
        private var mLineSpace = 0
        private var mTextSizeListener: TextElement.TextMeasureListener? = null
        private var mTextStateListener: TextElement.TextStateListener? = null
        /**
         * Created once per builder, so the same TextAnimator instance goes to every element this
         * builder builds.
         */
        private var mTextAnimator = TextElement.TextAnimator()

        fun setPosition(x: Float, y: Float) = apply {
            mX = x
            mY = y
        }

        fun withElementId(v: String) = apply {
            mElementId = v
        }

        fun withLineSpacing(lineSpacing: Int) = apply {
            mLineSpace = lineSpacing
        }

        fun withText(text: String) = apply {
            mText = text
        }

        fun withTextSize(textSize: Int) = apply {
            mTextSize = textSize
        }

        fun withSizeListener(listener: TextElement.TextMeasureListener?) = apply {
            mTextSizeListener = listener
        }

        fun withTypeface(typeface: Typeface?) = apply {
            mTypeface = typeface
        }

        fun build(): TextElement {
            // The generated ID is written back into mElementId, so building twice yields two
            // elements with the same ID unless withElementId is called between builds. Here
            // hashCode() is the builder's own, and since an Int hash code may be negative, the
            // suffix can carry a minus sign.
            if (mElementId.isEmpty()) {
                mElementId = ElementBuilder.generateRandomId() + hashCode()
            }
            return TextElement(
                mElementId,
                mX, mY, mLineSpace, mTextMode,
                mTextAnimator,
                mText).apply {
                // Inside apply, unqualified names such as translateZ and visible resolve to the
                // new TextElement, while the m-prefixed fields still come from the builder.
                translateZ = mTranslateZ
                visible = mIsVisible
                setTypeface(mTypeface)
                // Keeps the element's current x and y and only sets z to mTranslateZ, the same value
                // already given to translateZ.
                setTranslate(translateX, translateY, mTranslateZ)
                setTextStateListener(mTextStateListener)
                setMeasureListener(mTextSizeListener)
                setTextSize(mTextSize)
                setAlignment(mAlignment)
            }
        }
    }

    /**
     * Builds an AlphaVideoElement on the coroutine context given here, which is also handed to the
     * element itself; volume defaults to 0, fade volume to 1 and looping to off.
     */
    class AlphaVideoElementBuilder(currentMainCoroutineContext: CoroutineContext) : BaseElementBuilder() {
        var mX: Float = 0f
            private set
        var mY: Float = 0f
            private set
        var mElementId = ""
        var mTranslateZ = 0f
            private set
        /**
         * Holds the caller's list by reference, so changes made to a mutable list after
         * withMediaUris but before build reach the playlist.
         */
        private var mMediaUris: List<MediaUri> = ArrayList()
        private var mVolume: Float = 0f
        private var mFadeVolume: Float = 1f
        var mIsVisible = true
            private set
        private var mIsLooping: Boolean = false
        private var mOnVideoSizeChangedListener: AlphaVideoElement.OnVideoSizeChangedListener? = null
        private var mOnVideoRepeatListener: AlphaVideoElement.OnVideoRepeatListener? = null
        private var mOnPreparedListener: AlphaVideoElement.OnPreparedListener? = null
        private var mOnSeekCompleteListener: AlphaVideoElement.OnSeekCompleteListener? = null
        private var mOnPlaylistUpdateListener: AlphaVideoElement.OnPlaylistUpdateListener? = null
        private var mOnFrameAvailableListener: AlphaVideoElement.OnFrameAvailableListener? = null
        private val mMainContext = currentMainCoroutineContext
        private var mOnCompletionListener: AlphaVideoElement.OnCompletionListener? = null

        fun withElementId(v: String) = apply {
            mElementId = v
        }

        /**
         * Suspends while switching to mMainContext, builds and configures the element there, and
         * returns it to the caller. Listeners that were never set are passed on as null.
         */
        suspend fun build(context: Context): AlphaVideoElement {
            //异步构造element
            return withContext(mMainContext) {
                // hashCode() here is the coroutine scope's
                if (mElementId.isEmpty()) {
                    mElementId = ElementBuilder.generateRandomId() + hashCode()
                }
                AlphaVideoElement(mMainContext, context, mElementId, mX, mY).apply {
                    setVolume(mVolume)
                    translateZ = mTranslateZ
                    visible = mIsVisible
                    setFadeVolume(mFadeVolume)
                    setPlaylist(mMediaUris)
                    setLooping(mIsLooping)
                    setOnCompletionListener(mOnCompletionListener)
                    setOnFrameAvailableListener(mOnFrameAvailableListener)
                    setOnPreparedListener(mOnPreparedListener)
                    setOnSeekCompleteListener(mOnSeekCompleteListener)
                    setOnVideoSizeChangedListener(mOnVideoSizeChangedListener)
                    setOnVideoRepeatListener(mOnVideoRepeatListener)
                    setOnPlaylistUpdateListener(mOnPlaylistUpdateListener)
                }
            }
        }

        /**
         * Stored as given, with no range check before it reaches setVolume in build.
         */
        fun withVolume(volume: Float) = apply {
            mVolume = volume
        }

        fun withFrameListener(frameListener: AlphaVideoElement.OnFrameAvailableListener?) = apply {
            mOnFrameAvailableListener = frameListener
        }

        fun withCompletionListener(listener: AlphaVideoElement.OnCompletionListener?) = apply {
            mOnCompletionListener = listener
        }

        fun withVideoRepeatListener(listener: AlphaVideoElement.OnVideoRepeatListener?) = apply {
            mOnVideoRepeatListener = listener
        }

        fun withSeekListener(listener: AlphaVideoElement.OnPreparedListener?) = apply {
            mOnPreparedListener = listener
        }

        fun withLooping(isLooping: Boolean) = apply {
            mIsLooping = isLooping
        }

        fun withMediaUris(items: List<MediaUri>) = apply {
            mMediaUris = items
        }

    }

    /**
     * Builds a VideoElement on the given coroutine context; unlike the alpha builder, volume
     * defaults to 1 and completion and error callbacks can also be given as plain lambdas.
     */
    class VideoElementBuilder(currentMainCoroutineContext: CoroutineContext) : BaseElementBuilder() {
        var mX: Float = 0f
        var mY: Float = 0f
        var mElementId = ""
        var mTranslateZ = 0f
            private set
        var mIsVisible = true
            private set
        /**
         * Kept by reference, like the alpha builder's list, and passed to setDataSource in build.
         */
        private var mSourcePaths: List<MediaUri> = ArrayList()
        private var mVolume: Float = 1f
        private var mIsLooping: Boolean = false
        private var mPlaybackRate: Float = 0f
        var mSizeChangedListener: ((width: Int, height: Int) -> Unit)? = null
            private set
        var mCompletionCallback: (() -> Unit)? = null
            private set
        private var mOnCompletionListener: VideoElement.OnCompletionListener? = null
        private var mOnPlaylistUpdateListener: VideoElement.OnPlaylistUpdateListener? = null
        private var mOnFrameAvailableListener: VideoElement.OnFrameAvailableListener? = null
        private var mOnPreparedListener: VideoElement.OnPreparedListener? = null
        private var mOnSeekCompleteListener: VideoElement.OnSeekCompleteListener? = null
        private var mOnVideoSizeChangedListener: VideoElement.OnVideoSizeChangedListener? = null
        private var mOnVideoRepeatListener: VideoElement.OnVideoRepeatListener? = null
        private val mMainContext = currentMainCoroutineContext
        var mOnErrorListener: ((error: Throwable) -> Unit)? = null
            private set

        fun setPosition(x: Float, y: Float) = apply {
            mX = x
            mY = y
        }

        fun withElementId(v: String) = apply {
            mElementId = v
        }

        fun withLooping(isLooping: Boolean) = apply {
            mIsLooping = isLooping
        }

        fun withPlaybackRate(rate: Float) = apply {
            mPlaybackRate = rate
        }

        /**
         * This setter and the other two lambda setters, setCompletionListener and
         * setErrorListener, return Unit rather than the builder, so they cannot be chained.
         */
        fun withSizeListener(listener: ((width: Int, height: Int) -> Unit)?) {
            mSizeChangedListener = listener
        }

        fun setCompletionListener(listener: () -> Unit) {
            mCompletionCallback = listener
        }

        fun withCompletionListener(listener: VideoElement.OnCompletionListener?) = apply {
            mOnCompletionListener = listener
        }

        fun withFrameListener(frameListener: VideoElement.OnFrameAvailableListener?) = apply {
            mOnFrameAvailableListener = frameListener
        }

        fun withPreparedListener(listener: VideoElement.OnPreparedListener?) = apply {
            mOnPreparedListener = listener
        }

        fun withVideoRepeatListener(listener: VideoElement.OnVideoRepeatListener?) = apply {
            mOnVideoRepeatListener = listener
        }

        fun setErrorListener(onError: (error: Throwable) -> Unit) {
            mOnErrorListener = onError
        }

        fun withMediaUris(mediaUriList: List<MediaUri>) = apply {
            mSourcePaths = mediaUriList
        }

        /**
         * Runs on mMainContext as the alpha builder does; isPreview goes only to the element
         * constructor and is not stored in the builder.
         */
        suspend fun build(context: Context, isPreview: Boolean): VideoElement {
            return withContext(mMainContext) {
                //异步构造element
                // hashCode() here is the coroutine scope's
                if (mElementId.isEmpty()) {
                    mElementId = ElementBuilder.generateRandomId() + hashCode()
                }
                VideoElement(mMainContext, context, mElementId, mX, mY, isPreview).apply {
                    setPlaybackRate(mPlaybackRate)
                    translateZ = mTranslateZ
                    visible = mIsVisible
                    setPlaybackSpeed(mVolume)
                    setDataSource(mSourcePaths)
                    setLooping(mIsLooping)
                    // The element holds one completion listener, so it reports to both the
                    // listener and the callback given through setCompletionListener.
                    setOnCompletionListener(object : VideoElement.OnCompletionListener {
                        // The wrapper reads the builder's fields when completion fires, not when
                        // build runs, so a listener or callback replaced after build still
                        // receives later completions.
                        override fun onCompletion(index: Int) {
                            mOnCompletionListener?.onCompletion(index)
                            mCompletionCallback?.invoke()
                        }
                    })
                    setSizeChangedListener(mSizeChangedListener)
                    setOnFrameAvailableListener(mOnFrameAvailableListener)
                    setOnPreparedListener(mOnPreparedListener)
                    setOnSeekCompleteListener(mOnSeekCompleteListener)
                    setOnVideoSizeChangedListener(mOnVideoSizeChangedListener)
                    setOnVideoRepeatListener(mOnVideoRepeatListener)
                    setOnPlaylistUpdateListener(mOnPlaylistUpdateListener)
                    // A single error callback goes to both setOnErrorListener and setErrorListener.
                    setOnErrorListener(mOnErrorListener)
                    setErrorListener(mOnErrorListener)
                }
            }
        }
    }

    /**
     * Builds a SpineElement; withName supplies the skeleton path and withTag the atlas path used
     * in build.
     */
    class ImageElementBuilder : BaseElementBuilder() {
        var mX: Float = 0f
            private set
        var mY: Float = 0f
            private set
        var mElementId = ""
        var mTranslateZ = 0f
            private set
        var mIsVisible = true
            private set

        private var ddsPngString: String = ""
        private var mAtlasPath: String = ""
        private var mRepeatable = false
        private var mIsPremultipliedAlpha = false

        fun withElementId(v: String) = apply {
            mElementId = v
        }

        fun withName(s: String) = apply {
            ddsPngString = s
        }

        fun withRepeatable(isRepeat: Boolean) = apply {
            this.mRepeatable = isRepeat
        }

        fun withTag(s: String) = apply {
            mAtlasPath = s
        }

        fun build(): SpineElement {
            if (mElementId.isEmpty()) {
                mElementId = ElementBuilder.generateRandomId() + hashCode()
            }
            return SpineElement(mElementId).apply {
                depth = mY
                margin = mX
                translateZ = mTranslateZ
                visible = mIsVisible
                setAtlasPath(mAtlasPath)
                setSkeletonPath(ddsPngString)
                setPremultiplied(mIsPremultipliedAlpha)
            }
        }
    }

    /**
     * Builds an ImageElement from an asset path, a file path and four optional corner colors; any
     * corner left unset reaches its setColor call as null.
     */
    class ShapeElementBuilder : BaseElementBuilder() {
        var mX: Float = 0f
        var mY: Float = 0f
        var mElementId = ""
        var mTranslateZ = 0f
            private set
        var mIsVisible = true
            private set
        /** 图片资源路径  */
        private var ddsPngString: String = ""
        /**
         * Set by withTag and passed to setFilePath in build.
         */
        private var perlinPngTag: String = ""

        // 左上 右上 右下 左下
        private var mLTColor: Vector4? = null
        private var mRTColor: Vector4? = null
        private var mRBColor: Vector4? = null
        private var mLBColor: Vector4? = null

        fun setPosition(x: Float, y: Float) = apply {
            mX = x
            mY = y
        }

        fun withElementId(v: String) = apply {
            mElementId = v
        }

        fun withName(s: String) = apply {
            ddsPngString = s
        }

        /**
         * Each of these four setters fills one corner: withCrop the right-bottom, withAnchor the
         * right-top, withRotation the left-top and withTranslation the left-bottom.
         */
        fun withCrop(v: Vector4) = apply {
            mRBColor = v
        }

        fun withAnchor(v: Vector4) = apply {
            mRTColor = v
        }

        fun withRotation(v: Vector4) = apply {
            mLTColor = v
        }

        fun withTranslation(v: Vector4) = apply {
            mLBColor = v
        }

        fun withTag(s: String) = apply {
            perlinPngTag = s
        }

        fun build(): ImageElement {
            // Same ID rule as the other builders: generated once, then kept for later builds.
            if (mElementId.isEmpty()) {
                mElementId = ElementBuilder.generateRandomId() + hashCode()
            }
            return ImageElement(mElementId).apply {
                depth = mY
                margin = mX
                translateZ = mTranslateZ
                visible = mIsVisible
                setAssetPath(ddsPngString)
                setFilePath(perlinPngTag)
                setColorLb(mLBColor)
                setColorRb(mRBColor)
                setColorLt(mLTColor)
                setColorRt(mRTColor)
            }
        }
    }
}
