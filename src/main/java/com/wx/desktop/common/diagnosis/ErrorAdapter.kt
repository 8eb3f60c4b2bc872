/*
 * Holds diagnosis strings for a RecyclerView and refreshes them from Logger3. Construction
 * registers a Logger3 listener that calls syncDiagnosisInfo. That method reads Logger3's infos on
 * the IO dispatcher, then returns to the main dispatcher to replace the list and redraw. The
 * owning page calls unregisterListener on destroy, replacing that callback with null.
 */
package com.wx.desktop.common.diagnosis

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.wx.desktop.common.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger3
import kotlin.coroutines.CoroutineContext

class ErrorAdapter(private val context: Context) : RecyclerView.Adapter<DiagnosisInfoHolder>(), CoroutineScope {
    /**
     * The main dispatcher keeps every change to items and every notify call on the UI thread, as
     * RecyclerView requires.
     */
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Main)
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    private val items = ArrayList<String>()

    fun clearItems() {
        items.clear()
        notifyDataSetChanged()
    }

    fun unregisterListener() {
        Logger3.getInstance()?.setListener(null)
    }

    override fun onBindViewHolder(holder: DiagnosisInfoHolder, position: Int) {
        holder.infoText.text = items[position]
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DiagnosisInfoHolder {
        val view = LayoutInflater.from(context).inflate(
            R.layout.item_diagnosis_info,
            parent,
            false
        )
        return DiagnosisInfoHolder(view)
    }

    fun syncDiagnosisInfo() {
        launch {
            // A missing Logger3 instance yields an empty list.
            val curItems = withContext(Dispatchers.IO) {
                Logger3.getInstance()?.getInfos() ?: emptyList()
            }
            // Keep the shown entries when nothing new was collected
            if (curItems.isNotEmpty()) {
                items.clear()
                items.addAll(curItems)
            }
            // Runs even when nothing changed, so the list is simply redrawn as it stands.
            notifyDataSetChanged()
        }
    }

    init {
        // Refresh the list whenever new diagnosis info is reported
        Logger3.getInstance()?.setListener {
            syncDiagnosisInfo()
        }
    }
}
