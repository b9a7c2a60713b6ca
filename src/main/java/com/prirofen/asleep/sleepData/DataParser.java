/*
 * Loads the native "Parser" library when the class is initialized and declares static native
 * functions that take a byte array plus its length and return an int, int array or float.
 */
package com.prirofen.asleep.sleepData;

public class DataParser {

    static {
        System.loadLibrary("Parser");
    }

    public static native int checkWearEEG(byte[] in, int len);

    public static native int parseHX(byte[] in, int len);//in为包体，len为包体长度

    public static native int parseECG(byte[] in, int len);//in为包体，len为包体长度

    public static native int parseTW(byte[] in, int len);//in为包体，len为包体长度

    public static native int[] parseXLXY(byte[] in, int len);//in为包体，len为包体长度

    public static native float parseEW(byte[] in, int len);//in为包体，len为包体长度

    public void wearECG(boolean isWear) {}

}
