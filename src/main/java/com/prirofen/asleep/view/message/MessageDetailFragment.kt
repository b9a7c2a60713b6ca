/*
 * Shows one message's title, content and creation date on a BaseDetailFragment screen. getData
 * builds the MessageViewModel and asks it to load the message. getLiveData reads the same lateinit
 * field, so getData must run before it. displayData writes the loaded result into three TextViews.
 */
package com.prirofen.asleep.view.message

import android.os.Bundle
import android.widget.TextView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModelProvider
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseDetailFragment
import com.prirofen.comm.bean.Message
import com.prirofen.comm.net.DataResult

class MessageDetailFragment : BaseDetailFragment<Message>() {

    private var messageId: String=""
    private lateinit var messageViewModel:MessageViewModel

    override fun initView() {
        setCustTitle(R.string.message_details)
        super.initView()
    }

    override fun displayData(data: Message?) {
        // A null message leaves all three views as they were.
        data?.let {
            requireView().findViewById<TextView>(R.id.tv_msg_title).text = it.msgTitle
            requireView().findViewById<TextView>(R.id.tv_msg_content).text = it.msgContent
            requireView().findViewById<TextView>(R.id.tv_msg_date).text = it.msgCreateDate
        }
    }

    override fun getData() {
        // The arguments bundle is passed as default state, so the view model's SavedStateHandle
        // starts out holding the fragment's navigation arguments.
        messageViewModel = ViewModelProvider(this,
            SavedStateViewModelFactory(ASleepApplication.aSleepApplication,this,arguments)).get(MessageViewModel::class.java)

        messageViewModel.getMessage()
    }

    override fun getLiveData(): MutableLiveData<DataResult<Message>> {
        return messageViewModel.messageLiveData
    }



    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putString("Cust_Data_Key", messageId)
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_message_detail_layout
    }
}
