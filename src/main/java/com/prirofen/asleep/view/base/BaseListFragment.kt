/*
 * Runs a paged list screen on a pull-to-refresh layout: a subclass supplies its view model, the
 * LiveData to watch, the adapter, and a getData call that starts a request for the current page.
 * initView first lets the subclass create its view model, then gets a PageInfoVM for page state,
 * then calls initAdapter. initAdapter wires the RecyclerView, observes the LiveData and hooks
 * refresh and load-more so that each one moves the page before calling getData. success either
 * replaces or appends items, depending on whether the page is the first. fail steps the page back.
 */
package com.prirofen.asleep.view.base

import android.os.Bundle
import android.os.Handler
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateViewModelFactory
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ajguan.library.EasyRefreshLayout
import com.ajguan.library.LoadModel
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.ASleepApplication
import com.prirofen.asleep.R
import com.prirofen.asleep.view.message.ReceiveUpdateDataEvent
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.net.DataResult
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

abstract class BaseListFragment<T> : BaseFragment() {
    /**
     * Mirrors the adapter's items and lives on the fragment instance, so when initAdapter runs
     * again with items here it refills the adapter instead of starting a refresh.
     */
    private var datas: MutableList<T> = mutableListOf()
    private lateinit var pageInfoVM: PageInfoVM
    private lateinit var baseQuickAdapter: BaseQuickAdapter<T, BaseViewHolder>
    override fun inflaterRootView(): Int = R.layout.fra_base_list_layout
    override fun isShowActionBar(): Boolean = true
    abstract fun initViewModel(): ViewModel
    abstract fun getLiveData(): MutableLiveData<DataResult<List<T>>>
    abstract fun getBaseQuickAdapter(): BaseQuickAdapter<T, BaseViewHolder>
    abstract fun getData(pageInfoData: PageInfoVM)

    override fun initView() {
        super.initView()
        // Must run before initAdapter, because initAdapter calls getLiveData; the returned
        // ViewModel is not used here.
        initViewModel()
        // Scoped to this fragment, with the fragment arguments given to SavedStateViewModelFactory
        // as its default state.
        pageInfoVM = ViewModelProvider(
            this,
            SavedStateViewModelFactory(ASleepApplication.aSleepApplication, this, arguments)
        ).get(
            PageInfoVM::class.java
        )
        // Needs pageInfoVM already set, since the refresh listener and success both read it.
        initAdapter()
    }

    /**
     * Stops both the refresh and load-more indicators so a failed request does not leave a spinner
     * running, then shows the error message. A failed later page is asked for again on the next
     * load more.
     */
    override fun <T> fail(apiResult: DataResult<T>) {
        pageInfoVM.prePage()
        if (requireView().findViewById<EasyRefreshLayout>(R.id.easylayout) != null) {
            requireView().findViewById<EasyRefreshLayout>(R.id.easylayout).refreshComplete()
            requireView().findViewById<EasyRefreshLayout>(R.id.easylayout).loadMoreComplete()
            ToastUtils.showShort(apiResult.message)
        }
    }

    protected open fun getLayoutManager(): RecyclerView.LayoutManager? {
        return LinearLayoutManager(
            context,
            RecyclerView.VERTICAL,
            false
        )
    }

    /**
     * Called by the adapter click listener with the clicked item and its adapter position; the
     * default does nothing.
     */
    protected open fun itemClick(item: T, position: Int = 0) {
    }

    @Suppress("UNCHECKED_CAST")
    private fun initAdapter() {
        requireView().findViewById<RecyclerView>(R.id.rc_base).layoutManager = getLayoutManager()
        baseQuickAdapter = getBaseQuickAdapter()
        requireView().findViewById<RecyclerView>(R.id.rc_base).adapter = baseQuickAdapter
        // If getItem returns null for the position, no itemClick is made.
        baseQuickAdapter.setOnItemClickListener { _, _, position ->
            baseQuickAdapter.getItem(position)?.let { item ->
                itemClick(
                    item,
                    position
                )
            }
        }
        observerData<List<T>?>(getLiveData(), { success(it) }, { fail(it) })
        requireView().findViewById<EasyRefreshLayout>(R.id.easylayout).addEasyEvent(object :
            EasyRefreshLayout.EasyEvent {
            // The page advances before the request, so getData sees the next page; if that request
            // fails, fail moves it back.
            override fun onLoadMore() {
                pageInfoVM.nextPage()
                getData(pageInfoVM)
            }

            // Resetting first makes isFirstPage true when the result arrives, so success replaces
            // the list instead of appending.
            override fun onRefreshing() { //下拉时清空数据
                pageInfoVM.resetPageInfo()
                baseQuickAdapter.data.clear()
                baseQuickAdapter.notifyDataSetChanged()
                getData(pageInfoVM)
            }
        })
        // With nothing cached, autoRefresh goes through onRefreshing to load page one; otherwise
        // the cached items are put back without a request.
        if (datas.isEmpty()) requireView().findViewById<EasyRefreshLayout>(R.id.easylayout)
            .autoRefresh() else {
            baseQuickAdapter.data.clear()
            baseQuickAdapter.data.addAll(datas)
        }

    }

    /**
     * Null data is ignored. Example: page one brings 10 items, so both lists are cleared and hold
     * 10; page two brings 10 more, so datas holds 20, and refreshUILayout gets all 20.
     */
    private fun success(data: List<T>?) {
        data?.let {
            if (requireView().findViewById<EasyRefreshLayout>(R.id.easylayout) == null) return@success
            if (pageInfoVM.isFirstPage()) {
                baseQuickAdapter.data.clear()
                datas.clear()
            }
            baseQuickAdapter.addData(data)
            datas.addAll(data)
            refreshUILayout(datas)
            if (it.isEmpty()) {
                ToastUtils.showLong("暂无数据")
            }
            //这里的作用是防止下拉刷新的时候还没有停止动画
            Handler().post {
                // Reads the nullable view, because the view can be destroyed before the posted
                // task runs.
                view?.findViewById<EasyRefreshLayout>(R.id.easylayout)?.refreshComplete()
                view?.findViewById<EasyRefreshLayout>(R.id.easylayout)?.loadMoreComplete()
            }
        }

    }
    /**
     * Turns off load-more on this layout; nothing here turns it back on.
     */
    fun disableEnableLoadMore(){
        requireView().findViewById<EasyRefreshLayout>(R.id.easylayout).setLoadMoreModel(LoadModel.NONE)
    }
    fun notifyDataAdapter(){
        baseQuickAdapter.notifyDataSetChanged()
    }
    /**
     * Hook that gets the whole gathered list after each success and on each
     * ReceiveUpdateDataEvent.
     */
    open fun refreshUILayout(datas: List<T>) {}
    fun getDatas(): MutableList<T> {
        return datas
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Delivered on the main thread; it re-runs refreshUILayout on the adapter's current items
     * without fetching again.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveUpdateDataEvent(receiveUpdateDataEvent: ReceiveUpdateDataEvent) {
        refreshUILayout(baseQuickAdapter.data)
    }

    private fun autoRefresh() {}
}
