/*
 * Fills each item_message row from a Message, shows the unread dot only for unread items, and
 * attaches a delete listener that holds this adapter and the item.
 */
package com.prirofen.asleep.view.message

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R
import com.prirofen.comm.bean.Message

class MessageAdapter : BaseQuickAdapter<Message, BaseViewHolder>(R.layout.item_message) {

    override fun convert(holder: BaseViewHolder, item: Message) {
        holder.setText(R.id.tv_msg_title, item.msgTitle)
        holder.setText(R.id.tv_msg_date, item.msgCreateDate)
        holder.setText(R.id.tv_msg_content, item.msgContent)
        // The dot marks an unread message.
        holder.setGone(R.id.view_msg_unread, !item.isUnRead)
        // A new listener is set on every bind, so a recycled row never keeps the previous item.
        holder.getView<View>(R.id.tv_msg_delete)
            .setOnClickListener(MessageAdapterConvertClickListener(this, item))
    }
}
