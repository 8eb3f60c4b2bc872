/*
 * Shows the in-memory diagnosis log in a scrolling list. An ErrorAdapter fills the list and
 * reloads it whenever the logger reports a new entry. The clear button empties both the list and
 * the logger's store, and onResume pulls the store again.
 */
package com.quamerel.diagnosis

import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quamerel.diagnosis.R

class DiagnosisPage : AppCompatActivity() {
    private lateinit var errListView: RecyclerView
    private lateinit var clearBtn: Button
    private lateinit var adapter: ErrorAdapter

    private fun onClearClick(page: DiagnosisPage, view: View) {
        page.adapter.clearErrors()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnosis)

        errListView = findViewById(R.id.infoList)!!
        clearBtn = findViewById(R.id.clearBtn)!!

        // Building the adapter registers it as the logger's listener, so onDestroy has to undo
        // this.
        adapter = ErrorAdapter(applicationContext)
        errListView.adapter = adapter
        errListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        errListView.setHasFixedSize(false)

        clearBtn.setOnClickListener { view ->
            onClearClick(
                this,view
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads the list on every return to the page, so entries logged while it was hidden
        // appear.
        adapter.syncDiagnosisInfo()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Detaches the logger's listener and cancels pending reloads, so no new entry calls into
        // the adapter of a destroyed page.
        adapter.clearListener()
    }
}
