/*
 * Builds the navigation action from the message list to the detail screen. It puts msgId into a
 * Bundle under msg_id, the same key that MessageDetailFragmentArgs.fromBundle reads.
 */
package com.prirofen.asleep.view.message

import android.os.Bundle
import androidx.navigation.NavDirections
import com.prirofen.asleep.R

class MessageListFragmentDirections private constructor() {
    private data class NavigateToProductDetail(val msgId: String) : NavDirections {
        override fun getActionId(): Int = R.id.navigate_to_product_detail

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("msg_id", this.msgId)
            return result
        }
    }

    companion object {
        /**
         * Callers receive only the NavDirections interface, since the data class behind it is
         * private.
         */
        fun navigateToProductDetail(msgId: String): NavDirections = NavigateToProductDetail(msgId)
    }
}
