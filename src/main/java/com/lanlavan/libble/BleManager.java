/*
 * Runs a Bluetooth LE client on the main looper: one scan at a time that collects distinct devices
 * until it is cancelled, fails or times out, plus a map from MAC address to a Connection. Each
 * Connection holds one device's state and is also the GATT callback the platform calls on its own
 * threads; it re-posts every event to the main handler, so the operation queue, the in-flight
 * operation and the notify map are handled on the main thread. notify() and write() find a
 * characteristic and queue an Operation. next() starts one operation at a time. The matching
 * descriptor or write callback, a start failure or operateTimeout ends it and starts the next.
 * disconnect() and disconnectAllDevice() park their action in onIdle so it runs once the queue
 * drains; init() must supply the Application before connect(), which hands it to connectGatt.
 */
package com.lanlavan.libble;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Handler;
import android.os.Looper;

import com.lanlavan.libble.callback.BleGattCallback;
import com.lanlavan.libble.callback.BleNotifyCallback;
import com.lanlavan.libble.callback.BleScanCallback;
import com.lanlavan.libble.callback.BleWriteCallback;
import com.lanlavan.libble.data.BleDevice;
import com.lanlavan.libble.exception.BleException;
import com.lanlavan.libble.scan.BleScanRuleConfig;
import com.orhanobut.logger.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * BLE 管理：扫描、连接、通知、分包写入。回调都在主线程；每个连接一个 BluetoothGattCallback，
 * 该设备的通知和写入按顺序逐个执行。
 */
public class BleManager {
    /**
     * Standard Client Characteristic Configuration Descriptor UUID; startNotify() writes the
     * enable-notification value to it.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Created lazily by getInstance() under the class lock.
     */
    private static BleManager instance;

    /**
     * Scan results, connection events, timeouts and user callbacks are all funnelled through this
     * main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by MAC address. Connection.alive() compares itself against this map, so removing or
     * replacing an entry silences that connection's late callbacks. The map is concurrent because
     * connect() and the getters can run on any thread.
     */
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private Application context;
    private boolean log;
    /**
     * Chunk size in bytes for write(); for example 45 bytes at 20 are sent as 20, 20 and 5.
     */
    private int splitWriteNum = 20;
    /**
     * Milliseconds allowed for each descriptor write or chunk write before operateTimeoutTask
     * fails the current operation.
     */
    private long operateTimeout = 5000;
    /**
     * Milliseconds from connect() until service discovery must finish; otherwise connectTimeout
     * reports a connect failure.
     */
    private long connectOverTime = 10000;
    /**
     * The builder default gives a 10000 ms scan timeout.
     */
    private BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder().build();

    /**
     * Non-null exactly while a scan runs. scan() rejects a new scan while it is set, and
     * stopScan() clears it.
     */
    private BleScanCallback scanCallback;
    /**
     * De-duplicated by MAC through BleDevice.equals; only touched on the main thread.
     */
    private final List<BleDevice> scanResults = new ArrayList<>();
    /**
     * One fixed Runnable, so removeCallbacks in stopScan() can cancel the pending timeout.
     */
    private final Runnable scanTimeout = this::stopScan;
    private final ScanCallback leScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Built on the scanner's callback thread. The duplicate check and the report run on
            // the main thread, so they stay consistent with stopScan().
            BleDevice device = new BleDevice(result.getDevice(), result.getRssi());
            handler.post(() -> {
                // Results that arrive after stopScan() are dropped because scanCallback is null. A
                // device seen again is not reported again, and the first sighting's RSSI is kept.
                if (scanCallback != null && !scanResults.contains(device)) {
                    scanResults.add(device);
                    scanCallback.onScanning(device);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            log("scan failed " + errorCode);
            // stopScan() reports onScanFinished with whatever was collected, so a failed scan ends
            // the same way as a timed-out one.
            handler.post(BleManager.this::stopScan);
        }
    };

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized BleManager getInstance() {
        if (instance == null) {
            instance = new BleManager();
        }
        return instance;
    }

    public void init(Application application) {
        context = application;
    }

    public BleManager enableLog(boolean enable) {
        log = enable;
        return this;
    }

    /**
     * Zero or negative sizes are ignored and the previous size is kept, because write() steps
     * through the data by this amount.
     */
    public BleManager setSplitWriteNum(int num) {
        if (num > 0) {
            splitWriteNum = num;
        }
        return this;
    }

    /**
     * Not range-checked; it takes effect for the next descriptor or chunk write that starts.
     */
    public BleManager setOperateTimeout(int timeout) {
        operateTimeout = timeout;
        return this;
    }

    /**
     * Read when connect() arms the timeout, so it affects only connections started afterwards.
     */
    public void setConnectOverTime(long time) {
        connectOverTime = time;
    }

    public void initScanRule(BleScanRuleConfig config) {
        scanRuleConfig = config;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    public void enableBluetooth() {
        if (adapter() != null) {
            adapter().enable();
        }
    }

    /**
     * Posted, so onScanStarted reaches the caller on the main thread on both the success path and
     * the refusal path.
     */
    public void scan(BleScanCallback callback) {
        handler.post(() -> {
            BluetoothLeScanner scanner = isBlueEnable() ? adapter().getBluetoothLeScanner() : null;
            // Refused while a scan is already running or when Bluetooth is off or missing; a
            // running scan continues untouched.
            if (scanCallback != null || scanner == null) {
                callback.onScanStarted(false);
                return;
            }
            scanCallback = callback;
            scanResults.clear();
            callback.onScanStarted(true);
            // A null filter list scans for every device, using default settings.
            scanner.startScan(null, new ScanSettings.Builder().build(), leScanCallback);
            // A timeout of zero or less leaves the scan running until cancelScan() or a scan
            // failure.
            if (scanRuleConfig.getScanTimeOut() > 0) {
                handler.postDelayed(scanTimeout, scanRuleConfig.getScanTimeOut());
            }
        });
    }

    public void cancelScan() {
        handler.post(this::stopScan);
    }

    private void stopScan() {
        // Cancelling the timer first keeps a stale timeout from a cancelled scan from stopping a
        // later scan.
        handler.removeCallbacks(scanTimeout);
        // Returns at once when no scan is running, so a timeout, a failure and a cancel together
        // report onScanFinished only once.
        if (scanCallback == null) {
            return;
        }
        BluetoothLeScanner scanner = adapter() != null ? adapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(leScanCallback);
        }
        // The field is cleared before the report so the finished scan no longer counts as running.
        // The result list is copied so a later scan() clearing scanResults does not change the
        // caller's list.
        BleScanCallback callback = scanCallback;
        scanCallback = null;
        callback.onScanFinished(new ArrayList<>(scanResults));
    }

    /**
     * Allows one connection per MAC. An earlier connection is removed and closed first; its
     * alive() is now false, so it reports nothing more.
     */
    public void connect(String mac, BleGattCallback callback) {
        BleDevice device = new BleDevice(adapter().getRemoteDevice(mac), 0);
        Connection old = connections.remove(mac);
        if (old != null) {
            old.close();
        }
        // Handler posts run in order, so onStartConnect always precedes a failure report posted
        // after it.
        handler.post(callback::onStartConnect);
        if (!isBlueEnable()) {
            handler.post(() -> callback.onConnectFail(device, new BleException("Bluetooth not enable!")));
            return;
        }
        Connection connection = new Connection(device, callback);
        connections.put(mac, connection);
        // Armed before connectGatt; cancelled by onServicesDiscovered or close().
        handler.postDelayed(connection.connectTimeout, connectOverTime);
        // autoConnect false requests a direct connection attempt, and TRANSPORT_LE forces LE on
        // dual-mode devices.
        connection.gatt = device.getDevice().connectGatt(context, false, connection, BluetoothDevice.TRANSPORT_LE);
        if (connection.gatt == null) {
            // Posted so it follows onStartConnect. connectFailed removes the map entry and closes.
            handler.post(() -> connection.connectFailed("connectGatt failed"));
        }
    }

    /**
     * True only after service discovery succeeds, not merely once the link is up.
     */
    public boolean isConnected(BleDevice device) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        return connection != null && connection.connected;
    }

    public void disconnect(BleDevice device) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        if (connection != null) {
            // Marks the disconnect as app-initiated; this flag becomes the first argument of
            // onDisConnected.
            connection.active = true;
            // Queued writes and notifies finish first. The drop then arrives through
            // onConnectionStateChange.
            connection.whenIdle(() -> connection.gatt.disconnect());
        }
    }

    /**
     * 断开并关闭全部连接，不再回调 onDisConnected；已排队的写入先发完
     */
    public void disconnectAllDevice() {
        // Iterates over a snapshot of the keys. Each entry is removed before closing, so alive()
        // turns false, but the pending onIdle still lets the queue's write and descriptor
        // callbacks finish.
        for (String mac : new ArrayList<>(connections.keySet())) {
            Connection connection = connections.remove(mac);
            if (connection != null) {
                connection.whenIdle(connection::close);
            }
        }
    }

    /**
     * Lists only connections whose service discovery has finished.
     */
    public List<BleDevice> getAllConnectedDevice() {
        List<BleDevice> list = new ArrayList<>();
        for (Connection connection : connections.values()) {
            if (connection.connected) {
                list.add(connection.device);
            }
        }
        return list;
    }

    public List<BluetoothGattService> getBluetoothGattServices(BleDevice device) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        // Returns an empty list for an unknown device or for a connection whose gatt is not
        // assigned yet.
        return connection != null && connection.gatt != null ? connection.gatt.getServices()
                : Collections.<BluetoothGattService>emptyList();
    }

    public List<BluetoothGattCharacteristic> getBluetoothGattCharacteristics(BluetoothGattService service) {
        return service.getCharacteristics();
    }

    public boolean requestConnectionPriority(BleDevice device, int priority) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        // False when the device is not connected or the platform refuses the request.
        return connection != null && connection.connected && connection.gatt.requestConnectionPriority(priority);
    }

    public void notify(BleDevice device, String serviceUuid, String notifyUuid, BleNotifyCallback callback) {
        onMain(() -> {
            // Devices that are still discovering services are treated as not connected.
            Connection connection = connected(device);
            BluetoothGattCharacteristic characteristic = connection == null ? null
                    : connection.characteristic(serviceUuid, notifyUuid);
            if (characteristic == null) {
                callback.onNotifyFailure(new BleException("device not connected or characteristic not found"));
                return;
            }
            // The callback is registered in notifyCallbacks only when the operation starts. A
            // later notify on the same characteristic UUID replaces the earlier callback.
            connection.enqueue(new Operation(characteristic, callback));
        });
    }

    public void write(BleDevice device, String serviceUuid, String writeUuid, byte[] data, BleWriteCallback callback) {
        onMain(() -> {
            Connection connection = connected(device);
            BluetoothGattCharacteristic characteristic = connection == null ? null
                    : connection.characteristic(serviceUuid, writeUuid);
            if (characteristic == null || data == null) {
                callback.onWriteFailure(new BleException("device not connected, characteristic not found or data null"));
                return;
            }
            List<byte[]> chunks = new ArrayList<>();
            // The i == 0 test makes empty data yield one empty chunk, so the caller still gets
            // onWriteSuccess(1, 1, empty). Example: 45 bytes at 20 per chunk gives i = 0, 20 and
            // 40, so the ranges are [0,20), [20,40) and [40,45).
            for (int i = 0; i == 0 || i < data.length; i += splitWriteNum) {
                chunks.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + splitWriteNum)));
            }
            // splitWriteNum is read when write() runs, not when the chunks are sent.
            connection.enqueue(new Operation(characteristic, chunks, callback));
        });
    }

    /**
     * 主线程上调用时立即入队（设备空闲则当场发出），这样紧接着的断开不会跑在它前面；其他线程转到主线程
     */
    private void onMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    private Connection connected(BleDevice device) {
        Connection connection = device == null ? null : connections.get(device.getMac());
        // Returns null for a connection still in progress, so notify() and write() fail rather
        // than queue.
        return connection != null && connection.connected ? connection : null;
    }

    private void log(String msg) {
        if (log) {
            Logger.d("BleManager " + msg);
        }
    }

    /**
     * 一次 GATT 操作：打开通知（写 CCCD 描述符），或者一次分包写入
     */
    private static class Operation {
        final BluetoothGattCharacteristic characteristic;
        BleNotifyCallback notifyCallback;
        /**
         * A null value marks a notify operation; next() and the GATT callbacks dispatch on this.
         */
        List<byte[]> chunks;
        BleWriteCallback writeCallback;
        /**
         * Index of the chunk in flight; onCharacteristicWrite advances it after each acknowledged
         * chunk.
         */
        int index;

        Operation(BluetoothGattCharacteristic characteristic, BleNotifyCallback callback) {
            this.characteristic = characteristic;
            this.notifyCallback = callback;
        }

        Operation(BluetoothGattCharacteristic characteristic, List<byte[]> chunks, BleWriteCallback callback) {
            this.characteristic = characteristic;
            this.chunks = chunks;
            this.writeCallback = callback;
        }

        /**
         * Reports to whichever callback the constructor set.
         */
        void fail(String msg) {
            if (notifyCallback != null) {
                notifyCallback.onNotifyFailure(new BleException(msg));
            } else {
                writeCallback.onWriteFailure(new BleException(msg));
            }
        }
    }

    /**
     * 一个设备的连接。系统回调先转到主线程，再按状态分发给该设备的连接、通知、写入回调。
     */
    private class Connection extends BluetoothGattCallback {
        final BleDevice device;
        final BleGattCallback callback;
        /**
         * Assigned by connect() on the caller's thread, and reassigned on the main thread in
         * onConnectionStateChange.
         */
        volatile BluetoothGatt gatt;
        /**
         * Set only when service discovery succeeds; cleared by close().
         */
        volatile boolean connected;
        /**
         * Set only by disconnect(); reported to onDisConnected.
         */
        volatile boolean active;
        /**
         * Maps a characteristic UUID to its callback; changed() looks values up here. Main thread
         * only.
         */
        final Map<UUID, BleNotifyCallback> notifyCallbacks = new HashMap<>();
        final ArrayDeque<Operation> operations = new ArrayDeque<>();
        /**
         * The operation waiting for a platform callback, or null when idle; next() starts no other
         * while it is set.
         */
        Operation current;
        /**
         * A single slot: a second whenIdle() before the first task runs replaces it.
         */
        Runnable onIdle;
        final Runnable connectTimeout = () -> connectFailed("connect timeout");
        final Runnable operateTimeoutTask = () -> finishCurrent("operate timeout");

        Connection(BleDevice device, BleGattCallback callback) {
            this.device = device;
            this.callback = callback;
        }

        /**
         * False once this connection is removed from the map or replaced by a newer connect() for
         * the same MAC.
         */
        private boolean alive() {
            return connections.get(device.getMac()) == this;
        }

        /**
         * Does not touch the map or the queue; callers that need that remove the entry themselves
         * first.
         */
        void close() {
            connected = false;
            handler.removeCallbacks(connectTimeout);
            handler.removeCallbacks(operateTimeoutTask);
            if (gatt != null) {
                gatt.disconnect();
                gatt.close();
            }
        }

        void connectFailed(String msg) {
            // The first call removes the map entry, so a later timeout or failure for the same
            // connection returns here and does not report twice.
            if (!alive()) {
                return;
            }
            log(device.getMac() + " " + msg);
            connections.remove(device.getMac());
            close();
            callback.onConnectFail(device, new BleException(msg));
        }

        BluetoothGattCharacteristic characteristic(String serviceUuid, String uuid) {
            // UUID.fromString throws IllegalArgumentException for a malformed UUID string.
            BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
            return service == null ? null : service.getCharacteristic(UUID.fromString(uuid));
        }

        /**
         * 断开时若还有写入或通知在排队或进行中，等它们发出（或失败、超时）再执行 task
         */
        void whenIdle(Runnable task) {
            // Runs through onMain so onIdle and the queue are only touched on the main thread.
            // When nothing is queued or in flight, next() runs the task right away.
            onMain(() -> {
                onIdle = task;
                next();
            });
        }

        void enqueue(Operation operation) {
            operations.add(operation);
            next();
        }

        private void next() {
            // Loops so that an operation failing at start is reported and the next one is tried at
            // once. It stops when one operation is in flight or the queue is empty.
            while (current == null && !operations.isEmpty()) {
                current = operations.poll();
                String error = current.chunks == null ? startNotify() : writeChunk();
                if (error != null) {
                    // current is cleared before the failure callback, so a request made from
                    // inside that callback can start.
                    Operation failed = current;
                    current = null;
                    failed.fail(error);
                }
            }
            // The parked task runs only when the queue is empty and nothing is in flight.
            if (current == null && onIdle != null) {
                Runnable task = onIdle;
                onIdle = null;
                task.run();
            }
        }

        @SuppressWarnings("deprecation")
        private String startNotify() {
            BluetoothGattCharacteristic characteristic = current.characteristic;
            // Enables delivery on the phone first; the descriptor write then tells the peripheral
            // to start notifying.
            if (!gatt.setCharacteristicNotification(characteristic, true)) {
                return "setCharacteristicNotification failed";
            }
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD);
            if (descriptor == null) {
                return "notify descriptor not found";
            }
            // Registered before the descriptor write, so values that arrive before
            // onDescriptorWrite are not dropped. It is removed again if the write cannot start.
            notifyCallbacks.put(characteristic.getUuid(), current.notifyCallback);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            handler.postDelayed(operateTimeoutTask, operateTimeout);
            if (!gatt.writeDescriptor(descriptor)) {
                handler.removeCallbacks(operateTimeoutTask);
                notifyCallbacks.remove(characteristic.getUuid());
                return "writeDescriptor failed";
            }
            return null;
        }

        @SuppressWarnings("deprecation")
        private String writeChunk() {
            // Sends the chunk at index through the setValue plus writeCharacteristic pair.
            current.characteristic.setValue(current.chunks.get(current.index));
            handler.postDelayed(operateTimeoutTask, operateTimeout);
            if (!gatt.writeCharacteristic(current.characteristic)) {
                handler.removeCallbacks(operateTimeoutTask);
                return "writeCharacteristic failed";
            }
            return null;
        }

        /**
         * 当前操作结束：error 为 null 表示成功
         */
        private void finishCurrent(String error) {
            // Reached from onDescriptorWrite, from a failed chunk write, or from the timeout with
            // "operate timeout".
            handler.removeCallbacks(operateTimeoutTask);
            Operation operation = current;
            current = null;
            // current can already be null, for example after a disconnect cleared it before the
            // timeout fired. Then only next() runs.
            if (operation != null) {
                if (error != null) {
                    if (operation.notifyCallback != null) {
                        // A failed notify unregisters itself, so no data reaches a callback that
                        // was told it failed.
                        notifyCallbacks.remove(operation.characteristic.getUuid());
                    }
                    operation.fail(error);
                } else {
                    // Only notify operations reach here with a null error; write operations
                    // complete inside onCharacteristicWrite.
                    operation.notifyCallback.onNotifySuccess();
                }
            }
            next();
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The platform calls this on a binder thread; posting puts it in order with everything
            // else on the main thread.
            handler.post(() -> {
                if (!alive()) {
                    return;
                }
                // Takes the instance the platform reports, so gatt is set even if this runs before
                // connect() stored connectGatt's result.
                gatt = g;
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    // The connected check keeps a repeated CONNECTED event after discovery from
                    // discovering again.
                    if (!connected && !gatt.discoverServices()) {
                        connectFailed("discoverServices failed");
                    }
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    // A drop before discovery finishes is reported as a connect failure, not as a
                    // disconnect.
                    if (!connected) {
                        connectFailed("connect failed, status " + status);
                        return;
                    }
                    // The entry is removed and the queued and in-flight operations are discarded
                    // before close().
                    connections.remove(device.getMac());
                    operations.clear();
                    current = null;
                    close();
                    log(device.getMac() + " disconnected, status " + status);
                    callback.onDisConnected(active, device, gatt, status);
                }
            });
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                // Ignores results for a replaced connection and any repeat after the connection is
                // already up.
                if (!alive() || connected) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    connectFailed("discoverServices failed, status " + status);
                    return;
                }
                // The connection becomes visible to notify() and write() only now, once its
                // services are known.
                handler.removeCallbacks(connectTimeout);
                connected = true;
                callback.onConnectSuccess(device, gatt, status);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                // While disconnectAllDevice() waits, the entry is already gone, so a pending
                // onIdle also lets the callback through. The characteristic identity check ignores
                // descriptor writes this queue did not start.
                if ((alive() || onIdle != null) && current != null && current.notifyCallback != null
                        && current.characteristic == descriptor.getCharacteristic()) {
                    finishCurrent(status == BluetoothGatt.GATT_SUCCESS ? null : "writeDescriptor status " + status);
                }
            });
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                Operation operation = current;
                // Read as (!alive() && onIdle == null) || no operation || a notify operation in
                // flight.
                if (!alive() && onIdle == null || operation == null || operation.chunks == null) {
                    return;
                }
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    finishCurrent("writeCharacteristic status " + status);
                    return;
                }
                // The timer is cancelled before reporting; writeChunk() arms it again for the next
                // chunk.
                handler.removeCallbacks(operateTimeoutTask);
                int total = operation.chunks.size();
                // Reports 1-based progress; for example, the last of three chunks reports (3, 3,
                // that chunk).
                operation.writeCallback.onWriteSuccess(operation.index + 1, total, operation.chunks.get(operation.index));
                if (++operation.index < total) {
                    String error = writeChunk();
                    if (error != null) {
                        finishCurrent(error);
                    }
                } else {
                    // The whole write is done. The caller sees completion as the onWriteSuccess
                    // where current equals total.
                    current = null;
                    next();
                }
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // The value is cloned here because the characteristic's value can be overwritten by
            // the next notification before the posted runnable runs.
            byte[] value = characteristic.getValue();
            changed(characteristic.getUuid(), value == null ? null : value.clone());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            changed(characteristic.getUuid(), value.clone());
        }

        private void changed(UUID uuid, byte[] value) {
            handler.post(() -> {
                BleNotifyCallback notifyCallback = notifyCallbacks.get(uuid);
                // Drops values for a replaced or removed connection and for UUIDs with no
                // registered notify.
                if (alive() && notifyCallback != null) {
                    notifyCallback.onCharacteristicChanged(value);
                }
            });
        }
    }
}
