/*
 * Drives the sleep-monitor screen. It wires click handlers for the wake alarm, sleep reminder,
 * Bluetooth connect, start and music controls, and keeps the connect label and icon matched to the
 * connected-device count that DataHelper reports. The fragment adds itself as an HNBleManager
 * observer in initView and registers on EventBus in onViewCreated, and removes both in
 * onDestroyView, so BLE connect/disconnect callbacks and SleepNotifyEvent posts refresh the view
 * only while it exists. Reminder and wake texts flow from MonitorViewModel LiveData into two
 * TextViews. Starting monitoring is gated on notifications, then a connected head device, then the
 * canToSleep flag, and connecting is gated on location, permissions and Bluetooth state before any
 * device dialog opens.
 */
package com.prirofen.asleep.view.monitor

import android.Manifest
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.listener.OnGuideChangedListener
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighLight
import com.lanlavan.libble.BleManager
import com.lanlavan.libble.HNBleManager
import com.lanlavan.libble.IBTObserver
import com.lanlavan.libble.data.BleDevice
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.sleepData.CONNECTED
import com.prirofen.asleep.sleepData.DataHelper
import com.prirofen.asleep.utils.NotificationUtil
import com.prirofen.asleep.utils.SystemUtils
import com.prirofen.asleep.view.base.BaseFragment
import com.prirofen.asleep.view.music.MusicActivity
import com.prirofen.asleep.view.sleepnotification.AlarmClockIntelligenceActivity
import com.prirofen.asleep.view.sleepnotification.SleepNotifyEvent
import com.prirofen.asleep.view.sleepnotification.SleepRemindActivity
import com.prirofen.asleep.view.widgets.BLEDialogFragment
import com.prirofen.asleep.view.widgets.DeleteConfirmDialog

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import pub.devrel.easypermissions.EasyPermissions

class MonitorFragment : BaseFragment(), EasyPermissions.PermissionCallbacks, View.OnClickListener,
    IBTObserver {

    private val monitorViewModel: MonitorViewModel by viewModels()
    /**
     * Built on first access, which happens in initView. Its callback repaints the connect label
     * whenever the dialog reports a change in the connected count, but only if tv_lj is found in
     * the current view.
     */
    private val bleDialog: BLEDialogFragment by lazy { BLEDialogFragment(object : ConnectCallback{
        override fun onConnectNumChange() {
            if (view!!.findViewById<TextView>(R.id.tv_lj) != null){
                initBleIcon()
            }
        }

    }) }

    /**
     * Built on first access. When the wear check ends, the start label is reset from
     * DataHelper.canToSleep using the same rule as onResume, so both paths show the same text for
     * the same flag.
     */
    private val checkDialog: CheckDialog by lazy { CheckDialog(object :
        CheckCallback {
        override fun onCheckEnd() {
            if (view!!.findViewById<TextView>(R.id.tv_check_2) != null){
                if (DataHelper.getInstance().canToSleep) view!!.findViewById<TextView>(R.id.tv_check_2).text =
                    "开始监测"
                else view!!.findViewById<TextView>(R.id.tv_check_2).text = "点击进行佩戴检测"
            }
        }
    }) }
    /**
     * Shown when no device is recorded, or after the single recorded device with a MAC has been
     * disconnected in openConnectDialog.
     */
    private val noDeviceDialog by lazy { NoDeviceDialog() }
    private val tvZNHX by lazy { }


    /**
     * Layout resource that BaseFragment inflates as this fragment's root view.
     */
    override fun inflaterRootView(): Int {
        return R.layout.fragment_monitor
    }

    override fun initView() {
        super.initView()
        hideSupportActionBar()
        // The image and the text of each control share one listener, and onClick routes both ids
        // to the same action.
        view!!.findViewById<ImageView>(R.id.img_znhx).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_znhx).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_xmtx).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.img_xmtx).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tv_lj).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.img_lj).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.start_monitor).setOnClickListener(this)
        view!!.findViewById<ImageView>(R.id.ai_music).setOnClickListener(this)
        initSleepTime()

        // Adding the observer here is paired with deleteObserver in onDestroyView; onConnect and
        // onDisconnect below repaint the connect label.
        HNBleManager.getMANGER().addObserver(this)
        // Reading bleDialog here forces its lazy creation during setup rather than on the first
        // connect tap.
        bleDialog.isCancelable = false
        bleDialog.dialog?.setCanceledOnTouchOutside(false)
        // Paints the connect label once at setup; after that it changes only through the BLE
        // callbacks and the bleDialog callback.
        initBleIcon()

    }

    /**
     * Recomputes the start label on every resume. Example: tapping start while ready clears
     * canToSleep before SleepActivity opens, so on returning here the label shows the wear-check
     * prompt instead of the start text.
     */
    override fun onResume() {
        super.onResume()
        showhuanxingGuide()
        if (DataHelper.getInstance().canToSleep) view!!.findViewById<TextView>(R.id.tv_check_2).text =
            "开始监测"
        else view!!.findViewById<TextView>(R.id.tv_check_2).text = "点击进行佩戴检测"
    }

    // The newbie guides are chained: each one shows the next when it is removed.
    fun showhuanxingGuide() {
        // Label guide2 with setShowCounts(1) limits this page to one showing as counted by the
        // library; removing it starts showConnectGuide, and that one starts showStartGuide.
        NewbieGuide.with(activity).setLabel("guide2").setShowCounts(1).addGuidePage(
            GuidePage.newInstance().addHighLight(
                view!!.findViewById<View>(R.id.bg_monitor_1), HighLight.Shape.ROUND_RECTANGLE
            ).setLayoutRes(R.layout.guide_view)
        ).setOnGuideChangedListener(object : OnGuideChangedListener {
            override fun onShowed(controller: Controller?) {
            }

            override fun onRemoved(controller: Controller?) {
                showConnectGuide()
            }

        }).show()
    }

    fun showConnectGuide() {
        NewbieGuide.with(activity).setLabel("guide3").setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance().addHighLight(
                    view!!.findViewById<View>(R.id.bg_monitor_1),
                    HighLight.Shape.ROUND_RECTANGLE
                ).setLayoutRes(R.layout.guide_view_connect)
            ).setOnGuideChangedListener(object : OnGuideChangedListener {
                override fun onShowed(controller: Controller?) {
                }

                override fun onRemoved(controller: Controller?) {
                    showStartGuide()

                }

            }).show()
    }

    fun showStartGuide() {
        val startBtn = view!!.findViewById<ImageView>(R.id.start_monitor)

        // Last guide in the chain: it highlights the start button as a circle with a padding
        // argument of 10, and its removal starts nothing.
        NewbieGuide.with(activity).setLabel("guide4").setShowCounts(1)
            .addGuidePage(
                GuidePage.newInstance().addHighLight(
                    view!!.findViewById<ImageView>(R.id.start_monitor),
                    HighLight.Shape.CIRCLE,
                    10
                )
                    .setLayoutRes(R.layout.guide_view_start)
            ).setOnGuideChangedListener(object : OnGuideChangedListener {
                override fun onShowed(controller: Controller?) {
                }

                override fun onRemoved(controller: Controller?) {
                }

            }).show()
    }


    /**
     * Granting does nothing further; the user has to tap connect again to pass the permission gate
     * in openConnectDialog.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {

    }

    /**
     * Any denial, whatever the request code or permission list, only shows a toast.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        showToast("未开通蓝牙权限")
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_znhx, R.id.img_znhx -> {
                startActivity(
                    Intent(
                        context,
                        AlarmClockIntelligenceActivity::class.java
                    )
                )
            }
            R.id.tv_xmtx, R.id.img_xmtx -> {
                startActivity(
                    Intent(
                        context,
                        SleepRemindActivity::class.java
                    )
                )
            }
            R.id.tv_lj, R.id.img_lj -> {
                openConnectDialog()
            }
            // Checks run in order. If notifications are disabled, checkNotification runs and
            // nothing else happens. If the head device is absent or not CONNECTED, the tap does
            // nothing. Otherwise the canToSleep flag picks SleepActivity or the wear-check dialog.
            R.id.start_monitor -> {
                if (NotificationUtil.isNotificationEnabled(activity)) {
                    if (DataHelper.getInstance().headDev?.status == CONNECTED) {
                        if (DataHelper.getInstance().canToSleep) {
                            // The flag is cleared before launching, so the next tap after
                            // returning opens checkDialog again unless something sets canToSleep
                            // back to true.
                            DataHelper.getInstance().canToSleep = false
                            activity?.startActivity(Intent(activity, SleepActivity::class.java))
                        } else {
                            // The non-null assertion on supportFragmentManager throws if the
                            // fragment is not attached to an activity at this point.
                            checkDialog.show(activity?.supportFragmentManager!!, "check")
                        }
                    }
                } else {
                    NotificationUtil.checkNotification(activity)
                }
            }
            R.id.ai_music -> {
                startActivity(Intent(activity, MusicActivity::class.java))
            }
        }
    }

    /**
     * Each tap stops at the first gate that fails: GPS provider off opens showGPSDialog,
     * SystemUtils provider check failing calls openGPS, location disabled opens showRequireDialog,
     * missing permissions triggers a request, Bluetooth off triggers enableBluetooth. Only when
     * all of these pass does the recorded device count choose a dialog.
     */
    fun openConnectDialog() {
        val locationManager =
            requireActivity().getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        if (locationManager != null && !locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            val activity = requireActivity()
            showGPSDialog(activity, "提示", "设备蓝牙连接需开启精度定位权限，检测中切勿关闭，是否现在开启？")
        } else if (!SystemUtils.isLocationProviderEnabled(ASleepApplication.aSleepApplication)) {
            SystemUtils.openGPS(ASleepApplication.aSleepApplication)
        } else {
            if (SystemUtils.isLocationEnable(activity)) {
                if (EasyPermissions.hasPermissions(
                        requireContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                ) {
                    // This tap only asks to enable Bluetooth; the device dialog needs a later tap
                    // once Bluetooth is on.
                    if (!BleManager.getInstance().isBlueEnable) {
                        BleManager.getInstance().enableBluetooth()
                    } else if (DataHelper.getInstance()
                            .myDeviceSize() > 0 && !bleDialog.isAdded()
                    ) {
                        // A single known device with a MAC is disconnected and reported as missing
                        if (DataHelper.getInstance()
                                .myDeviceSize() == 1 && DataHelper.getInstance().lfDev != null && DataHelper.getInstance().lfDev?.mac != null
                        ) {
                            // lfDev's device is passed with true as the second argument, then
                            // noDeviceDialog is shown instead of the device picker.
                            DataHelper.getInstance().onDisconnect(
                                DataHelper.getInstance().lfDev?.device,
                                true
                            )
                            noDeviceDialog.show(requireActivity().supportFragmentManager, "nodevice")
                        }
                        else {
                            // With two or more recorded devices, or one without a MAC, every
                            // current connection is dropped through disconnectAll before bleDialog
                            // is shown.
                            HNBleManager.getMANGER().disconnectAll()
                            bleDialog.show(requireActivity().supportFragmentManager, "ble")
                        }
                    } else {
                        noDeviceDialog.show(requireActivity().supportFragmentManager, "nodevice")
                    }
                } else {
                    // Request code 11 and the rationale text go to EasyPermissions; the outcome
                    // arrives through onPermissionsGranted or onPermissionsDenied.
                    EasyPermissions.requestPermissions(
                        this@MonitorFragment.requireActivity(),
                        "权限申请",
                        11,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    )
                }
            } else {
                val activity = requireActivity()
                showRequireDialog(activity, "提示", "您手机未开启位置服务，是否去开启？")
            }
        }
    }

    /**
     * Registering here pairs with unregister in onDestroyView. EventBus throws if the same
     * subscriber registers twice, so the two calls must stay balanced across view recreation.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        HNBleManager.getMANGER().deleteObserver(this)
        EventBus.getDefault().unregister(this)
    }

    interface ConnectCallback{
        fun onConnectNumChange()
    }

    interface CheckCallback{
        fun onCheckEnd()
    }

    /**
     * Delivered on the main thread. Re-querying both strings makes the view model push new values,
     * which the observers from initSleepTime write into the labels.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onSleepNotifyEvent(sleepNotifyEvent: SleepNotifyEvent) {
        monitorViewModel.getSleepRemindStr()
        monitorViewModel.getSleepWakeStr()
    }

    private fun initSleepTime() {
        // The observers are bound to the fragment's own lifecycle (this), so LiveData delivers
        // only while the fragment is at least STARTED, and each delivery writes through view!!.
        monitorViewModel.sleepRemindLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                view!!.findViewById<TextView>(R.id.tv_xmtx).text = t
            }
        })
        monitorViewModel.sleepWakeLiveData.observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                view!!.findViewById<TextView>(R.id.tv_znhx).text = t
            }
        })

        // Initial fetch made after both observers are attached, so the first values reach the
        // labels.
        monitorViewModel.getSleepRemindStr()
        monitorViewModel.getSleepWakeStr()
    }

    /**
     * Both BLE callbacks only repaint the connect label; the dev and isInitiative arguments are
     * ignored.
     */
    override fun onDisconnect(dev: BleDevice?, isInitiative: Boolean) {
        if (view!!.findViewById<TextView>(R.id.tv_lj) != null)
            initBleIcon()
    }

    override fun onConnect(dev: BleDevice?) {
        if (view!!.findViewById<TextView>(R.id.tv_lj) != null)
            initBleIcon()
    }

    fun initBleIcon() {
        // Count 0 shows the disconnect icon with the worse-status color. Counts 1, 2 and 3 use
        // blue_light and the connected icon, and the text names the count. Any other count, for
        // example 4, matches no branch and leaves the label and icon as they were.
        when (DataHelper.getInstance().connectSize()) {
            0 -> {
                view!!.findViewById<TextView>(R.id.tv_lj).text = "连接蓝牙"
                view!!.findViewById<TextView>(R.id.tv_lj)
                    .setTextColor(resources.getColor(R.color.report_status_more_worse))
                view!!.findViewById<ImageView>(R.id.img_lj).setImageDrawable(
                    activity?.getDrawable(
                        R.mipmap.ic_ly_disconnect
                    )
                )
            }
            3 -> {
                view!!.findViewById<TextView>(R.id.tv_lj).text = "连接三台"
                view!!.findViewById<TextView>(R.id.tv_lj)
                    .setTextColor(resources.getColor(R.color.blue_light))
                view!!.findViewById<ImageView>(R.id.img_lj)
                    .setImageDrawable(activity?.getDrawable(R.mipmap.ic_ly))
            }
            2 -> {
                view!!.findViewById<TextView>(R.id.tv_lj).text = "连接两台"
                view!!.findViewById<TextView>(R.id.tv_lj)
                    .setTextColor(resources.getColor(R.color.blue_light))
                view!!.findViewById<ImageView>(R.id.img_lj)
                    .setImageDrawable(activity?.getDrawable(R.mipmap.ic_ly))
            }
            1 -> {
                view!!.findViewById<TextView>(R.id.tv_lj).text = "连接一台"
                view!!.findViewById<TextView>(R.id.tv_lj)
                    .setTextColor(resources.getColor(R.color.blue_light))
                view!!.findViewById<ImageView>(R.id.img_lj)
                    .setImageDrawable(activity?.getDrawable(R.mipmap.ic_ly))
            }
        }
    }

    /**
     * The title is set only when it is non-null and non-empty, and either button dismisses the
     * dialog first. Confirm opens location source settings with startActivityForResult and code
     * 1315, so the result comes back to this fragment.
     */
    fun showRequireDialog(context: Context, title: String?, msg: String?) {
        val selfDialog = DeleteConfirmDialog(context)
        if (title?.isNotEmpty() == true)
            selfDialog.setTitle(title)
        selfDialog.setMessage(msg)
        selfDialog.setYesOnclickListener("确定", object : DeleteConfirmDialog.onYesOnclickListener {
            override fun onYesClick() {
                selfDialog.dismiss()
                val intent = Intent()
                intent.action = Settings.ACTION_LOCATION_SOURCE_SETTINGS
                startActivityForResult(intent, 1315)
            }
        })
        selfDialog.setNoOnclickListener("取消", object : DeleteConfirmDialog.onNoOnclickListener {
            override fun onNoClick() {
                selfDialog.dismiss()
            }
        })
        selfDialog.show()
    }

    /**
     * Same dialog shape as showRequireDialog, but confirm launches settings with startActivity on
     * the host activity, so no result is delivered to this fragment.
     */
    fun showGPSDialog(context: Context, title: String?, msg: String?) {
        val selfDialog = DeleteConfirmDialog(context)
        if (title?.isNotEmpty() == true)
            selfDialog.setTitle(title)
        selfDialog.setMessage(msg)
        selfDialog.setYesOnclickListener("确定", object : DeleteConfirmDialog.onYesOnclickListener {
            override fun onYesClick() {
                selfDialog.dismiss()
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                requireActivity().startActivity(intent)
            }
        })
        selfDialog.setNoOnclickListener("取消", object : DeleteConfirmDialog.onNoOnclickListener {
            override fun onNoClick() {
                selfDialog.dismiss()
            }
        })
        selfDialog.show()
    }

}
