/*
 * Exception subclass that adds nothing beyond the message passed in at construction.
 */
package com.misadex.download.logic.exception

class DownloadRequestException(errorMessage: String) : Exception(errorMessage)
