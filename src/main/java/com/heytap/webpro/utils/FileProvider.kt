/*
 * Subclasses the androidx FileProvider so that creating the provider first hands its context to
 * ContextInitializer.
 */
package com.heytap.webpro.utils

import z2.ContextInitializer

class FileProvider : androidx.core.content.FileProvider() {
    override fun onCreate(): Boolean {
        // When context is null the init call is skipped and the base onCreate still runs.
        context?.run { ContextInitializer.initContext(this) }
        return super.onCreate()
    }
}
