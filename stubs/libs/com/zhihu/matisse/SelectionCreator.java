// Small stand-in replacement for Matisse (com.zhihu.matisse), written for this project; not the library's code.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.impl.PicassoEngine;

import java.util.Set;

/** Builds the system picker request. countable, imageEngine, restrictOrientation and thumbnailScale
 * configure Matisse's own grid screen, which the system picker replaces, so they change nothing here. */
public class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> types;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> types) {
        this.activity = activity;
        this.types = types;
    }

    public SelectionCreator countable(boolean countable) { return this; }

    public SelectionCreator maxSelectable(int max) { maxSelectable = Math.max(1, max); return this; }

    public SelectionCreator imageEngine(PicassoEngine engine) { return this; }

    public SelectionCreator restrictOrientation(int orientation) { return this; }

    public SelectionCreator thumbnailScale(float scale) { return this; }

    public void forResult(int requestCode) {
        String[] mimes = new String[types.size()];
        boolean images = true;
        int i = 0;
        for (MimeType type : types) {
            mimes[i++] = type.type;
            images &= type.type.startsWith("image/");
        }
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(images ? "image/*" : "*/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimes);
        if (maxSelectable > 1) intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Matisse.maxSelectable = maxSelectable;
        activity.startActivityForResult(intent, requestCode);
    }
}
