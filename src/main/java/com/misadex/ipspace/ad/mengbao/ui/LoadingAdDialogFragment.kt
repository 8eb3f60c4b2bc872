/*
 * A dialog fragment that shows the loading layout, with an optional tip, inside a LoadingDialog,
 * either in-app or as a system overlay. newInstance stores both values in the arguments bundle,
 * which the fragment framework restores on recreation, and onCreateDialog reads them back.
 */
package com.misadex.ipspace.ad.mengbao.ui

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.misadex.ipspace.ad.R

class LoadingAdDialogFragment : DialogFragment() {

    companion object {
        fun newInstance(tip: String, inSystemMode: Boolean): LoadingAdDialogFragment {
            val args = Bundle().apply {
                putString("show_txt", tip)
                putBoolean("system_overlay", inSystemMode)
            }
            return LoadingAdDialogFragment().apply {
                arguments = args
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // A missing bundle or key falls back to false, which gives an ordinary in-app dialog.
        val modal = arguments?.getBoolean("system_overlay") ?: false

        val builder = LoadingDialog(requireContext(), modal)
        // It is inflated with no parent, so the XML root's layout params are not applied. If
        // show_txt is absent, the tip is skipped.
        val loadingView = inflater.inflate(R.layout.loading_view, null)
        arguments?.getString("show_txt")?.let { tip ->
            loadingView.findViewById<TextView>(R.id.show_txt)
                ?.setText(tip)
        }

        builder.setContentView(loadingView)
        return builder
    }

}
