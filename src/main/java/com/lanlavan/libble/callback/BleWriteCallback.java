/*
 * Reports each acknowledged chunk of a split write as a 1-based position and total, or the failure
 * that ends the write.
 */
package com.lanlavan.libble.callback;

import com.lanlavan.libble.exception.BleException;

public abstract class BleWriteCallback {

    public abstract void onWriteSuccess(int current, int total, byte[] justWrite);

    public abstract void onWriteFailure(BleException exception);
}
