/*
 * Loads the native "AES" library when the class is initialized and declares static native
 * functions; the five instance methods have empty bodies and do nothing in this class.
 */
package com.prirofen.asleep.utils;

public class JNIUtils {

    static {
        System.loadLibrary("AES");
    }

    public static native void createKey();

    public static native void getWave(float[] in);

    public static native int decrypt(int encodeType, byte[] enc, float[] raw);

    public void onFileReady() {

    }

    public void batteryPercent(int val) {

    }

    public void waveValue(float val) {

    }

    public void bodyData(int hdata, int hxdata, int bodyposition, float actiData) {

    }

    public void isValid(int valid) {

    }
}
