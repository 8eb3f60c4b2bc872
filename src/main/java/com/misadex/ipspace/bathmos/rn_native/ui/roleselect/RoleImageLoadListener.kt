/*
 * Glide request listener that logs each load outcome with the request URL and reports success or
 * failure to a Boolean callback.
 */
package com.misadex.ipspace.bathmos.rn_native.ui.roleselect

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import logging.Logger

class RoleImageLoadListener(
    private val url: String,
    private val onLoaded: (Boolean) -> Unit
) : RequestListener<Drawable> {
    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.d("RoleSelectionList", "onResourceReady: $url")
        onLoaded(true)
        // Returning false lets Glide go on to deliver the drawable to the target as usual.
        return false
    }

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        Logger.e("RoleSelectionList", "onLoadFailed: $url")
        onLoaded(false)
        // Returning true marks the failure as handled, so Glide does not call the target's
        // onLoadFailed, and the target shows no error drawable.
        return true
    }
}
