/*
 * Shows collected diagnosis messages in a vertical list and lets the user empty it. onCreate wires
 * the list to an ErrorAdapter, onResume asks the adapter to reload from Logger3, the clear button
 * drops the shown rows, and onDestroy hands the adapter's Logger3 listener back as null.
 */
package com.wx.desktop.common.diagnosis

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wx.desktop.common.R

class DiagnosisPage : AppCompatActivity() {
    lateinit var errListView: RecyclerView
    private lateinit var clearBtn: Button
    private lateinit var adapter: ErrorAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_diagnosis)
        errListView = findViewById(R.id.infoList)
        clearBtn = findViewById(R.id.clearBtn)
        // The adapter uses the application context only to inflate row views.
        adapter = ErrorAdapter(applicationContext)
        errListView.adapter = adapter
        errListView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        errListView.setHasFixedSize(false)
        clearBtn.setOnClickListener(::onClearClicked)
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.unregisterListener()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on each resume picks up entries logged while the page was hidden.
        adapter.syncDiagnosisInfo()
    }

    private fun onClearClicked(view: View) {
        // Empties only the adapter's copy; a later sync refills it if Logger3 returns any entries.
        adapter.clearItems()
    }

    companion object {
        fun start(activity: Activity) {
            activity.startActivity(Intent(activity, DiagnosisPage::class.java))
        }
    }
}
