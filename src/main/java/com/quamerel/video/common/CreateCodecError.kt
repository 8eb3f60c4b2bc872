package com.quamerel.video.common

/**
 * when create codec(include update surface)  error
 */
class CreateCodecError(msg : String, cause: Throwable) : Exception(msg,cause)
