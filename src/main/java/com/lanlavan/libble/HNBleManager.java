/*
 * Scans for, connects to and exchanges data with up to four Bluetooth LE devices at once through
 * the library's BleManager singleton. Each device is held in a slot (head, chest, hand or LF)
 * chosen from a marker in its advertised name. A caller gets the instance from getMANGER, calls
 * register and initScan, and sets the listeners. startScan then reports matching devices, and
 * tryToConnect starts toConnect. When a connection succeeds, initDevice finds the write and notify
 * characteristics, announces the device to the IBTObserver list and subscribes it, so notification
 * bytes flow to SleepDataListener. Unrequested drops, and failures during a retry run, are retried
 * from a main-thread Handler every 2000 ms, up to 100 times per slot.
 */
package com.lanlavan.libble;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanlavan.libble.callback.BleGattCallback;
import com.lanlavan.libble.callback.BleNotifyCallback;
import com.lanlavan.libble.callback.BleScanCallback;
import com.lanlavan.libble.callback.BleWriteCallback;
import com.lanlavan.libble.data.BleDevice;
import com.lanlavan.libble.exception.BleException;
import com.lanlavan.libble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

public class HNBleManager {
    /**
     * Lazily created shared instance. Several methods read the listener and observers through
     * getMANGER() rather than this.
     */
    private static HNBleManager MANGER;

    /**
     * Receivers of connect and disconnect events. addObserver accepts the same observer twice, and
     * it is then notified twice.
     */
    private List<IBTObserver> observers = new ArrayList<IBTObserver>();
    /**
     * Write and notify characteristics found by initDevice. These single fields are shared by all
     * four slots, so each new connection overwrites them, and sendHex and getBTData use the UUIDs
     * of whichever device was set up last.
     */
    private BluetoothGattCharacteristic characteristicWrite = null;
    private BluetoothGattCharacteristic characteristicRead = null;

    // 扫描时用于过滤设备名称的字符串
    private static String XLH = "HT";
    /**
     * Second scan filter marker. A name containing either this or XLH is reported.
     */
    private static String XLH_2 = "SY";
    /**
     * UUID of the primary service searched in initDevice. It is compared in lower case because
     * UUID.toString yields lower-case hex.
     */
    private static String UUID_SERVER = "0003CDD0-0000-1000-8000-00805F9B0131";
    // 用于写入数据的特征uuid
    private static String UUID_RECEIVE = "0003CDD2-0000-1000-8000-00805F9B0131";
    // 用于接收通知数据的特征uuid
    private static String UUID_TRANS = "0003CDD1-0000-1000-8000-00805F9B0131";

    /**
     * Slot codes, also used as Handler message codes that name which slot to reconnect.
     */
    public static final int HEAD_TYPE = 1;
    public static final int CHEST_TYPE = 2;
    public static final int HAND_TYPE = 3;
    public static final int LF_TYPE = 4;


    public static final int DISCONNECT = 10;
    public static final int CONNECTED = 11;
    public static final int CONNECTING = 12;

    /**
     * Retry counters per slot. A value of 0 means no retry run is in progress, so a connection
     * failure is final. Values 1 to 100 count the reconnect attempts made by the handler, and a
     * successful connection resets the counter to 0.
     */
    private int indexHead = 0;
    private int indexChest = 0;
    private int indexHand = 0;
    private int indexLF = 0;

    /**
     * Current device of each slot, set in notifyBT2Connect from the name marker. A slot is cleared
     * only when a first connection attempt fails.
     */
    private BleDevice headDevice;
    private BleDevice chestDevice;
    private BleDevice handDevice;
    private BleDevice LFDevice;

    /**
     * Runs on the main thread. Each message bumps the slot's counter and reconnects its device,
     * until the counter has reached 100; then it reports a disconnect and resets the counter.
     * Example: a head drop sends message 1, indexHead goes from 0 to 1 and toConnect runs. Each
     * failure reposts after 2000 ms, so after the 100th failed attempt the next message reports
     * the disconnect and sets indexHead back to 0.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HEAD_TYPE:
                    // If the slot has been emptied meanwhile, the message does nothing.
                    if (headDevice != null) {
                        if (indexHead < 100) {
                            indexHead++;
                            toConnect(headDevice.getMac());
                        } else {
                            notifyBT2DisConnect(headDevice, true);
                            indexHead = 0;
                        }
                    }
                    break;
                case CHEST_TYPE:
                    if (chestDevice != null) {
                        if (indexChest < 100) {
                            indexChest++;
                            toConnect(chestDevice.getMac());
                        } else {
                            notifyBT2DisConnect(chestDevice, true);
                            indexChest = 0;
                        }

                    }
                    break;
                case HAND_TYPE:
                    if (handDevice != null) {
                        if (indexHand < 100) {
                            indexHand++;
                            toConnect(handDevice.getMac());
                        } else {
                            notifyBT2DisConnect(handDevice, true);
                            indexHand = 0;
                        }

                    }
                    break;
                case LF_TYPE:
                    if (LFDevice != null) {
                        if (indexLF < 100) {
                            indexLF++;
                            toConnect(LFDevice.getMac());
                        } else {
                            notifyBT2DisConnect(LFDevice, true);
                            indexLF = 0;
                        }

                    }
                    break;
            }
        }
    };

    /**
     * Write results are ignored; sendHex passes this callback for every write.
     */
    private BleWriteCallback writeCallback = new BleWriteCallback() {
        @Override
        public void onWriteSuccess(int current, int total, byte[] justWrite) {

        }

        @Override
        public void onWriteFailure(BleException exception) {

        }

    };
    /**
     * Each slot has its own notify callback that forwards the raw notification bytes to the
     * matching SleepDataListener method. The listener is read on every notification, so it needs
     * to be set before a device is subscribed.
     */
    private BleNotifyCallback notifyCallbackHand = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {

        }

        @Override
        public void onNotifyFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            sleepDataListener.onHandDataChanged(data);
        }

    };

    private BleNotifyCallback notifyCallbackHead = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {

        }

        @Override
        public void onNotifyFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            sleepDataListener.onHeadDataChanged(data);
        }

    };
    private BleNotifyCallback notifyCallbackChest = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
        }

        @Override
        public void onNotifyFailure(BleException exception) {
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            sleepDataListener.onChestDataChanged(data);
        }
    };

    private BleNotifyCallback notifyCallbackLF = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {

        }

        @Override
        public void onNotifyFailure(BleException exception) {

        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            sleepDataListener.onLFDataChanged(data);

        }
    };

    /**
     * Double-checked lazy creation under the class lock; the outer check skips locking once the
     * instance exists.
     */
    public static HNBleManager getMANGER() {
        if (MANGER == null) {
            synchronized (HNBleManager.class) {
                if (MANGER == null) {
                    MANGER = new HNBleManager();
                }
            }
        }
        return MANGER;
    }

    /**
     * The device's advertised name, or "" when it reports none, for the EEG/ECG/WCH/CES slot checks.
     */
    private static String nameOf(BleDevice device) {
        return device.getName() == null ? "" : device.getName();
    }


    private BlueToothConnectListener blueToothConnectListener;
    private SleepDataListener sleepDataListener;

    /**
     * Returns without scanning when Bluetooth is off or no connect listener is set, since matches
     * are delivered only through that listener. Devices with no name are skipped, and the rest are
     * reported only when the name contains XLH or XLH_2.
     */
    public void startScan() {
        if (!BleManager.getInstance().isBlueEnable()) {
            return;
        }
        if (HNBleManager.getMANGER().blueToothConnectListener == null) {
            return;
        }
        BleManager.getInstance().scan(new BleScanCallback() {
            @Override
            public void onScanStarted(boolean success) {

            }

            @Override
            public void onScanning(BleDevice result) {
                if (result.getName() != null && (result.getName().contains(XLH) || result.getName().contains(XLH_2))) {
                    HNBleManager.getMANGER().blueToothConnectListener.onDeviceScanAdd(result);
                }
            }

            @Override
            public void onScanFinished(List<BleDevice> scanResultList) {

            }
        });
    }

    public void cancelScan() {
        if (BleManager.getInstance().isBlueEnable()) {
            BleManager.getInstance().cancelScan();
        }
    }

    /**
     * Starts a connection. Slot assignment and retries follow from the callbacks in toConnect.
     */
    public void tryToConnect(String mac) {
        HNBleManager.getMANGER().toConnect(mac);
    }

    /**
     * Does nothing for a device that is not currently connected.
     */
    public void tryToDisConnect(BleDevice device) {
        if (BleManager.getInstance().isConnected(device)) {
            BleManager.getInstance().disconnect(device);
        }

    }

    /**
     * 获取所有已经连接的设备
     */
    public List<BleDevice> getConnectedDeviceList() {
        return BleManager.getInstance().getAllConnectedDevice();
    }

    /**
     * 断开所有设备的连接
     */
    public void disconnectAll() {
        // Each occupied slot is reported to observers as an active disconnect. The slot fields
        // keep their devices.
        if (headDevice != null) {
            HNBleManager.getMANGER().notifyBT2DisConnect(headDevice, true);
        }

        if (chestDevice != null) {
            HNBleManager.getMANGER().notifyBT2DisConnect(chestDevice, true);
        }
        if (handDevice != null) {
            HNBleManager.getMANGER().notifyBT2DisConnect(handDevice, true);
        }
        if (LFDevice != null) {
            HNBleManager.getMANGER().notifyBT2DisConnect(LFDevice, true);
        }
        // Queued reconnect retries are dropped, so no device comes back after this.
        handler.removeCallbacksAndMessages(null);
        indexHead = indexChest = indexHand = indexLF = 0;
        BleManager.getInstance().disconnectAllDevice();
    }

    /**
     * 判断设备是否连接
     */
    public boolean isConnected(BleDevice result) {
        return BleManager.getInstance().isConnected(result);
    }


    /**
     * 判断蓝牙是否打开
     */
    public static boolean isBlueEnable() {
        return BleManager.getInstance().isBlueEnable();
    }

    /**
     * 添加监听器
     */
    public void addObserver(IBTObserver o) {
        observers.add(o);
    }

    /**
     * 删除监听
     */
    public void deleteObserver(IBTObserver o) {
        // Removes only the first occurrence when an observer was added more than once.
        if (observers.indexOf(o) >= 0) {
            observers.remove(o);
        }
    }

    /**
     * 设置蓝牙连接监听
     */
    public void setBlueToothConnectListener(BlueToothConnectListener blueToothConnectListener) {
        this.blueToothConnectListener = blueToothConnectListener;
    }

    /**
     * 设置蓝牙数据监听
     */
    public void setSleepDataListener(SleepDataListener sleepDataListener) {
        this.sleepDataListener = sleepDataListener;
    }

    /**
     * 注册蓝牙管理
     */
    public void register(Application application) {
        // Initialises the library with the application, turns logging off, sets the split-write
        // size to 100 and sets a 5000 ms operation timeout.
        BleManager.getInstance().init(application);
        BleManager.getInstance().enableLog(false)
                .setSplitWriteNum(100)
                .setOperateTimeout(5000);
    }

    /**
     * One value serves as both the scan timeout and the connection timeout.
     */
    public void initScan(int scanTimeOut) {
        BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
                .setScanTimeOut(scanTimeOut)
                .build();
        BleManager.getInstance().setConnectOverTime(scanTimeOut);
        BleManager.getInstance().initScanRule(scanRuleConfig);
    }

    /**
     * Each send targets one slot's device but writes through the shared characteristicWrite UUIDs.
     */
    public void send2Head(byte[] value) {
        sendHex(headDevice, value);
    }

    public void send2Hand(byte[] value) {
        sendHex(handDevice, value);
    }

    public void send2Chest(byte[] value) {
        sendHex(chestDevice, value);
    }

    public void send2LF(byte[] value) {
        sendHex(LFDevice, value);
    }

    /**
     * Notify characteristic of the most recently initialised device, or null until initDevice
     * finds one.
     */
    public BluetoothGattCharacteristic getRead() {
        return characteristicRead;
    }

    /**
     * The slot is chosen by the first marker found, in this order: EEG for head, ECG for chest,
     * WCH for hand, CES for LF. For example, a name holding both EEG and ECG goes to head.
     * Assigning a slot replaces any device already in it.
     */
    private void notifyBT2Connect(BleDevice device) {
        for (IBTObserver observer : observers) {
            observer.onConnect(device);
        }

        // Observers are notified before the slot is assigned. A device whose name is missing or has
        // none of the markers is still announced but gets no data subscription.
        String name = nameOf(device);
        if (name.contains("EEG")) {
            headDevice = device;
            getBTData(headDevice, notifyCallbackHead);
        } else if (name.contains("ECG")) {
            chestDevice = device;
            getBTData(chestDevice, notifyCallbackChest);
        } else if (name.contains("WCH")) {
            handDevice = device;
            getBTData(handDevice, notifyCallbackHand);
        } else if (name.contains("CES")) {
            LFDevice = device;
            getBTData(LFDevice, notifyCallbackLF);
        }
    }

    /**
     * Forwards to every observer. true is passed for requested disconnects, status-0 drops,
     * exhausted retries and failed first connections.
     */
    private void notifyBT2DisConnect(BleDevice device, boolean isActiveDisconnect) {
        for (IBTObserver observer : observers) {
            observer.onDisconnect(device,
                    isActiveDisconnect);
        }
    }

    /**
     * 连接成功后初始化设备并且通知所有监听者，更新状态
     * 连接成功后，请求连接优先级调节
     */
    private void initDevice(BleDevice connectedDevice) {
        // Searches only primary services whose UUID equals UUID_SERVER. Within it, UUID_RECEIVE
        // becomes the write characteristic, set to write without response, and UUID_TRANS becomes
        // the notify one. If nothing matches, both fields keep their previous values.
        for (final BluetoothGattService gattService : BleManager.getInstance().getBluetoothGattServices(connectedDevice)) {
            if (gattService.getType() == BluetoothGattService.SERVICE_TYPE_PRIMARY) {
                if (gattService.getUuid().toString()
                        .equals(UUID_SERVER.toLowerCase())) {
                    List<BluetoothGattCharacteristic> characteristics = BleManager.getInstance().getBluetoothGattCharacteristics(gattService);
                    int count = characteristics.size();
                    for (int j = 0; j < count; j++) {
                        BluetoothGattCharacteristic characteristic = characteristics.get(j);
                        if (characteristic.getUuid().toString().equals(UUID_RECEIVE.toLowerCase())) {
                            characteristicWrite = characteristic;
                            characteristicWrite.setWriteType(
                                    BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                        } else if (characteristic.getUuid().toString().equals(UUID_TRANS.toLowerCase())) {
                            characteristicRead = characteristic;
                        }
                    }
                }
            }
        }
        // Runs after the characteristics are set, because notifyBT2Connect subscribes through
        // characteristicRead.
        notifyBT2Connect(connectedDevice);

        // High connection priority is requested only after observers are told and the notify
        // subscription is issued.
        BleManager.getInstance().requestConnectionPriority(connectedDevice, BluetoothGatt.CONNECTION_PRIORITY_HIGH);
    }

    /**
     * 根据传入的mac地址，去连接蓝牙设备,然后对回调进行处理
     */
    private void toConnect(String mac) {
        // Each call registers a fresh callback. onStartConnect fires for every attempt, handler
        // retries included.
        BleManager.getInstance().connect(mac, new BleGattCallback() {

            @Override
            public void onStartConnect() {
                blueToothConnectListener.onStartConnect();
            }

            @Override
            public void onConnectFail(BleDevice bleDevice, BleException exception) {

                // Only the slot that holds the failed device is cleared, retried or reported; a
                // device that holds no slot is left alone.
                if (headDevice != null && headDevice.equals(bleDevice)) {
                    // A counter of 0 means this was a first attempt, not part of a retry run, so
                    // the slot is emptied and the failure is reported. Otherwise another attempt
                    // is queued 2000 ms later, where the handler either bumps the counter or gives
                    // up at 100.
                    if (indexHead == 0) {
                        headDevice = null;
                        blueToothConnectListener.onConnectFail(bleDevice);
                        notifyBT2DisConnect(bleDevice, true);
                    } else {
                        handler.sendEmptyMessageDelayed(HEAD_TYPE, 2000);
                    }
                } else if (chestDevice != null && chestDevice.equals(bleDevice)) {
                    if (indexChest == 0) {
                        chestDevice = null;
                        blueToothConnectListener.onConnectFail(bleDevice);
                        notifyBT2DisConnect(bleDevice, true);
                    } else {
                        handler.sendEmptyMessageDelayed(CHEST_TYPE, 2000);
                    }
                } else if (handDevice != null && handDevice.equals(bleDevice)) {

                    if (indexHand == 0) {
                        handDevice = null;
                        blueToothConnectListener.onConnectFail(bleDevice);
                        notifyBT2DisConnect(bleDevice, true);
                    } else {
                        handler.sendEmptyMessageDelayed(HAND_TYPE, 2000);
                    }
                } else if (LFDevice != null && LFDevice.equals(bleDevice)) {
                    if (indexLF == 0) {
                        LFDevice = null;
                        blueToothConnectListener.onConnectFail(bleDevice);
                        notifyBT2DisConnect(bleDevice, true);

                    } else {
                        handler.sendEmptyMessageDelayed(LF_TYPE, 2000);
                    }
                }
            }

            @Override
            public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
                // A success ends any retry run for the slot named by the marker, so a later
                // failure is again treated as final; initDevice then assigns the slot.
                String name = nameOf(bleDevice);
                if (name.contains("EEG")) {
                    indexHead = 0;
                } else if (name.contains("ECG")) {
                    indexChest = 0;
                } else if (name.contains("WCH")) {
                    indexHand = 0;
                } else if (name.contains("CES")) {
                    indexLF = 0;
                }
                initDevice(bleDevice);

            }

            @Override
            public void onDisConnected(boolean isActiveDisConnected, BleDevice device, BluetoothGatt gatt, int status) {
                // A closed adapter is reported to the connect listener, and observers are still
                // told about the disconnect.
                if (!BleManager.getInstance().isBlueEnable()) {
                    blueToothConnectListener.onBlueToothClosed();
                }
                // Status 0 counts as active, so such drops reach observers as requested ones and
                // are not retried.
                notifyBT2DisConnect(device, isActiveDisConnected || (status == 0));
                int type = 0;
                // Only a drop the caller did not request and with non-zero status is retried. If
                // the name is missing or matches no known marker, type stays 0, and the handler
                // has no case for 0, so nothing happens.
                if (!isActiveDisConnected && status != 0) {
                    String name = nameOf(device);
                    if (name.contains("EEG")) {
                        type = HEAD_TYPE;
                    } else if (name.contains("ECG")) {
                        type = CHEST_TYPE;
                    } else if (name.contains("WCH")) {
                        type = HAND_TYPE;
                    } else if (name.contains("CES")) {
                        type = LF_TYPE;
                    }
                    // Example: an EEG device drops with status 8. Observers get false, message 1
                    // is sent, and 2000 ms later the handler makes attempt 1 of up to 100.
                    handler.sendEmptyMessageDelayed(type, 2000);
                }

            }
        });
    }

    public void startSleep() {
    }

    public void stopSleep() {
    }

    /**
     * Connection-level events from scanning and toConnect; the same listener also receives
     * Bluetooth-off reports.
     */
    public interface BlueToothConnectListener {
        /**
         * 开始连接
         */
        void onStartConnect();

        /**
         * 连接失败
         */
        void onConnectFail(BleDevice device);

        /**
         * 系统蓝牙处于关闭状态
         */
        void onBlueToothClosed();

        /**
         * 扫描添加设备
         */
        void onDeviceScanAdd(BleDevice device);
    }

    /**
     * 获取蓝牙数据
     */
    private void getBTData(BleDevice bleDevice, BleNotifyCallback notifyCallback) {
        // Subscribes only when both a device and a notify characteristic exist. The service and
        // characteristic UUIDs are those of the last initialised device.
        if (bleDevice != null && characteristicRead != null) {
            BleManager.getInstance().notify(
                    bleDevice,
                    characteristicRead.getService().getUuid().toString(),
                    characteristicRead.getUuid().toString(),
                    notifyCallback);
        }
    }

    /**
     * 发送蓝牙数据
     */
    private void sendHex(BleDevice device, byte[] buffer) {
        BleManager.getInstance().write(
                device,
                characteristicWrite.getService().getUuid().toString(),
                characteristicWrite.getUuid().toString(),
                buffer,writeCallback);
    }
    /**
     * 获取蓝牙返回值数据
     */
    public interface SleepDataListener {
        void onHandDataChanged(byte[] handData);

        void onHeadDataChanged(byte[] headData);

        void onChestDataChanged(byte[] chestData);

        void onLFDataChanged(byte[] lfData);
    }
}
