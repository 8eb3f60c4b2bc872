/*
 * Builds and switches the status overlay shown over the bath web page. getStatusLayout inflates
 * the layout once and caches it, then bindViews looks up the no-network and background groups, and
 * the show and hide methods toggle which one is visible. Clicks become a "reload" fragment result
 * that the host can listen for. The background group sends it plainly and the no-network group
 * sends it with ReloadParams values. The background image follows the session view model's
 * LiveData.
 */
package com.wx.desktop.bathmos.observer

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.vm.SessionViewModel
import io.reactivex.disposables.Disposable
import logging.Logger3

internal class BathStateView(private val fragment: Fragment, private val sessionViewModel: SessionViewModel) {
    private var statusLayout: ViewGroup? = null
    private lateinit var noNetGroup: ViewGroup
    private lateinit var webViewGroup: ViewGroup
    private var disposable: Disposable? = null

    /**
     * getStatusLayout must have been called first, because statusLayout stays null until then. The
     * overlay starts in the background state with the no-network group hidden.
     */
    fun bindViews() {
        noNetGroup = statusLayout!!.findViewById(R.id.not_net)
        webViewGroup = statusLayout!!.findViewById(R.id.web_img_group)

        noNetGroup.visibility = View.GONE
        webViewGroup.visibility = View.VISIBLE
        loadBackImg(webViewGroup)
        webViewGroup.setOnClickListener {
            sendReloadResult(this, it)
        }
    }

    fun disposeSubscription() {
        disposable?.dispose()
    }

    /**
     * Hides the whole state_container, not just one of the two groups.
     */
    fun hideStateView() {
        Logger3.i(TAG, " hideStateView")
        statusLayout!!.findViewById<ViewGroup>(R.id.state_container).visibility = View.GONE
    }

    /**
     * Inflated with a null parent, so the view is not attached anywhere; the caller must add it to
     * a container. Later calls return the same instance.
     */
    fun getStatusLayout(): ViewGroup {
        if (statusLayout == null) {
            statusLayout = LayoutInflater.from(fragment.requireContext())
                .inflate(R.layout.fragment_desk_status, null) as ViewGroup
        }
        return statusLayout!!
    }

    /**
     * Observes on viewLifecycleOwner, so this must run after the fragment's view exists. Null
     * drawables are ignored, which keeps the previous image.
     */
    fun loadBackImg(webViewGroup: ViewGroup) {
        val view = webViewGroup.findViewById<ImageView>(R.id.content_img)
        sessionViewModel.backgroundLiveData.observe(fragment.viewLifecycleOwner
        ) { drawable ->
            Logger3.i(TAG, " loadBackImg : $drawable")
            if (drawable != null) {
                view.setImageDrawable(drawable)
            }
        }
    }

    fun showBgPage() {
        Logger3.i(TAG, " showBgPage")
        noNetGroup.visibility = View.GONE
        webViewGroup.visibility = View.VISIBLE
    }

    /**
     * The click listeners are set again on each call, and each new one replaces the earlier one.
     */
    fun showNoNetPage() {
        Logger3.i(TAG, " showNoNetPage")
        noNetGroup.visibility = View.VISIBLE
        webViewGroup.visibility = View.GONE
        noNetGroup.setOnClickListener {
            sendReloadResultWithFlag(this, it)
        }
        noNetGroup.findViewById<TextView>(R.id.settings_tv2).setOnClickListener {
            openSystemSettings(this, it)
        }
    }

    companion object {
        private const val TAG = "BathStateView"

        /**
         * 发送重新加载 result
         */
        private fun sendReloadResult(view: BathStateView , v : View?) {
            view.fragment.setFragmentResult("reload", Bundle.EMPTY)
        }

        /**
         * Sends the same "reload" key as sendReloadResult but with a bundle built from
         * ReloadParams.pairs, so a listener can tell a no-network retry apart from a plain one,
         * which carries an empty bundle.
         */
        private fun sendReloadResultWithFlag(view: BathStateView , v : View?) {
            val pairs = ReloadParams.pairs(16, 0, "true")
            view.fragment.setFragmentResult("reload", bundleOf(*pairs))
        }

        private fun openSystemSettings(view: BathStateView , v : View?) {
            val activity = view.fragment.activity
            if(activity != null)
            {
                val intent = Intent(android.provider.Settings.ACTION_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            }
        }
    }
}
