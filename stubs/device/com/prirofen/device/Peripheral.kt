package com.prirofen.device

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowBluetoothLeScanner
import java.util.UUID
import kotlin.math.min

/**
 * A Bluetooth LE peripheral as the app meets it through Robolectric's Bluetooth shadows: it shows up in LE scans
 * with its name and MAC, accepts GATT connections, offers the monitors' service (0003CDD0, write CDD2, notify CDD1
 * with its 00002902 descriptor), hears what the app writes ([heard]) and answers with notifications ([send]), cut
 * into 20-byte pieces as a notification carries. Make one after the adapter is on, inside the test that uses it.
 */
abstract class Peripheral(val name: String, val mac: String) {
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac)
    protected val main = Handler(Looper.getMainLooper())
    private var gatt: BluetoothGatt? = null
    private var app: BluetoothGattCallback? = null
    private var notifier: BluetoothGattCharacteristic? = null

    /** Every command the app wrote, in order. */
    val commands = mutableListOf<ByteArray>()

    /** True while the app is connected and has turned notifications on. */
    @Volatile
    var subscribed = false
        private set

    init {
        val shadow = Shadow.extract<ShadowBluetoothDevice>(device)
        shadow.setName(name)
        shadow.setGattConnectionInterceptor { accept(it) }
        advertise()
    }

    /** Shows up in LE scans: kept for every later scan and sent to the scans running now. */
    fun advertise() {
        val scanner = Shadow.extract<ShadowBluetoothLeScanner>(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner)
        val result = ScanResult(device, null, -60, SystemClock.elapsedRealtimeNanos())
        scanner.addScanResult(result)
        scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    }

    /** The link drops from the device's side (out of range, switched off), with the link's timeout status 8. */
    fun drop() {
        gatt?.let { Shadow.extract<ShadowBluetoothGatt>(it).gattCallback.onConnectionStateChange(it, 8, BluetoothProfile.STATE_DISCONNECTED) }
    }

    /** A command the app wrote to CDD2. */
    protected abstract fun heard(command: ByteArray)

    /** Notifications have just been turned on. */
    protected open fun subscribed() {}

    /** Sends one frame over CDD1, in notification-sized pieces (a test may send any bytes this way). */
    fun send(frame: ByteArray) {
        val g = gatt ?: return
        val c = notifier ?: return
        if (!subscribed) return
        for (i in frame.indices step 20) {
            app?.onCharacteristicChanged(g, c, frame.copyOfRange(i, min(frame.size, i + 20)))
        }
    }

    private fun accept(g: BluetoothGatt) {
        val shadow = Shadow.extract<ShadowBluetoothGatt>(g)
        val appCallback = shadow.gattCallback
        val service = BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val notify = BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ)
        notify.addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
        val write = BluetoothGattCharacteristic(
            WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
            BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        service.addCharacteristic(notify)
        service.addCharacteristic(write)
        shadow.addDiscoverableService(service)
        shadow.allowCharacteristicNotification(notify)
        shadow.setGattCallback(object : BluetoothGattCallback() {
            override fun onConnectionStateChange(gatt: BluetoothGatt, status: Int, newState: Int) {
                if (newState == BluetoothProfile.STATE_DISCONNECTED && this@Peripheral.gatt === gatt) {
                    subscribed = false
                    this@Peripheral.gatt = null
                }
                appCallback.onConnectionStateChange(gatt, status, newState)
            }

            override fun onServicesDiscovered(gatt: BluetoothGatt, status: Int) = appCallback.onServicesDiscovered(gatt, status)

            override fun onDescriptorWrite(gatt: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
                appCallback.onDescriptorWrite(gatt, descriptor, status)
                subscribed = true
                subscribed()
            }

            @Suppress("DEPRECATION")
            override fun onCharacteristicWrite(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
                val command = characteristic.value.clone()
                appCallback.onCharacteristicWrite(gatt, characteristic, status)
                commands += command
                heard(command)
            }
        })
        gatt = g
        app = appCallback
        notifier = notify
        main.post { shadow.notifyConnection(mac) }
    }

    companion object {
        val SERVICE: UUID = UUID.fromString("0003CDD0-0000-1000-8000-00805F9B0131")
        val NOTIFY: UUID = UUID.fromString("0003CDD1-0000-1000-8000-00805F9B0131")
        val WRITE: UUID = UUID.fromString("0003CDD2-0000-1000-8000-00805F9B0131")
        val CCCD: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
