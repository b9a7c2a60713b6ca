/*
 * Lists messages on top of BaseListFragment, supplying a MessageAdapter, the MessageViewModel and
 * its messagesLiveData. initViewModel must run before getLiveData or getData, because both read
 * the lateinit view model. Every load calls getMessages without using the page info it is given,
 * and load-more is turned off. refreshUILayout switches between the refresh layout and an
 * empty-state layout, depending on whether any data arrived.
 */
package com.prirofen.asleep.view.message

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ajguan.library.EasyRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.view.base.BaseListFragment
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.Message
import com.prirofen.comm.net.DataResult

class MessageListFragment : BaseListFragment<Message>()  {

    private lateinit var messageViewModel:MessageViewModel

    override fun isShowActionBar(): Boolean {
        return true
    }


    /**
     * Clicking an item has no effect on this screen.
     */
    override fun itemClick(item: Message, position: Int) {
    }

    override fun initView() {
        super.initView()
        // 显示 Toobar
        showSupportActionBar()

        // Load-more is disabled, which matches getData ignoring its page info.
        disableEnableLoadMore()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the action bar that initView showed, once this fragment's view is destroyed.
        hideSupportActionBar()
    }

    override fun inflaterRootView(): Int {
        return R.layout.fra_base_list_layout2
    }

    override fun initViewModel(): ViewModel {
        messageViewModel = ViewModelProvider(this,
            SavedStateViewModelFactory(ASleepApplication.aSleepApplication,this,arguments)).get(MessageViewModel::class.java)
        return messageViewModel
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<Message, BaseViewHolder> {
        //创建适配器
        return MessageAdapter()
    }

    override fun getLiveData(): MutableLiveData<DataResult<List<Message>>> {
        return messageViewModel.messagesLiveData
    }

    override fun getData(pageInfoVM: PageInfoVM) {
        messageViewModel.getMessages()
    }

    override fun refreshUILayout(datas: List<Message>) {
        //是否需要空布局
        if(datas.isEmpty()){
            requireView().findViewById<EasyRefreshLayout>(R.id.easylayout).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cons_empty).visibility = View.VISIBLE
        }else{
            requireView().findViewById<EasyRefreshLayout>(R.id.easylayout).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cons_empty).visibility = View.GONE
        }
    }
}
