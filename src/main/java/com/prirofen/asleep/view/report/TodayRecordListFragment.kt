/*
 * Shows every record of one date as a single unpaged list and returns the tapped record to the
 * launching activity. The base list class drives the flow: initViewModel creates
 * TodayRecordViewModel, getData asks it to load, and the base observes getLiveData to fill
 * TodayRecordAdapter. getLiveData reads the lateinit view model, so initViewModel must run before
 * it.
 */
package com.prirofen.asleep.view.report

import android.app.Activity
import android.content.Intent

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.prirofen.asleep.view.base.BaseListFragment
import com.prirofen.asleep.viewmodel.PageInfoVM
import com.prirofen.comm.bean.RecordTimeData
import com.prirofen.comm.net.DataResult
import com.orhanobut.logger.Logger

import java.io.Serializable

class TodayRecordListFragment: BaseListFragment<RecordTimeData>(){

    private lateinit var todayRecordViewModel : TodayRecordViewModel
    companion object{
        const val REQUEST_RECORD_LIST = 1000
        const val RECORD_TIME_DATA = "record_time_data"
    }

    override fun initView() {
        super.initView()
        // getData ignores the page info and loads the whole date at once, so load-more is turned
        // off.
        disableEnableLoadMore()
    }

    override fun initViewModel(): ViewModel {
        todayRecordViewModel = TodayRecordViewModel()
        return todayRecordViewModel
    }

    override fun getBaseQuickAdapter(): BaseQuickAdapter<RecordTimeData, BaseViewHolder> {
        return TodayRecordAdapter()
    }

    override fun getLiveData(): MutableLiveData<DataResult<List<RecordTimeData>>> {
        return todayRecordViewModel.todayRecordLiveData
    }

    override fun getData(pageInfoData: PageInfoVM) {
        val startDate = arguments?.getString(TodayRecordListActivity.RECORD_DATE)?:""
        // With no date in the arguments, no request is sent and the list is left as it is.
        if (startDate.length> 0)        {
            Logger.d("startDate:$startDate")
            todayRecordViewModel.getTodayRecordList(startDate)
        }
    }

    override fun itemClick(item: RecordTimeData, position: Int) {
        item?.let {
            val result = Intent()
            // RecordTimeData must be Serializable for this cast; the caller reads the record back
            // under RECORD_TIME_DATA.
            result.putExtra(RECORD_TIME_DATA, item as Serializable)
            activity?.setResult(Activity.RESULT_OK, result)
            activity?.finish()
        }
    }

    override fun isShowActionBar(): Boolean {
        return true
    }



}
