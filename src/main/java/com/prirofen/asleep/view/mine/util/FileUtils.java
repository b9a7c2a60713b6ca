package com.prirofen.asleep.view.mine.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.orhanobut.logger.Logger;
import com.prirofen.asleep.ASleepApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {
    private static final FileUtils INSTANCE = new FileUtils();

    private FileUtils() {
    }

    public static FileUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Deletes every file under dir, sub-folders included; dir itself stays.
     */
    public void deletDirFiles(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                deletDirFiles(file);
            }
            if (!file.delete()) {
                Logger.d("delete failed: " + file.getPath());
            }
        }
    }

    /**
     * A new empty file for brain-wave frames, named eeg_yyyyMMddHHmmss, in the app's external
     * files folder "brainwave". Only the name holds "eeg", so replacing "eeg" in the path keeps the
     * folder.
     */
    public File createBrainWaveFile() {
        Context context = ASleepApplication.aSleepApplication;
        File dir = context.getExternalFilesDir("brainwave");
        if (dir == null) {
            dir = new File(context.getFilesDir(), "brainwave");
        }
        checkDirPath(dir.getPath());
        String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        File file = new File(dir, "eeg_" + time);
        try {
            if (!file.createNewFile()) {
                Logger.d("brain wave file already exists: " + file.getPath());
            }
        } catch (IOException e) {
            Logger.d("create brain wave file failed: " + e);
        }
        return file;
    }

    /**
     * Writes bitmap to path as JPEG. A null bitmap or path writes nothing.
     */
    public void saveAvatarToLocal(Bitmap bitmap, String path) {
        if (bitmap == null || path == null || path.isEmpty()) {
            return;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            checkDirPath(file.getParentFile().getPath());
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
        } catch (IOException e) {
            Logger.d("save avatar failed: " + e);
        }
    }

    /**
     * Creates the folder (and its parents) when missing and returns the same path.
     */
    public static String checkDirPath(String dirPath) {
        if (dirPath == null || dirPath.isEmpty()) {
            return "";
        }
        File dir = new File(dirPath);
        if (!dir.exists() && !dir.mkdirs()) {
            Logger.d("mkdirs failed: " + dirPath);
        }
        return dirPath;
    }

    /**
     * file:// gives its path; content:// gives the media _data column when the provider has one,
     * otherwise the content is copied into the cache folder and that copy's path is returned.
     * Returns "" when nothing can be read.
     */
    public static String getRealFilePathFromUri(Context context, Uri uri) {
        if (uri == null) {
            return "";
        }
        String scheme = uri.getScheme();
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            return "";
        }
        String path = null;
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
        } catch (Exception e) {
            Logger.d("query _data failed: " + e);
        }
        if (path != null && new File(path).canRead()) {
            return path;
        }
        return copyToCache(context, uri);
    }

    private static String copyToCache(Context context, Uri uri) {
        File file = new File(context.getCacheDir(), "uri_" + System.currentTimeMillis());
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return "";
            }
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getPath();
        } catch (IOException e) {
            Logger.d("copy uri failed: " + e);
            return "";
        }
    }
}
