/*
 * Shows pulse rate, blood oxygen, forehead temperature and body position from DataHelper as a
 * four-row list. DataHelper's one-second callback rewrites those rows in place, addressing them by
 * index, and ends each update with a full redraw. onStop detaches both the callback and the
 * Bluetooth observer, and onRestart and onResume attach them again.
 */
package com.prirofen.asleep.view.monitor

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.IBTObserver
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_real_time_data.*

class RealTimeDataActivity : BaseActivity(),IBTObserver {
    override fun getLayoutRes(): Int =
        R.layout.activity_real_time_data

    // The adapter holds this same list object, so editing an item and calling notifyDataSetChanged
    // is all a refresh needs.
    private val list: ArrayList<RealTimeData> by lazy { ArrayList<RealTimeData>() }
    private val adapter: RealTimeListAdapter by lazy { RealTimeListAdapter(this,list) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(toolbar)
        toolbar.setNavigationIcon(R.mipmap.ic_return)
        val tv = toolbar.findViewById<TextView>(R.id.tv_title)
        tv.text = "实时数据"
        toolbar.setNavigationOnClickListener { finish() }

        // This add order fixes the indices written later: 0 pulse, 1 oxygen, 2 temperature, 3
        // position, each starting as "--".
        list.add(RealTimeData(R.mipmap.ic_xinlv,"脉率","--","bpm"))
        list.add(RealTimeData(R.mipmap.ic_xueyang,"血氧","--","%"))
        list.add(RealTimeData(R.mipmap.ic_ewen,"额温","--","℃"))
        list.add(RealTimeData(R.mipmap.ic_tiwei,"体位","--","睡姿"))

        rd_recycler.layoutManager = LinearLayoutManager(this)
        rd_recycler.adapter = adapter

        setListener()
        HNBleManager.getMANGER().addObserver(this)
    }

    private fun setListener(){
        // DataHelper keeps a single dataListener, so this assignment replaces any listener another
        // screen set.
        DataHelper.getInstance().dataListener = (object : DataHelper.DataListener {
            override fun onOneSecond() {
                // A value below 1 counts as no reading: hr 0 shows "--", while hr 72 shows "72".
                list[0].num = if (DataHelper.getInstance().hr < 1) "--" else DataHelper.getInstance().hr.toString() //脉率
                list[1].num = if (DataHelper.getInstance().ox < 1) "--" else DataHelper.getInstance().ox.toString()  //血氧
                // Temperature keeps one decimal, so 36.54 shows "36.5".
                list[2].num = if (DataHelper.getInstance().te < 1) "--" else String.format("%.1f",DataHelper.getInstance().te) //额温
                // 体位；DataHelper has already swapped the codes of eegType 1, so one mapping serves both
                list[3].num = when(DataHelper.getInstance().pt) {
                    -1 -> "--"
                    2 -> "仰卧"
                    3 -> "右侧卧"
                    4 -> "左侧卧"
                    5 -> "俯卧"
                    6 -> "倒立"
                    else -> "直立"
                }
                // A position code not listed above, such as 1 or 7, falls through to "直立".
                adapter.notifyDataSetChanged()
            }
        })
    }

    override fun onStop() {
        super.onStop()
        DataHelper.getInstance().dataListener = null
        HNBleManager.getMANGER().deleteObserver(this)
    }

    override fun onRestart() {
        super.onRestart()
        // Coming back after onStop, the observer it removed is added again.
        HNBleManager.getMANGER().addObserver(this)
    }

    override fun onResume() {
        super.onResume()
        // The callback is reinstalled only when the slot is empty, for example after onStop has
        // cleared it.
        if (DataHelper.getInstance().dataListener == null) {
            setListener()
        }
    }

    override fun onConnect(dev: BleDevice?) {

    }

    override fun onDisconnect(dev: BleDevice?, isInitiative: Boolean) {
        // Only the head device's disconnect blanks the rows. A null dev with no head device also
        // matches, because both macs are then null.
        if(dev?.mac == DataHelper.getInstance().headDev?.mac) {
            list[0].num = "--" //脉率
            list[1].num = "--"  //血氧
            list[2].num = "--" //额温
            list[3].num = "--"
        }
        adapter.notifyDataSetChanged()
    }

}
