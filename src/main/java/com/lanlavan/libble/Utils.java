/*
 * Converts between byte arrays and space-separated hex text such as "0A FF ". HexCommandtoByte
 * parses each token, and bytesToHexString writes the reverse form. split drops its trailing space,
 * so the output of one can be read back by the other.
 */
package com.lanlavan.libble;

import java.io.UnsupportedEncodingException;

public class Utils {
    /**
     * Decodes the bytes as UTF-8, then parses the text the same way as the String overload.
     */
    public static byte[] HexCommandtoByte(byte[] data) {
        if (data == null) {
            return null;
        }
        int datalen = data.length;
        String tmpStr = null;
        try {
            tmpStr = new String(data, 0, datalen, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String[] tmpstrs = tmpStr.split(" ");// 拆分
        int thislen = tmpstrs.length;
        byte[] dataToSend = new byte[thislen];
        for (int i = 0; i < thislen; i++) {
            // Any token that is not exactly two characters becomes 0, including the empty token
            // left by two adjacent spaces. For example, "0A  FF 1" gives {0x0A, 0, 0xFF, 0}, with
            // 0xFF stored as -1.
            if (tmpstrs[i].length() != 2) {
                dataToSend[i] = 0;
            } else {
                try {
                    dataToSend[i] = (byte) Integer
                            .parseInt(tmpstrs[i], 16);
                } catch (Exception e) {
                    // Two-character tokens that are not hex, such as "ZZ", also become 0.
                    dataToSend[i] = 0;
                }
            }
        }
        return dataToSend;
    }


    public static byte[] HexCommandtoByte(String str) {
        if (str == null) {
            return null;
        }
        String tmpStr = str;

        String[] tmpstrs = tmpStr.split(" ");// 拆分
        int thislen = tmpstrs.length;
        byte[] dataToSend = new byte[thislen];
        for (int i = 0; i < thislen; i++) {
            if (tmpstrs[i].length() != 2) {
                dataToSend[i] = 0;
            } else {
                try {
                    dataToSend[i] = (byte) Integer
                            .parseInt(tmpstrs[i], 16);
                } catch (Exception e) {
                    dataToSend[i] = 0;
                }
            }
        }
        return dataToSend;
    }

    /**
     * Masks each byte to 0..255, pads it to two upper-case digits and puts a space after every
     * byte. For example, {10, -1} gives "0A FF ", and an empty array gives "".
     */
    public static String bytesToHexString(byte[] data) {
        String dataByte = "";
        for (int i = 0; i < data.length; i++) {
            String thisstr = Integer.toHexString(data[i] & 0xFF);
            if (thisstr.length() == 1) {
                thisstr = "0" + thisstr;
            }
            dataByte += thisstr.toUpperCase() + " ";
        }
        return dataByte;
    }
}
