/*
 * Deletes one message when its view is clicked. The repository delete runs in a GlobalScope
 * coroutine, and its result is handled on the UI thread through the adapter's context. A count of
 * exactly one removes the item and shows a success toast; any other count shows a failure toast.
 */
package com.prirofen.asleep.view.message

import android.os.Handler
import android.view.View
import com.blankj.utilcode.util.ToastUtils
import com.prirofen.comm.bean.Message
import com.prirofen.comm.repository.MessageRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.runOnUiThread

class MessageAdapterConvertClickListener constructor(val adapter: MessageAdapter,val item: Message) : View.OnClickListener {
    override fun onClick(view: View) {
        GlobalScope.launch {
            val deleteNum = MessageRepository.deleteMessage(item)
            adapter.context.runOnUiThread {
                // A count of 0 and a count above 1 both take the failure branch, and the adapter
                // is left untouched.
                if(deleteNum==1){
                    adapter.remove(item)
                    ToastUtils.showShort("删除成功")
                    // The list is told of the removal at once; the refresh and the update event
                    // are sent 300 ms later.
                    Handler().postDelayed({
                        adapter.notifyDataSetChanged()
                        EventBus.getDefault().post(ReceiveUpdateDataEvent())
                    }, 300)
                }else{
                    ToastUtils.showShort("删除失败")
                }
            }
        }
    }
}
