/*
 * Creates and starts platform MediaCodec decoders from a track's MediaFormat. Video decoders get
 * an output surface and are wrapped in VideoCodecWrapper. Other decoders are returned as raw
 * started codecs. Both paths read the MIME type first and then share createStarted, so every codec
 * handed back has already been configured and started. The caller owns it and must release it.
 */
package codec

import android.media.MediaCodec
import android.media.MediaFormat
import android.view.Surface
import com.quamerel.video.common.CreateCodecError
import com.quamerel.video.common.StartCodecError

/**
 * 按轨道格式创建并启动解码器。
 */
object CodecFactory {

    /**
     * 视频解码器，输出到 surface。
     */
    @Throws(IllegalArgumentException::class, CreateCodecError::class, StartCodecError::class)
    fun createVideoCodec(format: MediaFormat, surface: Surface): VideoCodecWrapper {
        // A format without KEY_MIME fails here, before any codec is created.
        val mime = format.getString(MediaFormat.KEY_MIME)
            ?: throw IllegalArgumentException("no mime in video format: $format")
        return VideoCodecWrapper(createStarted(mime, format, surface))
    }

    /**
     * 音频等无 surface 的解码器。
     */
    @Throws(IllegalArgumentException::class, CreateCodecError::class, StartCodecError::class)
    fun createDecoder(format: MediaFormat): MediaCodec {
        val mime = format.getString(MediaFormat.KEY_MIME)
            ?: throw IllegalArgumentException("no mime in format: $format")
        return createStarted(mime, format, null)
    }

    /**
     * A null surface configures the decoder for ByteBuffer output instead of rendering.
     */
    private fun createStarted(mime: String, format: MediaFormat, surface: Surface?): MediaCodec {
        val codec = try {
            MediaCodec.createDecoderByType(mime).also {
                try {
                    it.configure(format, surface, null, 0)
                } catch (t: Throwable) {
                    // A codec that was created but failed to configure is released before the
                    // error is rethrown. The outer catch then wraps it as CreateCodecError.
                    it.release()
                    throw t
                }
            }
        } catch (t: Throwable) {
            throw CreateCodecError("create decoder failed: $mime", t)
        }
        try {
            codec.start()
        } catch (t: Throwable) {
            // A start failure also releases the codec, so neither error path leaves one allocated.
            codec.release()
            throw StartCodecError("start decoder failed: $mime", t)
        }
        return codec
    }
}
