/*
 * Holds the text view of one diagnosis row, found once, so binding only sets its text.
 */
package com.quamerel.diagnosis

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.diagnosis.R

class ErrorViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val messageView: TextView = itemView.findViewById(R.id.diagnosisInfoTxt)!!
}
