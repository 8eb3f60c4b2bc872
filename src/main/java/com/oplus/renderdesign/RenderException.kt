package com.oplus.renderdesign

/**
 * 异常信息
 */
class RenderException(msg:String) : Exception(msg)
