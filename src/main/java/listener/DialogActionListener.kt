package listener

import com.misadex.ipspace.pd.view.widget.BaseDialogView

/** Actions of the pendant's universal dialog: an item was acted on, or the dialog was dismissed. */
interface DialogActionListener {
    fun onAction(dialog: BaseDialogView, showId: Int, duration: Long)

    fun onDismiss(dialog: BaseDialogView)
}
