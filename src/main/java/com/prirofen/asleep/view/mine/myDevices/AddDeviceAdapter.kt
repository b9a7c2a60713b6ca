/*
 * Shows scanned or bound Bluetooth devices in a RecyclerView and lets the user bind or unbind each
 * one through BluetoothDeviceRepository. onBindViewHolder picks a label and icon from substrings
 * of the device name, and chooses between add and unbind by whether the device already has a
 * stored mac. addDev and deleteDev send the request on a background coroutine, then switch to the
 * UI thread to update the shared list, the matching slot in DataHelper.instance and the displayed
 * rows. The adapter shares the caller's list object, so its removals and mac changes show up there
 * too.
 */
package com.prirofen.asleep.view.mine.myDevices

import android.content.Context
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.ThreadUtils
import com.lanlavan.libble.HNBleManager
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CHEST_TYPE
import com.prirofen.asleep.sleepData.DISCONNECT
import com.prirofen.asleep.sleepData.HAND_TYPE
import com.prirofen.asleep.sleepData.HEAD_TYPE
import com.prirofen.asleep.sleepData.LF_TYPE
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.monitor.HNBleDevice
import com.prirofen.comm.bean.dto.BluetoothDeviceCreateDto
import com.prirofen.comm.repository.BluetoothDeviceRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class AddDeviceAdapter(private val context: Context, private val list: ArrayList<HNBleDevice>) : RecyclerView.Adapter<AddDeviceAdapter.Companion.ViewHolder>() {

    /**
     * Shared cursor over the caller's list; addDev and deleteDev each replace it with a fresh
     * iterator before walking the list, because a stale iterator would no longer match the list
     * after a removal.
     */
    private var iter = list.listIterator()

    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                1 -> {

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bledevice, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * Chooses the label, icon and button from substrings of the name, checked in order, and a null
     * name throws at the first contains call. For example, "WCH-01" gets the wristband text and
     * ic_ble_hand, while a name with none of the four markers gets an empty label and the EEG
     * icon.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val dev = list[position]
        val devName = dev.name
        holder.id.text = devName
        // The first matching substring wins, so a name containing both "EEG" and "CES" is labelled
        // as EEG.
        holder.name.text = when {
            devName!!.contains("EEG") -> {
                ASleepApplication.aSleepApplication.resources.getString(R.string.eeg_name)
            }
            devName.contains("ECG") -> {
                "心电设备"
            }
            devName.contains("WCH") -> {
                "手环设备"
            }
            devName.contains("CES") -> {
                ASleepApplication.aSleepApplication.resources.getString(R.string.dpmc_name)
            }
            else -> ""
        }
        // The icon check runs separately from the label check above, so an "ECG" name gets the EEG
        // icon.
        holder.img.setImageResource(
                when {
                    devName.contains("WCH") -> R.mipmap.ic_ble_hand
                    devName.contains("CES") -> R.mipmap.ic_ble_lf
                    else -> R.mipmap.ic_ble_eeg
                }
        )
        // A device counts as bound only when its mac has more than five characters; a null or
        // short mac, such as an empty string, shows the add button instead.
        if (dev.mac != null && dev.mac!!.length > 5) {
            holder.status.text = "解绑"
            holder.status.setOnClickListener {
                deleteDev(devName!!)
            }
        } else {
            holder.status.text = "添加"
            holder.status.setOnClickListener {
                addDev(dev)
            }
        }
    }

    /**
     * Returns right away, before the request finishes; the outcome shows only as a toast and as
     * list changes made later on the UI thread. Devices are matched by exact name equality with
     * devName.
     */
    private fun deleteDev(devName: String): Boolean {
        GlobalScope.launch {
            val res = BluetoothDeviceRepository.deleteDevice(devName)
            // Every list change below runs on the UI thread, because RecyclerView's data and
            // notifications must not change from the coroutine's background thread.
            if (res.isOk()) {
                ThreadUtils.runOnUiThread {
                    iter = list.listIterator()
                    while (iter.hasNext()) {
                        val nextDev = iter.next()
                        // The DataHelper slot that gets cleared is chosen by the first matching
                        // substring, in the order EEG, ECG, WCH, CES. A name matching none of them
                        // is not removed from the list, but its BLE connection is still dropped
                        // below.
                        if (devName == nextDev.name) {
                            when {
                                devName.contains("EEG") -> {
                                    DataHelper.instance.headDev = null
                                    nextDev.mac = null
                                    // Removing through the iterator rather than the list keeps
                                    // iteration valid while entries are deleted mid-walk.
                                    iter.remove()
                                    Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show()
                                }
                                devName.contains("ECG") -> {
                                    DataHelper.instance.chestDev = null
                                    nextDev.mac = null
                                    iter.remove()
                                    Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show()
                                }
                                devName.contains("WCH") -> {
                                    DataHelper.instance.handDev = null
                                    nextDev.mac = null
                                    iter.remove()
                                    Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show()
                                }
                                devName.contains("CES") -> {
                                    DataHelper.instance.lfDev = null
                                    nextDev.mac = null
                                    iter.remove()
                                    Toast.makeText(context, "解绑成功", Toast.LENGTH_SHORT).show()
                                }
                            }
                            // Disconnects only entries that hold a live BLE device object; entries
                            // without one are only cleared from the list and DataHelper.
                            if (nextDev.device != null) {
                                HNBleManager.getMANGER().tryToDisConnect(nextDev.device)
                            }
                        }
                        notifyDataSetChanged()
                    }
                }
            } else {
                ThreadUtils.runOnUiThread {
                    Toast.makeText(
                            context,
                            res.message,
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        return false
    }

    /**
     * Needs a non-null dev.name and a non-null mac on dev.device; otherwise the !! operators throw
     * inside the coroutine before any request is sent. Like deleteDev, it returns before the
     * request completes.
     */
    private fun addDev(dev: HNBleDevice): Boolean {
        GlobalScope.launch {
            // Only the device name and the BLE mac are filled in; the other two fields are sent as
            // empty strings.
            val bluetoothDeviceCreateDto = BluetoothDeviceCreateDto(
                    "",
                    dev.name!!,
                    "",
                    dev.device?.mac!!
            )
            val res = BluetoothDeviceRepository.addDevice(bluetoothDeviceCreateDto)
            if (res.isOk()) {
                ThreadUtils.runOnUiThread {
                    // Copying the BLE mac into dev.mac makes the next bind show the unbind button,
                    // since onBindViewHolder tests dev.mac.
                    dev.mac = dev.device?.mac
                    Toast.makeText(context, res.message, Toast.LENGTH_SHORT).show()
                    iter = list.listIterator()
                    while (iter.hasNext()) {
                        val nextDev = iter.next()
                        // Every entry with the same name updates its DataHelper slot from its own
                        // mac, so the last match in the list is the one that stays stored.
                        if (nextDev.name == dev.name) {
                            when {
                                nextDev.name!!.contains("EEG") -> {
                                    // The stored copy holds no live BLE device and starts as
                                    // DISCONNECT, so connecting to it is left to other code.
                                    // HEAD_TYPE, CHEST_TYPE, HAND_TYPE and LF_TYPE follow the same
                                    // substring order used elsewhere.
                                    DataHelper.instance.headDev = HNBleDevice(
                                            null,
                                            nextDev.name,
                                            nextDev.mac,
                                            DISCONNECT,
                                            HEAD_TYPE
                                    )
                                }
                                nextDev.name!!.contains("ECG") -> {
                                    DataHelper.instance.chestDev = HNBleDevice(
                                            null,
                                            nextDev.name,
                                            nextDev.mac,
                                            DISCONNECT,
                                            CHEST_TYPE
                                    )
                                }
                                nextDev.name!!.contains("WCH") -> {
                                    DataHelper.instance.handDev = HNBleDevice(
                                            null,
                                            nextDev.name,
                                            nextDev.mac,
                                            DISCONNECT,
                                            HAND_TYPE
                                    )
                                }
                                nextDev.name!!.contains("CES") -> {
                                    DataHelper.instance.lfDev = HNBleDevice(
                                            null,
                                            nextDev.name,
                                            nextDev.mac,
                                            DISCONNECT,
                                            LF_TYPE
                                    )
                                }
                            }
                            notifyDataSetChanged()
                        }
                    }
                }
            } else {
                ThreadUtils.runOnUiThread {
                    Toast.makeText(
                            context,
                            res.message,
                            Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        return false
    }

    companion object {
        /**
         * Looks up the four child views of item_bledevice once per holder, so onBindViewHolder can
         * reuse them without calling findViewById again.
         */
        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            var img: ImageView
            var name: TextView
            var id: TextView
            var status: TextView

            init {
                img = view.findViewById(R.id.img)
                name = view.findViewById(R.id.name)
                id = view.findViewById(R.id.id)
                status = view.findViewById(R.id.status)
            }
        }
    }
}
