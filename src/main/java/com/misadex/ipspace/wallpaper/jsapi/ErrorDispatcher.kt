/*
 * Receives error codes and messages from scripts and forwards each pair as one string to the issue
 * reporter.
 */
package com.misadex.ipspace.wallpaper.jsapi

import logging.Logger3

class ErrorDispatcher {

    // 接收 js 的错误提示
    fun dispatch(code: Int, msg: String) {
        Logger3.issueReporter.report("js dispatch code:$code, msg:$msg")
    }
}
