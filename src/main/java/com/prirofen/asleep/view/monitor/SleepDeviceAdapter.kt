/*
 * Renders each HNBleDevice as a row with its name, battery, signal and Bluetooth icon, chosen from
 * the device's status. SleepActivity changes a device's status, power or signal and then calls
 * notifyDataSetChanged, and each bind redraws the row from those fields.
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
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.CONNECTING
import com.prirofen.asleep.sleepData.DISCONNECT

class SleepDeviceAdapter(private val context: Context,private val list: List<HNBleDevice>): RecyclerView.Adapter<SleepDeviceAdapter.Companion.ViewHolder>() {

    companion object {
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var name: TextView = view.findViewById(R.id.name)
            var imgPower: ImageView = view.findViewById(R.id.img_dl)
            var power: TextView = view.findViewById(R.id.tv_power)
            var signal: ImageView = view.findViewById(R.id.xh)
            var connecting: TextView = view.findViewById(R.id.tv_ble_connecting)
            var ble: ImageView = view.findViewById(R.id.ble)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_sleep_bledevice,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val device = list[position]
        holder.name.text = device.name
        // A status other than the three below sets none of these views, so a recycled row keeps
        // whatever it last showed.
        when(device.status){
            // When not connected, the battery text is hidden, and the power, signal and Bluetooth
            // icons show their "no" variants.
            DISCONNECT -> {
                //未连接
                holder.power.visibility = View.INVISIBLE
                holder.imgPower.setImageDrawable(context.getDrawable(R.mipmap.ic_no_power))
                holder.signal.setImageDrawable(context.getDrawable(R.mipmap.ic_no_signal))
                holder.connecting.visibility = View.INVISIBLE
                holder.ble.visibility = View.VISIBLE
                holder.ble.setImageDrawable(context.getDrawable(R.mipmap.ic_no_ble))
            }
            CONNECTED -> {
                //已连接
                holder.power.visibility = View.VISIBLE
                // Power above 100 is shown as "- -": 85 shows "85%", while 101 shows "- -".
                holder.power.text = if(device.power > 100) "- -" else "${device.power}%"
                holder.imgPower.setImageDrawable(context.getDrawable(R.mipmap.ic_power))
                // Signal 1 shows the signal icon, and any other value shows no signal. For the
                // head device, SleepActivity sets this flag from the forehead temperature.
                if(device.signal == 1){
                    holder.signal.setImageDrawable(context.getDrawable(R.mipmap.ic_signal))
                }else{
                    holder.signal.setImageDrawable(context.getDrawable(R.mipmap.ic_no_signal))
                }
                holder.connecting.visibility = View.INVISIBLE
                holder.ble.visibility = View.VISIBLE
                holder.ble.setImageDrawable(context.getDrawable(R.mipmap.ic_ble))
            }
            // While connecting, the connecting text takes the Bluetooth icon's place, and the
            // battery and signal icons show their empty variants.
            CONNECTING -> {
                //连接中
                holder.power.visibility = View.INVISIBLE
                holder.imgPower.setImageDrawable(context.getDrawable(R.mipmap.ic_no_power))
                holder.signal.setImageDrawable(context.getDrawable(R.mipmap.ic_no_signal))
                holder.connecting.visibility = View.VISIBLE
                holder.ble.visibility = View.INVISIBLE
            }
        }
    }
}
