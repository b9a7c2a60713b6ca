/*
 * Lists stored records in a vertical list. onCreate attaches a linear layout manager, asks the
 * view model to load, and then observes listLive. Each emission that carries data gets a new
 * DPRecordsAdapter over data.records. The back icon closes the screen.
 */
package com.prirofen.asleep.view.dpmc

import android.os.Bundle

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseActivity

class DPRecordsActivity : BaseActivity() {

    /**
     * Built directly with its constructor on first use in onCreate.
     */
    val viewmodel by lazy { DPViewModel() }

    override fun getLayoutRes(): Int {
        return R.layout.activity_dp_records
    }

    override fun initViewControls() {
        super.initViewControls()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        val recyclerView = findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = manager
        // The load starts before the observer is attached; LiveData hands the latest value to the
        // observer once it becomes active.
        viewmodel.getInfo()
        viewmodel.listLive.observe(this, Observer {
            // An empty emission or a null data field is ignored, so the list already shown stays.
            if (it != null && it.data != null) {
                // Every emission replaces the whole adapter instead of updating the existing one.
                val adapter = DPRecordsAdapter(this, it.data!!.records)
                val recycler = findViewById<RecyclerView>(R.id.recycler)
                recycler.adapter = adapter
            }
        })
        findViewById<AppCompatImageView>(R.id.iv_drawer_opener).setOnClickListener {
            finish()
        }
    }
}
