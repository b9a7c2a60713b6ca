/*
 * Appends bytes to a file, opening and closing it on each call. An I/O error is logged and
 * swallowed rather than thrown.
 */
package com.lanlavan.libble.utils;

import com.orhanobut.logger.Logger;

import java.io.FileOutputStream;
import java.io.IOException;

public class HexUtil {

    /**
     * 将数据追加写入文件末尾
     */
    public static void byte2file(String path, byte[] data) {
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            out.write(data);
        } catch (IOException e) {
            Logger.e("byte2file " + path + ": " + e.getMessage());
        }
    }
}
