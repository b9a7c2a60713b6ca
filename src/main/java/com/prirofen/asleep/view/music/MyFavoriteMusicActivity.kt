/*
 * Shows a paged list of AudioBean items from getCollectList and plays the tapped track. onCreate
 * wires things in order: the view model and page state, EventBus registration, the back button and
 * the LiveData observer, the adapter with its refresh and load-more callbacks, and then a first
 * request. Every request passes the shared PageInfoVM to the view model, and replies come back to
 * onSuccess or onFail. datas mirrors what has been loaded, so a failed request can restore the
 * list and a removal event can rebuild it.
 */
package com.prirofen.asleep.view.music

import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.ajguan.library.EasyRefreshLayout
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.R
import com.prirofen.asleep.event.EventBean
import com.prirofen.asleep.view.base.BaseActivity
import com.prirofen.asleep.view.music.adapter.FavoMusicAdapter
import com.prirofen.asleep.view.music.audio.AudioHelper
import com.prirofen.asleep.view.music.audio.event.AudioStartNewEvent
import com.prirofen.asleep.view.music.constant.MusicConstant
import com.prirofen.asleep.view.music.viewmodel.MyFavoViewModel
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.AudioBean
import com.prirofen.comm.net.DataResult

import kotlinx.android.synthetic.main.activity_my_favorite_music.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MyFavoriteMusicActivity : BaseActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_my_favorite_music
    private lateinit var pageInfoVM: PageInfoVM
    private lateinit var baseQuickAdapter: BaseQuickAdapter<AudioBean, BaseViewHolder>
    private lateinit var favoViewModel: MyFavoViewModel
    /**
     * Copy of every item loaded so far. onFail restores the list from it, and onFavoStatus
     * rebuilds the adapter from it after a removal.
     */
    private val datas = mutableListOf<AudioBean>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        favoViewModel = ViewModelProvider(this)[MyFavoViewModel::class.java]
        pageInfoVM = PageInfoVM()

        // onDestroy undoes this registration. Without it, onFavoStatus receives no events.
        EventBus.getDefault().register(this)
        initEvent()
        initAdapter()
        initData()
    }


    private fun initAdapter() {
        //初始化适配器
        baseQuickAdapter = FavoMusicAdapter()
        //列表数据
        rc_favo_music.layoutManager = LinearLayoutManager(this)
        rc_favo_music.adapter = baseQuickAdapter
        baseQuickAdapter.setOnItemClickListener { adapter, view, position ->
            val datas = baseQuickAdapter.data
            // The service gets a separate copy, so clearing the adapter data on a later refresh
            // does not empty the list it was given.
            val newList = ArrayList<AudioBean>()
            newList.addAll(datas)
            AudioHelper.startMusicService(newList, datas[position])
            // 与音乐列表一样计为用户点播，播放条才不会把它暂停
            AudioHelper.playStatus = AudioHelper.playStatus + 1
            // Announces the newly started track to other EventBus subscribers.
            EventBus.getDefault().post(AudioStartNewEvent(datas[position]))
        }
        refresh_layout.addEasyEvent(object : EasyRefreshLayout.EasyEvent {
            override fun onLoadMore() {
                // Advances the shared page state before the request, so onSuccess appends the
                // reply instead of replacing the list.
                pageInfoVM.nextPage()
                getData(pageInfoVM)
            }

            override fun onRefreshing() {
                // Resetting makes isFirstPage true, so onSuccess replaces both lists with the
                // reply.
                pageInfoVM.resetPageInfo()
                baseQuickAdapter.data.clear()
                baseQuickAdapter.notifyDataSetChanged()
                getData(pageInfoVM)
            }
        })

        // When called from onCreate nothing has loaded yet, so datas is empty and a refresh is
        // started.
        if (datas.isEmpty()) {
            refresh_layout.autoRefresh()
        } else {
            baseQuickAdapter.data.clear()
            baseQuickAdapter.data.addAll(datas)
        }

    }

    fun getData(pageInfoVM: PageInfoVM) {
        favoViewModel.getCollectList(pageInfoVM)
    }

    private fun initEvent() {
        img_back.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                finish()
            }

        })
        favoViewModel.favoLiveDatas.observerData(::onSuccess, ::onFail)
    }

    private fun initData() {
        favoViewModel.getCollectList(pageInfoVM)
    }

    private fun onSuccess(data: List<AudioBean>?) {
        // A null reply is ignored. An empty reply adds nothing and shows the no-data toast.
        data?.let {
            // After a pull to refresh, for example, the reset page counts as first, so old rows
            // are dropped before the new page is added. On page 2 the reply is appended to both
            // lists.
            if (pageInfoVM.isFirstPage()) {
                baseQuickAdapter.data.clear()
                datas.clear()
            }
            refresh_layout.refreshComplete()
            refresh_layout.loadMoreComplete()
            baseQuickAdapter.addData(it)
            datas.addAll(it)
            if (it.isEmpty()) ToastUtils.showLong("暂无数据")
        }
    }

    /**
     * On failure the loaded items, kept in datas, are shown again and both indicators are stopped.
     */
    private fun onFail(apiResult: DataResult<List<AudioBean>?>) {
        baseQuickAdapter.setList(datas)
        refresh_layout.refreshComplete()
        refresh_layout.loadMoreComplete()
        ToastUtils.showLong(apiResult.message)
    }


    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onFavoStatus(event: EventBean) {
        // Events with other tags are ignored. obj must be an AudioBean or the cast throws. remove
        // drops the first item equal to it, and nothing if none matches, and then the adapter is
        // rebuilt from datas.
        if (event.tag == MusicConstant.MUSIC_FAVO_STATUS) {
            val musicBean = event.obj as AudioBean
            datas.remove(musicBean)
            baseQuickAdapter.data.clear()
            baseQuickAdapter.data.addAll(datas)
            baseQuickAdapter.notifyDataSetChanged()
        }
    }
}
