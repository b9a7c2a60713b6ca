/*
 * Carries the single string argument of the message detail destination and converts it to and from
 * a Bundle under the key msg_id.
 */
package com.prirofen.asleep.view.message

import android.os.Bundle
import androidx.navigation.NavArgs

data class MessageDetailFragmentArgs(val msgId: String) : NavArgs {
    @Suppress("CAST_NEVER_SUCCEEDS")
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("msg_id", this.msgId)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): MessageDetailFragmentArgs {
            // The class loader is set on the bundle before any value is read from it.
            bundle.classLoader = MessageDetailFragmentArgs::class.java.classLoader
            val __msgId : String
            // A missing key and a key holding null each throw IllegalArgumentException, so only a
            // non-null string produces an args object.
            if (bundle.containsKey("msg_id")) {
                __msgId = bundle.getString("msg_id")
                    ?: throw IllegalArgumentException("Argument \"msg_id\" is marked as non-null but was passed a null value.")
            } else {
                throw IllegalArgumentException("Required argument \"msg_id\" is missing and does not have an android:defaultValue")
            }
            return MessageDetailFragmentArgs(__msgId)
        }
    }
}
