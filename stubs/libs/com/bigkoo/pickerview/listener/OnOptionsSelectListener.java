// Small stand-in replacement for Android-PickerView (com.bigkoo.pickerview), written for this project; not the library's code.
package com.bigkoo.pickerview.listener;

import android.view.View;

public interface OnOptionsSelectListener {
    void onOptionsSelect(int options1, int options2, int options3, View v);
}
