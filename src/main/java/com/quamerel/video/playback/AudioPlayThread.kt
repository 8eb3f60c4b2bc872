/*
 * Plays the first audio track of the current playlist item in step with a video thread. startPlay
 * opens a MediaExtractor, selects the track, builds a SampleDecoder and a streaming AudioTrack
 * from the track format, then starts this thread. run loops while playing is true: it feeds a
 * sample to the decoder, takes decoded PCM, waits until the video thread reports playback started,
 * then copies the PCM into pcmBuffer and writes it to the AudioTrack. stopPlay clears playing and
 * notifies both companion locks so the loop can exit. The loop then releases every resource
 * itself.
 */
package com.quamerel.video.playback

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Process

import com.wx.desktop.core.util.ContextUtil
import logging.AppGlobals.logger
import codec.SampleDecoder
import codec.SampleDecoderFactory

/**
 * The thread is started only from startPlay, once the AudioTrack is already playing, so startPlay
 * must be called exactly once per instance.
 */
class AudioPlayThread(
    /**
     * play control
     */
    val playerManager: PlayerManager,
    /**
     * looping playback
     */
    looping: Boolean,
    /**
     * video thread
     */
    private val videoThread : VideoPlayThread,
) : Thread("AudioPlay") {
    companion object {
        /**
         * Being in the companion, this lock and renderLock are shared by every AudioPlayThread
         * instance; run waits on it while playerManager reports paused.
         */
        val pauseLock = java.lang.Object() //暂停时等待, 恢复播放或停止时通知

        /**
         * 用于并行编解码时的线程同步 (并行时, 需要先等待视频开始渲染关键帧, 以保证音画同步)
         */
        private val renderLock = java.lang.Object()
    }

    /**
     * media file extractor
     */
    private var extractor: MediaExtractor? = null
    /**
     * Makes releaseResources run only once, although both the startPlay failure path and the end
     * of run call it.
     */
    private var released = false

    /**
     * 切换extractor
     */
    @Volatile
    private var switchPending = false

    /**
     * When switchPending is set, run replaces extractor with this after the current output buffer
     * is released, so it must be assigned before switchPending is raised.
     */
    @Volatile
    private var nextExtractor: MediaExtractor? = null

    /**
     * playing or paused, look android Media Player state mode
     */
    @Volatile
    var playing = false
        /**
         * Set true only in startPlay and false only in stopPlay; run checks it between every
         * blocking step.
         */
        private set

    /**
     * android audio track
     */
    private var audioTrack: AudioTrack? = null

    /**
     * default use the audio decoder
     */
    private var decoder: SampleDecoder? = null

    /**
     * audio track format, use this for create decoder
     */
    private lateinit var trackFormat: MediaFormat

    /**
     * audio pcm buffers
     */
    private var pcmBuffer: ShortArray? = null

    /**
     * looping playback
     */
    private var looping: Boolean = looping

    /**
     * 渲染ChannelMask
     */
    private var channelMask = AudioFormat.CHANNEL_OUT_MONO

    /**
     * sample rate
     */
    private var sampleRate = 44100

    /**
     * Audio Format encoding 16 bit , 8 bit ...
     */
    private var pcmEncoding = AudioFormat.ENCODING_PCM_16BIT

    /**
     * 音视频时钟偏移
     */
    private var clockOffset: Long = -1L

    /**
     * 用于播放暂停时释放锁
     */
    fun wakeWaiter() {
        // Wakes run from its pause wait; run then rechecks playing, so this is used for both
        // resume and stop.
        synchronized(pauseLock) { pauseLock.notifyAll() }
    }

    /**
     * 用于解码渲染完成时释放锁
     */
    fun signalRenderDone() {
        // Wakes run while it waits for the video thread's first render; stopPlay also calls this
        // so a stop is not blocked behind that wait.
        synchronized(renderLock) {
            renderLock.notifyAll()
        }
    }

    /**
     * find first audio track
     * @return the audio track index
     */
    private fun selectAudioTrack(): Int? {
        try {
            // Opens a new extractor for the current playlist item; any exception in this method is
            // logged and turns into a null result.
            extractor = playerManager.playlist.getCurrent().mediaUri.openExtractor(ContextUtil.getContext())

            var num = extractor!!.trackCount

            //取消所有信道的选择,如之前有选择，无效
            for (i in 0 until num) {
                extractor!!.unselectTrack(i)
            }

            //找到第一条Audio信道，并选择它.
            for (i in 0 until num) {
                // trackFormat is overwritten for each track inspected, so after a miss it holds
                // the last track's format; startPlay only reads it after a track is found.
                trackFormat = extractor!!.getTrackFormat(i)
                val mime = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio/") == true) {
                    logger.d("VP:AudioPlayThread", "selectAudioTrack: $i,mime=$mime,format=$trackFormat")
                    extractor!!.selectTrack(i)
                    return i
                }
            }
            logger.i("VP:AudioPlayThread", "findFirstAudioTrackFormat: audio track not found!")
        } catch (t: Throwable) {
            logger.e("VP:AudioPlayThread", "findFirstAudioTrackFormat: ", t)
        }
        // Null means either no audio track or a failure, and startPlay treats both the same way.
        return null
    }

    /**
     * read audio track parameters from extractor format info
     */
    private fun readAudioParamsInt(key: String, def: Int): Int {
        try {
            // If the key is absent, def is returned without an exception; a value of the wrong
            // type is caught and also gives def.
            if (trackFormat.containsKey(key)) {
                return trackFormat.getInteger(key).also {
                    logger.i("VP:AudioPlayThread", "readAudioParamsInt: $key = $it")
                }
            } else {
                logger.w("VP:AudioPlayThread", "readAudioParamsInt: not found key=$key")
            }
        } catch (t: Throwable) {
            logger.e("VP:AudioPlayThread", "readAudioParamsInt failed, key=$key ", t)
        }
        return def
    }

    private fun releaseResources() {
        if(released) return
        released = true

        try{
            // Each step has its own catch, so a failing stop or release of one part still lets the
            // remaining parts be released.
            audioTrack?.stop()
        }catch (t :Throwable) {
            logger.e("VP:AudioPlayThread", "stopPlay: ", t)
        }

        try{
            audioTrack?.release()
        }catch (t :Throwable) {
            logger.w("VP:AudioPlayThread", "release: ", t)
        }

        try{
            extractor?.release()
        }catch (t :Throwable) {
            logger.w("VP:AudioPlayThread", "release: ", t)
        }
        decoder?.release()
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
        // Before startPlay the decoder is null, so only the field is stored; startPlay applies it
        // when it creates the decoder.
        decoder?.setLooping(looping)
    }

    fun setMuted(muted: Boolean) {
        // Does nothing until startPlay has built the track; unmuting always restores volume 1, not
        // a volume set earlier by setVolume.
        audioTrack?.setVolume(if (muted) 0f else 1f)
    }

    fun setVolume(volume: Float) {
        audioTrack?.setVolume(volume)
    }

    /**
     * play audio for file
     */
    fun startPlay() {
        logger.d("VP:AudioPlayThread", "startPlay: ")
        //read first audio track format
        if (selectAudioTrack() == null) {
            // Without an audio track the thread is never started and playing stays false.
            releaseResources()
            return
        }
        try {
            decoder = SampleDecoderFactory.create(trackFormat)
            decoder!!.setLooping(looping)

            // Any count other than 1 maps to stereo, so a 6-channel track gets CHANNEL_OUT_STEREO.
            var channelCount = readAudioParamsInt(MediaFormat.KEY_CHANNEL_COUNT, 1)
            //渲染MONO暂时只支持1 或 2
            channelMask = if (channelCount == 1) {
                AudioFormat.CHANNEL_OUT_MONO //前置单声道
            } else {
                AudioFormat.CHANNEL_OUT_STEREO //前置立体声
            }
            sampleRate = readAudioParamsInt(MediaFormat.KEY_SAMPLE_RATE, 44100) //采样率

            // When the format has no PCM encoding key, 16-bit PCM is assumed.
            pcmEncoding = readAudioParamsInt(MediaFormat.KEY_PCM_ENCODING, AudioFormat.ENCODING_PCM_16BIT) //编码位

            logger.i(
                "VP:AudioPlayThread",
                "startPlay sampleRate: $sampleRate, channel: $channelMask, pcmEncodingBit: $pcmEncoding"
            )

            //create ache buffer for audio track write
            val bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelMask, pcmEncoding)
            // The minimum size is in bytes and each 16-bit sample is one short, so 3528 bytes
            // gives 1764 shorts; a negative error code from getMinBufferSize makes ShortArray
            // throw, which the catch below handles.
            val numShorts = bufferSize / 2
            pcmBuffer = ShortArray(numShorts)

            val audioManager = playerManager.context.getSystemService(AudioManager::class.java)
            val audioFormat = AudioFormat.Builder()
                .setEncoding(pcmEncoding)
                .setSampleRate(sampleRate)
                .setChannelMask(channelMask)
                .build()
            val playbackAttributes = AudioAttributes.Builder()
                .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                .build()

            // The track buffer is exactly the minimum size, and a new audio session id is
            // generated for it.
            audioTrack = android.media.AudioTrack.Builder()
                .setAudioFormat(audioFormat)
                .setAudioAttributes(playbackAttributes)
                .setBufferSizeInBytes(bufferSize)
                .setTransferMode(android.media.AudioTrack.MODE_STREAM)
                .setSessionId(audioManager!!.generateAudioSessionId())
                .build()

            // play() and playing = true must come before start(), or run would see playing false
            // and end at once.
            audioTrack!!.play()
            playing = true
            logger.d("VP:AudioPlayThread", "startPlay: audio track start play")
            // Thread.start throws if it is called twice, which is one more reason startPlay runs
            // only once.
            start()
        } catch (t: Throwable) {
            logger.e("VP:AudioPlayThread", "startPlay: ", t)
            // Clears playing and wakes any waiter before the resources are released.
            stopPlay("start play error:${t.message}")
            releaseResources()
        }
    }

    /**
     * stop the audio play
     */
    fun stopPlay(reason: String) {
        logger.d("VP:AudioPlayThread", "stopPlay: $reason")
        playing = false
        // The pause lock is notified only when paused, while the render lock is always notified,
        // since run may be waiting for the video thread.
        if(playerManager.getPaused()) {
            wakeWaiter()
        }
        signalRenderDone()
    }

    override fun run() {
        // No Runnable is passed to the Thread constructor, so super.run does nothing.
        super.run()

        Process.setThreadPriority(Process.THREAD_PRIORITY_AUDIO)

        // Reused for every dequeue; after a pause its presentationTimeUs still holds the last
        // decoded sample's time.
        val bufferInfo = MediaCodec.BufferInfo()
        while (playing) {
            //wait pause finished
            if (playerManager.getPaused()) {
                synchronized(pauseLock) {
                    try {
                        // Rechecking under the lock means a stop or resume that already happened
                        // does not leave the thread waiting.
                        if (playing && playerManager.getPaused()) pauseLock.wait()
                    } catch (ignored: InterruptedException) {
                    }
                }
                // Wall time in ms minus the last sample time in ms; a resume at 10000000 ms with a
                // 2500000 µs sample gives 9997500.
                clockOffset = System.currentTimeMillis() - bufferInfo.presentationTimeUs / 1000
            }

            //检查播放状态
            if (!playing) {
                break
            }

                // Any failure is reported and stops playback; the continue below then ends the
                // loop at the while check.
                try {
                    // Enqueue sample
                    decoder!!.writeSample(extractor!!)

                    if (!playing) {
                        logger.d("VP:AudioPlayThread", "[AUDIO_STOPPED] after writeSample isPlaying false")
                        break
                    }

                    // Dequeue decoded audio and queue output to audio track
                    val index = decoder!!.dequeueOutput(bufferInfo)
                    // A negative index means no output is ready, so the loop feeds another sample
                    // unless the decoder reports it has ended.
                    if (index < 0) {
                        if (decoder!!.isEnded) {
                            logger.d("VP:AudioPlayThread", "run: play finished")
                            break
                        }
                        continue
                    }

                    //【音视频解码并行】发现视频解码线程已开始, 则等待解码线程的第一次渲染结束, 才开始播放
                    if (!videoThread.isPlaybackStarted()) {
                        logger.i("VP:AudioPlayThread", "run: 等待视频开始渲染")
                        // Checking again inside the lock avoids waiting after signalRenderDone has
                        // already fired.
                        synchronized(renderLock) {
                            if (playing && !videoThread.isPlaybackStarted()) renderLock.wait()
                        }
                        logger.i("VP:AudioPlayThread", "run: 等待视频渲染结束，开始播放音频")
                    }

                    if (!playing) {
                        //maybe double check for quickly stop
                        logger.d("VP:AudioPlayThread", "[AUDIO_STOPPED] after peekSample isPlaying false")
                        break
                    }

                    val outputBuffer = decoder!!.getOutputBuffer(index)
                    // The output size is in bytes, so 4096 bytes give 2048 shorts.
                    val numShorts = bufferInfo.size / 2

                    //copy to heap , then get array for audio track
                    if (pcmBuffer!!.size < numShorts) {
                        // pcmBuffer only grows, to fit the largest output buffer seen so far.
                        pcmBuffer = ShortArray(numShorts)
                    }
                    // Copying starts from the start of the output buffer.
                    outputBuffer.position(0)
                    outputBuffer.asShortBuffer()[pcmBuffer, 0, numShorts]
                    if (!playing) {
                        logger.d("VP:AudioPlayThread", "[AUDIO_STOPPED] after copy buffer isPlaying false")
                        break
                    }

                    //write data to AudioTrack
                    logger.d("VP:AudioPlayThread", "run: audioTrack write size=$numShorts")
                    // In MODE_STREAM this write blocks until the data is queued, which paces the
                    // loop at the playback rate.
                    audioTrack!!.write(pcmBuffer!!, 0, numShorts)
                    if (!playing) {
                        logger.d("VP:AudioPlayThread", "[AUDIO_STOPPED] after write buffer to audio track. isPlaying false")
                        break
                    }

                    // The output buffer is returned to the decoder only after its PCM has been
                    // written.
                    decoder!!.releaseOutputBuffer(index)

                    if (switchPending) {
                        // The extractor switch happens only between full decode and write cycles,
                        // never while a sample is in flight.
                        switchPending = false
                        extractor = nextExtractor!!
                    }
                } catch (t: Throwable) {
                    val msg = "[AUDIO_STOPPED] Audio Thread Play Error:${t.message}"
                    logger.e("VP:AudioPlayThread", msg, t)
                    // The player manager is told of the error before stopPlay clears playing.
                    playerManager.onAudioPlaybackError(t)
                    stopPlay(msg) //audio play error
                    continue
                }
        }
        logger.d("VP:AudioPlayThread", "run: end play")
        // Runs on every exit from the loop, whether playback finished, was stopped or failed.
        releaseResources()
    }
}
