/*
 * Binds a list of HNBleDevice entries to RecyclerView rows. The label and icon for each row come
 * from substrings of the device name, and the status value selects the status text or a spinning
 * connecting indicator. All rows share one rotate animation, which is loaded lazily from the
 * context on first use.
 */
package com.prirofen.asleep.view.monitor

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.CONNECTING
import com.prirofen.asleep.sleepData.DISCONNECT

class DeviceAdapter(
    context: Context,
    private val list: List<HNBleDevice>
) : RecyclerView.Adapter<DeviceAdapter.Companion.ViewHolder>() {
    /**
     * One Animation object is shared by every row, so starting or clearing it on one holder
     * affects the same instance that the other rows use.
     */
    private val anim by lazy {
        AnimationUtils.loadAnimation(context, R.animator.rotate)
    }
    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var img: ImageView = view.findViewById(R.id.img)
            var name: TextView = view.findViewById(R.id.name)
            var id: TextView = view.findViewById(R.id.id)
            var status: TextView = view.findViewById(R.id.status)
            var statusCon: ImageView = view.findViewById(R.id.status_con)
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_bledevice, parent, false)
        // Reassigned on every holder creation, but it always targets the same shared animation.
        anim.interpolator = LinearInterpolator()
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = list[position]
        val deviceName = device.name
        holder.id.text = deviceName
        // Tests run in order, so a name containing both EEG and WCH gets the EEG label; a name
        // with none of the four substrings gets an empty label.
        holder.name.text = deviceName!!.run {
            if (contains("EEG")) ASleepApplication.aSleepApplication.resources.getString(R.string.eeg_name)
            else if (contains("ECG")) "心电设备"
            else if (contains("WCH")) "手环设备"
            else if (contains("CES"))  ASleepApplication.aSleepApplication.resources.getString(R.string.dpmc_name)
            else
                ""
        }

        // Only WCH and CES get their own icons; EEG, ECG and unmatched names all fall back to the
        // EEG icon.
        deviceName.run {
            holder.img.setImageResource(
                if (contains("WCH")) R.mipmap.ic_ble_hand
                else if (contains("CES")) R.mipmap.ic_ble_lf
                else R.mipmap.ic_ble_eeg
            )
        }

        holder.statusCon.setAnimation(anim)

        // A status other than these three constants leaves the status text and spinner as a
        // recycled holder last showed them.
        when (device.status) {
            CONNECTED -> {
                holder.status.text = "蓝牙已连接"
                holder.statusCon.clearAnimation()
                holder.statusCon.visibility = View.GONE
            }
            DISCONNECT -> {
                holder.statusCon.clearAnimation()
                holder.statusCon.visibility = View.GONE
                holder.status.text = "蓝牙未连接"
            }
            CONNECTING -> {
                // While connecting, the text is blanked and the spinning indicator takes its
                // place.
                holder.status.text = ""
                holder.statusCon.visibility = View.VISIBLE
                holder.statusCon.startAnimation(anim)
            }
        }
    }
}
