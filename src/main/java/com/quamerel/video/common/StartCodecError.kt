package com.quamerel.video.common

/**
 * when start codec error
 */
class StartCodecError(msg : String,cause: Throwable) : Exception(msg,cause)
