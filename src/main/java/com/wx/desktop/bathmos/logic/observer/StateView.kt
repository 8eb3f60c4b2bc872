/*
 * Holds the status layout that covers the web page and its no-network group with reload and
 * settings actions. getOrCreateStatusLayout must run first, and hideNoNetGroup must run before
 * showBackground or showNoNetPage, since it is the only place the lateinit noNetGroup gets
 * assigned. A reload click posts a "reload" fragment result, while the settings link opens the
 * system wireless settings.
 */
package com.wx.desktop.bathmos.logic.observer

import android.app.Activity
import android.content.Intent
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.setFragmentResult
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.bathmos.ui.NewBathMosActivity
import io.reactivex.disposables.Disposable
import logging.Logger3

internal class StateView(private val fragment: Fragment, private val sessionViewModel: SessionViewModel) {
    /**
     * Stays null until getOrCreateStatusLayout inflates it; hideNoNetGroup and hideStateView throw
     * if called earlier.
     */
    private var statusLayout: ViewGroup? = null
    private lateinit var noNetGroup: ViewGroup
    private var disposable: Disposable? = null

    fun hideNoNetGroup() {
        noNetGroup = statusLayout!!.findViewById(R.id.not_net)!!
        noNetGroup.visibility = View.GONE
    }

    fun dispose() {
        disposable?.dispose()
    }

    fun hideStateView() {
        Logger3.Companion.i("BathStateView", " hideStateView")
        statusLayout!!.findViewById<ViewGroup>(R.id.state_container)!!.visibility = View.GONE
    }

    fun getOrCreateStatusLayout(): ViewGroup {
        // Returns the cached layout, so the view added by the host and the one removed in
        // onDestroy are the same instance.
        statusLayout?.let { return it }
        val layout =
            LayoutInflater.from(fragment.requireContext()).inflate(R.layout.fragment_desk_status, null)
                    as ViewGroup
        statusLayout = layout
        return layout
    }

    fun showBackground() {
        Logger3.Companion.i("BathStateView", " showBgPage")
        noNetGroup.visibility = View.GONE
    }

    private fun onReloadClicked(view: View) {
        fragment.setFragmentResult("reload", bundleOf(*ResultPairs.buildArgs(16, 0, "true")))
    }

    private fun onSettingsClicked(view: View) {
        fragment.activity?.apply {
            Logger3.Companion.w("BathStateView", "showNoNetPage: pausedBySelfStartOtherActivity")
            (this as NewBathMosActivity).setPausedBySelfStartOtherActivity(true)
            val intent = Intent(Settings.ACTION_WIRELESS_SETTINGS)
            // NEW_TASK opens settings in its own task rather than on top of this one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
        }
    }

    fun showNoNetPage() {
        Logger3.Companion.i("BathStateView", " showNoNetPage")
        noNetGroup.visibility = View.VISIBLE
        // The whole group acts as the reload button; each call sets new listeners that replace the
        // previous ones.
        noNetGroup.setOnClickListener { onReloadClicked(it) }
        val settingsTv: TextView = noNetGroup.findViewById(R.id.settings_tv2)!!
        settingsTv.setOnClickListener { onSettingsClicked(it) }
    }
}
