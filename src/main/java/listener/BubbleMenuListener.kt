package listener

import com.misadex.ipspace.pd.view.widget.BaseDialogView

/** Open/close notifications of a pendant bubble menu or dialog. */
interface BubbleMenuListener {
    fun onMenuOpened(dialogView: BaseDialogView)

    fun onMenuClosed(dialogView: BaseDialogView)
}
