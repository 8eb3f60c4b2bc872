/*
 * Shows a loading dialog with an optional message taken from a TipInfo's tip. `newInstance` stores
 * the tip in the fragment arguments under "show_txt", and `onCreateDialog` reads it back while
 * building the dialog from the loading layout. A fragment created without `newInstance` shows the
 * layout's own text.
 */
package com.wx.desktop.bathmos.ui.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import app.ui.dialog.LoadingViewDialog
import com.wx.desktop.bathmos.R
import com.wx.desktop.bathmos.logic.vm.TipInfo

class BathDialogFragment : DialogFragment() {
    companion object Factory {
        /**
         * 新建一个BathDialogFragment对象
         * @param progressBean 需要使用的进度条数据对象
         */
        fun newInstance(progressBean: TipInfo): BathDialogFragment {
            val bundle = Bundle()
            val progressDialogFragment = BathDialogFragment()
            //进度条在对话框中的内部文字（消息提示）
            bundle.putString("show_txt", progressBean.tip)
            progressDialogFragment.arguments = bundle
            return progressDialogFragment
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val progressDialog = LoadingViewDialog(context, R.style.DialogLoading)// 创建progressDialog

        val loadView = inflater.inflate(R.layout.loading_view, null)// 得到加载view
        val bundle = arguments
        // Without arguments or without a stored string, the TextView keeps whatever the layout
        // defines.
        if (bundle != null && bundle.getString("show_txt") != null) {
            val showTxt: TextView = loadView.findViewById(R.id.show_txt)!!
            showTxt.text = bundle.getString("show_txt")
        }
        val progressBar: ProgressBar = loadView.findViewById(R.id.loading_progress)!!
        // The progress bar is handed to the dialog before the inflated view becomes its content.
        progressDialog.setProgressBar(progressBar)
        progressDialog.setContentView(loadView)// 设置布局

        return progressDialog
    }
}
