/*
 * Lists the logger's entries in the diagnosis RecyclerView, working in a coroutine scope bound to
 * the main thread. Creating the adapter registers syncDiagnosisInfo as the logger's listener, so
 * each new entry triggers a reload. clearListener must be called when the page goes away. It
 * removes that hook and cancels reloads still in flight, though the scope itself stays usable.
 */
package com.quamerel.diagnosis

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.diagnosis.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.LogCenter

class ErrorAdapter(private val context: Context) : RecyclerView.Adapter<ErrorViewHolder>(), CoroutineScope by CoroutineScope(
    Dispatchers.Main
) {

    private val items = ArrayList<String>()

    init {
        LogCenter.Companion.getLogger()?.setListener(::syncDiagnosisInfo)
    }

    fun clearErrors() {
        items.clear()
        notifyDataSetChanged()
        // Empties the shared store as well, so a later sync does not bring the old entries back.
        LogCenter.Companion.getLogger()?.getErrorInfos()?.clear()
    }

    fun clearListener() {
        LogCenter.Companion.getLogger()?.setListener(null)
        coroutineContext.cancelChildren()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ErrorViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_diagnosis_info, parent, false)
        return ErrorViewHolder(view)
    }

    override fun onBindViewHolder(holder: ErrorViewHolder, position: Int) {
        holder.messageView.text = items[position]
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun syncDiagnosisInfo() {
        // launch dispatches onto Main, so this is fine to call from the background threads that
        // fire the listener.
        launch {
            val infos = withContext(Dispatchers.IO) {
                LogCenter.Companion.getLogger()?.getErrorInfos() ?: emptyList<String>()
            }
            // An empty store leaves the current items in place; only a non-empty result replaces
            // them.
            if (infos.isNotEmpty()) {
                items.clear()
                items.addAll(infos)
            }
            notifyDataSetChanged()
        }
    }
}
