package com.prirofen.asleep.utils

import android.text.InputFilter
import android.text.Spanned

/**
 * Drops emoji (and other pictographic symbols) from typed or pasted text.
 */
class EmojiExcludeFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val kept = StringBuilder()
        var removed = false
        var i = start
        while (i < end) {
            val codePoint = Character.codePointAt(source, i)
            val count = Character.charCount(codePoint)
            if (isEmoji(codePoint)) {
                removed = true
            } else {
                kept.append(source, i, i + count)
            }
            i += count
        }
        // null keeps the input as typed.
        return if (removed) kept else null
    }

    private fun isEmoji(codePoint: Int): Boolean {
        val type = Character.getType(codePoint)
        // Symbols from U+2100 on (arrows, dingbats, pictographs); ©, ® and ° stay.
        return (type == Character.OTHER_SYMBOL.toInt() && codePoint >= 0x2100) ||
                type == Character.SURROGATE.toInt() ||
                codePoint in 0x1F000..0x1FAFF ||
                codePoint in 0xFE00..0xFE0F ||
                codePoint == 0x200D ||
                codePoint == 0x20E3
    }
}
