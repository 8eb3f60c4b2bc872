/*
 * Builds a started SampleDecoder from an audio track format.
 */
package codec

import android.media.MediaFormat

object SampleDecoderFactory {
    /**
     * 按音频轨格式创建并启动解码器
     */
    fun create(format: MediaFormat): SampleDecoder = SampleDecoder(CodecFactory.createDecoder(format))
}
