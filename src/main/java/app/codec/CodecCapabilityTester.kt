/*
 * Probes whether the platform MediaCodec can decode bundled sample videos and caches the verdict
 * as JSON in preferences under SYSTEM_VIDEO_CAPABILITY. startTest runs runTest on a new thread;
 * runTest calls testSystemVideoCapability, stores the result, passes an integer code to the static
 * callback and then clears it. Each sample is tested by checkVideoSupport: it opens an extractor,
 * selects the video track, starts a decoder held in the codec field, feeds one sample and polls
 * for output, then releases both. loadTestResult, getTestResultInt and checkAlreadyTested only
 * read the cached JSON back.
 */
package app.codec

import android.content.Context
import android.content.res.AssetFileDescriptor
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import com.google.gson.Gson
import com.wx.desktop.common.util.SpUtils
import com.wx.desktop.common.video.SystemVideoCapabilityResult
import com.wx.desktop.common.video.VideoCapabilityTestResult
import app.util.DisplayUtil
import app.datastore.PreferenceUtil
import logging.Logger
import app.account.AccountApi
import java.nio.ByteBuffer
import java.security.InvalidParameterException

class CodecCapabilityTester(private val context: Context) {

    companion object {
        @Volatile
        private var callback: ((Int) -> Unit)? = null
        fun setCallback(listener: ((Int) -> Unit)?) {
            callback = listener
        }
    }

    /**
     * Holds the decoder from the latest initCodec call; tryDecodeFirstFrame uses it, and
     * checkVideoSupport releases it when a sample check ends.
     */
    private var codec: MediaCodec? = null


    /**
     * Errors are logged and rethrown so checkVideoSupport can turn them into a failed result; the
     * caller owns the returned extractor and must release it.
     */
    @RequiresApi(Build.VERSION_CODES.N)
    private fun openExtractor(assetsVideoSampleFileName: String): MediaExtractor {
        var afd: AssetFileDescriptor? = null
        val extractor = MediaExtractor()

        try {
            afd = context.assets.openFd(assetsVideoSampleFileName)
            extractor.setDataSource(afd)
        } catch (e: Throwable) {
            Logger.log.e("CodecTester", "open asset error", e)
            throw e
        } finally {
            afd?.close()
        }
        return extractor
    }

    private fun loadCachedResult(): String? =
        PreferenceUtil.getString("SYSTEM_VIDEO_CAPABILITY", null)

    /**
     * The zero timeout makes this a non-blocking poll. Negative values are MediaCodec status codes
     * such as try-again-later or a format change, and only a non-negative index means a decoded
     * output buffer is ready.
     */
    private fun peekSample(codec: MediaCodec, outputBufferInfo: MediaCodec.BufferInfo): Int {
        val index = codec.dequeueOutputBuffer(outputBufferInfo, 0)
        Log.d("CodecTester", "peekSample: id=$index")
        if (index < 0) {
            when (index) {
                MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    Log.d("CodecTester", "peekSample: INFO_OUTPUT_FORMAT_CHANGED")
                }
                MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    Log.d("CodecTester", "peekSample: INFO_OUTPUT_BUFFERS_CHANGED")
                }
            }
        }
        return index
    }

    private fun runTest(isRetry: Boolean) {
        // Delays the test by 800 ms when SpUtils.isCheckPlocy() is false or no account is logged
        // in; an interrupt only cuts the wait short, and the test still runs.
        val needWait = !SpUtils.isCheckPlocy() || !AccountApi.get().isLoggedIn
        if (needWait) {
            try {
                Thread.sleep(800)
            } catch (e: InterruptedException) {
            }
        }
        //  开始测试
        try {
            val startTime = System.currentTimeMillis()
            val result = testSystemVideoCapability()
            val timeCost = System.currentTimeMillis() - startTime
            Logger.log.d("CodecTester", "testSystemVideoCapability timeCost=$timeCost, result=$result")
            if (isRetry && result.done) {
                Logger.issueReporter.report("VideoTestIssue test again ok.")
            }
            // Stored even when done is false, so later reads see a finished but failed run rather
            // than no run.
            PreferenceUtil.putString("SYSTEM_VIDEO_CAPABILITY", Gson().toJson(result))

            val listener = callback
            if (listener != null) {
                // The code comes from reading back the JSON just written; a null from that read is
                // sent as 0.
                val testResultInt = loadTestResult()
                listener.invoke(testResultInt ?: 0)
            }
        } catch (t: Throwable) {
            Logger.log.e("CodecTester", "startTest: ", t)
            callback?.invoke(0)
        }
        // Cleared after every run, so setCallback must be called again before the next startTest
        // for a listener to hear the result.
        callback = null
    }

    /**
     * Feeds one sample and counts the format as decodable if any output buffer appears while
     * polling. A sample that cannot be queued throws, and checkVideoSupport turns that into an
     * unsupported result.
     */
    private fun tryDecodeFirstFrame(extractor: MediaExtractor): VideoCapabilityTestResult {
        val videoBufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
        val startTime = System.currentTimeMillis()
        val sampleWritten = writeSample(codec!!, extractor)
        Logger.log.d("CodecTester", "tryDecodeFirstFrame: $sampleWritten")
        if (sampleWritten) {
            // 30 polls with 33 ms sleeps allow about 990 ms for the first frame, on top of the
            // wait of up to one second for an input buffer.
            for (i in 30 downTo 1) {
                SystemClock.sleep(33)
                val result = peekSample(codec!!, videoBufferInfo)
                if (result >= 0) {
                    val fistFrameDecodeCost = System.currentTimeMillis() - startTime
                    Logger.log.d(
                        "CodecTester",
                        "tryDecodeFirstFrame: fistFrameDecodeCost=$fistFrameDecodeCost, $videoBufferInfo"
                    )
                    return VideoCapabilityTestResult(true, true, )
                } else {
                    Logger.log.d("CodecTester", "tryDecodeFirstFrame: wait=$i, bufferId=$result")
                }
            }
            Logger.log.d("CodecTester", "tryDecodeFirstFrame: test complete, but not supported.")
            return VideoCapabilityTestResult(true, false, )
        } else {
            throw  InvalidParameterException("no sample.")
        }
    }

    /**
     * Waits up to one second for an input buffer, because the timeout is in microseconds. Returns
     * true only after queueing one sample and advancing the extractor. Returns false with nothing
     * queued when no buffer comes, the buffer is null, the end-of-stream flag is set or the read
     * size is negative.
     */
    private fun writeSample(codec: MediaCodec, extractor: MediaExtractor): Boolean {
        val inputIndex = codec.dequeueInputBuffer(1000000)
        if (inputIndex < 0) {
            Logger.issueReporter.report("system error: no input buffer available")
            return false
        }
        Logger.log.v("CodecTester", "writeSample: $inputIndex")
        val buffer: ByteBuffer = codec.getInputBuffer(inputIndex) ?: return false
        val sampleSize = extractor.readSampleData(buffer, 0)

        if ((extractor.sampleFlags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) == MediaCodec.BUFFER_FLAG_END_OF_STREAM) {
            Logger.log.d("CodecTester", "writeSample: eos")
            return false
        }
        if (sampleSize < 0) {
            Logger.log.d("CodecTester", "writeSample: eos read < 0")
            return false
        }

        codec.queueInputBuffer(
            inputIndex,
            0,
            buffer.remaining(),
            extractor.sampleTime,
            extractor.sampleFlags
        )
        extractor.advance()
        return true
    }

    /**
     * Configures with no surface, no crypto and flags 0. A missing mime type, or a decoder that
     * cannot be created or started, throws before codec is assigned.
     */
    fun initCodec(mediaFormat: MediaFormat) {
        val mediaType = mediaFormat.getString(MediaFormat.KEY_MIME)
            ?: throw IllegalArgumentException("No mime type found in format")
        val decoder = MediaCodec.createDecoderByType(mediaType)
        decoder.configure(mediaFormat, null, null, 0)
        decoder.start()
        codec = decoder
    }

    /**
     * Returns (false, false) below API N or when the sample or its video track cannot be opened.
     * Returns (true, false) when no decoder starts or decoding throws. Otherwise returns what
     * tryDecodeFirstFrame gives.
     */
    @WorkerThread
    fun checkVideoSupport(assetsVideoSampleFileName: String): VideoCapabilityTestResult {
        Logger.log.i(
            "CodecTester",
            "isMediaCodecSupportVideo fileName = $assetsVideoSampleFileName"
        )
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Logger.log.d("CodecTester", "isMediaCodecSupportVideo: < N ")
            return VideoCapabilityTestResult(false, false)
        }

        var extractor: MediaExtractor? = null

        var videoFormat: MediaFormat? = null
        try {
            extractor = openExtractor(assetsVideoSampleFileName)
            videoFormat = selectVideoTrack(extractor) ?: throw InvalidParameterException("invalid sample file $assetsVideoSampleFileName")
        } catch (e: Throwable) {
            Logger.log.w(
                "CodecTester", "isMediaCodecSupportVideo: getVideoFormat $assetsVideoSampleFileName",
                e
            )
            extractor?.release()
            return VideoCapabilityTestResult(false, false)
        }

        try {
            initCodec(videoFormat)
        } catch (e: Throwable) {
            Logger.log.w("CodecTester", "isMediaCodecSupportVideo: initCodec $assetsVideoSampleFileName", e)
            extractor?.release()
            codec?.release()
            return VideoCapabilityTestResult(true, false)
        }
        try {
            //  尝试获取
            return tryDecodeFirstFrame(extractor!!)
        } catch (e: Throwable) {
            Logger.log.w(
                "CodecTester",
                "isMediaCodecSupportVideo: tryDecodeFirstFrame",
                e
            )
        }finally {
            extractor?.release()
            codec?.release()
        }
        return VideoCapabilityTestResult(true, false, )
    }


    /**
     * Maps the cached result to a code: 0 when not done, 1 when supported1316 holds (checked
     * first, so a device with both gives 1), 2 when only supported1048 holds, and 3 when done with
     * neither. Gives null when nothing is stored or parsing fails.
     */
    fun loadTestResult(): Int? {

        try {
            val value = loadCachedResult() ?: return null
            Logger.log.d("CodecTester", "loadTestResultInt: $value")
            val fromJson = Gson().fromJson(value, SystemVideoCapabilityResult::class.java)

            if (!fromJson.done) {
                return 0
            } else if (fromJson.supported1316) {
                return 1
            } else if (fromJson.supported1048) {
                return 2
            }
            return 3
        } catch (e: Throwable) {
            Logger.log.e("CodecTester", "loadTestResultInt: ", e)
            return null
        }

    }

    fun getTestResultInt(): Int {
        return loadTestResult() ?: 3
    }


    fun startTest(isRetry: Boolean) {
        // Each call starts a new thread, so the caller returns at once and learns the outcome only
        // through the callback.
        Thread {
            runTest(isRetry)
        }.start()
    }


    /**
     * Decodes the first sample only when the screen is at least 1080 wide, and the second only
     * when the first is unsupported and the width exceeds 720. At width 900 the first is skipped
     * and the second decoded; at 720 neither is decoded. At 1080 with the first supported, the
     * second is marked supported without decoding.
     */
    @WorkerThread
    fun testSystemVideoCapability(): SystemVideoCapabilityResult {
        val point = DisplayUtil.getScreenSize(context)
        Logger.log.d("CodecTester", "testSystemVideoCapability: size=$point")
        var result1316 = if (point.x >= 1080) {
            checkVideoSupport("video_test_sample/test1316.webm")
        } else {
            VideoCapabilityTestResult(true, false)
        }
        // 支持情况控制
        val result1048 = if (result1316.supported) {
            VideoCapabilityTestResult(true, true, )
        } else {
            if (point.x > 720) {
                checkVideoSupport("video_test_sample/test1048.webm")
            } else {
                Logger.log.d("CodecTester", "testSystemVideoCapability: width<=720, use 720p res directly.")
                VideoCapabilityTestResult(true, false)
            }
        }
        // All three values are false only when neither check reports done.
        return if (result1048.done || result1316.done) {
            //  部分成功
            SystemVideoCapabilityResult(true, result1316.supported, result1048.supported)
        } else {
            SystemVideoCapabilityResult(false, false, false)

        }
    }

    /***
     * 基于SP存储的结果判断是否已完成测试。
     * @return 上次测试已完成时两个值均为 true，未测试或测试失败时均为 false。
     */
    fun checkAlreadyTested(): Pair<Boolean, Boolean> {
        val json = PreferenceUtil.getString("SYSTEM_VIDEO_CAPABILITY", null)
            ?: return Pair(false, false)
        val result = Gson().fromJson(json, SystemVideoCapabilityResult::class.java)
        if (result.done) {
            Logger.log.d("CodecTester", "testedAlready: done = true, $json")
            return Pair(true, true)
        } else {
            Logger.log.d("CodecTester", "testedAlready: tested,but failed.")
            return Pair(false, false)
        }
    }
}
