/*
 * Holds a context and interaction controller; create only writes a log line.
 */
package com.misadex.ipspace.pd.model

import android.content.Context
import com.misadex.ipspace.pd.controller.InteractController
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger3

class InteractModel(
    val context: Context,
    private val controller: InteractController
) {
    /**
     * Runs on Dispatchers.Default, so callers suspend until the logging finishes.
     */
    suspend fun create(): Unit = withContext(Dispatchers.Default) {
        Logger3.log.i("InteractModel", "create() called")
    }
}
