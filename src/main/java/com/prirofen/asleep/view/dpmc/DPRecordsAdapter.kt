/*
 * Binds each record to a row that shows its total duration, a 1-based "记录" label and one inflated
 * sub-row for each entry. Each sub-row shows a start time, an end time and a grade. The sub-rows
 * sit in a LinearLayout inside the holder, so each bind clears it before filling it again.
 */
package com.prirofen.asleep.view.dpmc

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.prirofen.asleep.R
import com.prirofen.comm.bean.DpRecords

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date

class DPRecordsAdapter(
    private val context: Context,
    private val list: ArrayList<DpRecords.Record>
) :
    RecyclerView.Adapter<DPRecordsAdapter.Companion.ViewHolder>() {

    /**
     * The format has no year and uses the default locale and time zone.
     */
    private var sdf = SimpleDateFormat("MM/dd HH:mm:ss")

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val tvTime = view.findViewById<TextView>(R.id.tv_time);
            val listView = view.findViewById<LinearLayout>(R.id.lv);
            val index = view.findViewById<TextView>(R.id.index)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dp_record, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(
        holder: ViewHolder,
        position: Int
    ) {
        val record = list[position];
        // totalTime is treated as milliseconds.
        var time = record.monitoringDetails.totalTime;
        // Anything under one second shows as "1秒" rather than "0秒".
        if (time < 1000) {
            holder.tvTime.text = "1秒"
        } else if (time < 60000) {
            holder.tvTime.text = (time % 60000 / 1000).toString() + "秒"
        } else {
            holder.tvTime.text =
                (time / 60000).toString() + "分" + (time % 60000 / 1000).toString() + "秒"
        }
        holder.index.text = "记录" + (position + 1)
        // A reused holder may still hold sub-rows from another record, so they are removed first.
        holder.listView.removeAllViews()
        record.monitoringDetails.records.forEach {
            val v = LayoutInflater.from(context)
                .inflate(R.layout.item_dp_record_list, holder.listView, false)
            // startTime and endTime are taken as epoch milliseconds.
            v.findViewById<TextView>(R.id.tv_start).text = sdf.format(Date(it.startTime))
            v.findViewById<TextView>(R.id.tv_stop).text = sdf.format(Date(it.endTime))
            v.findViewById<TextView>(R.id.power).text = it.grade.toString() + "档"
            holder.listView.addView(v)
        }
    }
}
