// Small stand-in replacement for Android-PickerView (com.bigkoo.pickerview), written for this project; not the library's code.
package com.bigkoo.pickerview.interfaces;

/** An item that shows its own text in a picker column; other items show toString(). */
public interface IPickerViewData {
    String getPickerViewText();
}
