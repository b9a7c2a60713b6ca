/*
 * Binds each RealTimeData item to one item_realtime_data row, showing its icon, name, current
 * value and unit. Each bind reads the list it was given, so edits the owning screen makes to those
 * items appear after a notify call.
 */
package com.prirofen.asleep.view.monitor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirofen.asleep.R

class RealTimeListAdapter(private val context: Context, private val list: List<RealTimeData>): RecyclerView.Adapter<RealTimeListAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder (view: View) : RecyclerView.ViewHolder(view){
            var icon: ImageView = view.findViewById(R.id.icon)
            var name: TextView = view.findViewById(R.id.name)
            var num: TextView = view.findViewById(R.id.tv_num)
            var dw: TextView = view.findViewById(R.id.dw)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_realtime_data,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val rtd = list[position]
        // iconId must be a drawable resource id, and it is looked up again on every bind.
        holder.icon.setImageDrawable(context.getDrawable(rtd.iconId))
        holder.name.text = rtd.name
        holder.num.text = rtd.num
        holder.dw.text = rtd.dw
    }
}
