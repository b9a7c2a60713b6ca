// Small stand-in replacement for Matisse (com.zhihu.matisse), written for this project; not the library's code.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/** Picks images with the system picker; content:// results are copied into the app cache to get file paths. */
public final class Matisse {
    static int maxSelectable = 1;
    private static Context appContext;
    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        appContext = activity.getApplicationContext();
        return new Matisse(activity);
    }

    public SelectionCreator choose(Set<MimeType> types) {
        return new SelectionCreator(activity, types);
    }

    /** The picked files' paths, at most the requested maxSelectable. */
    public static List<String> obtainPathResult(Intent data) {
        // Matisse's own result intent carries the chosen paths in an extra. This stub instead
        // reads the picker's ClipData or data Uri, and a Uri whose copy fails is only logged, so
        // fewer paths than were picked can come back.
        List<String> paths = new ArrayList<>();
        if (data == null) return paths;
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null) uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        for (Uri uri : uris) {
            // The system picker sets no count limit, so picks past maxSelectable are dropped here.
            if (paths.size() >= maxSelectable) break;
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                paths.add(uri.getPath());
            } else if (appContext != null) {
                try {
                    paths.add(copy(uri, paths.size()));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return paths;
    }

    private static String copy(Uri uri, int index) throws IOException {
        ContentResolver resolver = appContext.getContentResolver();
        String name = uri.getLastPathSegment();
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) name = cursor.getString(0);
        } catch (RuntimeException ignored) {
        }
        File dir = new File(appContext.getCacheDir(), "matisse");
        if (!dir.exists() && !dir.mkdirs()) throw new IOException("Cannot create " + dir);
        File target = new File(dir, System.currentTimeMillis() + "_" + index + "_" + new File(String.valueOf(name)).getName());
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(target)) {
            if (in == null) throw new IOException("Cannot open " + uri);
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return target.getAbsolutePath();
    }
}
