/*
 * Exception holding only a message, thrown for Honor notification-toggle failures.
 */
package com.misadex.push.logic.exception

class PushException(message: String) : Exception(message)
