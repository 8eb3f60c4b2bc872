/*
 * Splash screen that moves on to the bath screen once the session check passes. It shares the
 * activity-scoped SessionViewModel, hands it to a BathMosCtaObserver tied to this fragment's
 * lifecycle, and navigates when `networkLiveData` delivers true. False values leave the user on
 * the splash screen.
 */
package com.wx.desktop.bathmos.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.navigation.fragment.findNavController
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.logic.observer.BathMosCtaObserver
import com.wx.desktop.bathmos.logic.vm.SessionViewModel
import com.wx.desktop.core.util.ContextUtil
import logging.Logger3
import container.AppContainer

class NewSplashFragment : Fragment() {
    private val sessionViewModel: SessionViewModel by activityViewModels()

    private val mCtaProvider: AppContainer by lazy {
        AppContainer.get()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Logger3.i("new_splash_fragment", "onCreate -------------")
        // Added in onCreate so the observer receives every lifecycle event of this fragment from
        // creation onward.
        lifecycle.addObserver(BathMosCtaObserver(requireActivity(), ContextUtil.getApp(), sessionViewModel))
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to the view lifecycle, so updates stop when the view is destroyed; a true value
        // already held is delivered on observing and navigates at once.
        sessionViewModel.networkLiveData.observe(viewLifecycleOwner) { ctaPass ->
                if (ctaPass ){
                    findNavController().navigate(R.id.action_splash_fragment_to_bath_fragment)
                }
            }
    }

    companion object
}
