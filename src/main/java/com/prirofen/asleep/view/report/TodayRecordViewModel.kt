/*
 * Loads the records of one date from ReportRepository inside viewModelScope and publishes the
 * DataResult through a LiveData that the list fragment observes. Both properties refer to the same
 * object.
 */
package com.prirofen.asleep.view.report

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.RecordTimeData
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.ReportRepository

import kotlinx.coroutines.launch

class TodayRecordViewModel: BaseViewModel(){
    var _todayRecordLiveData = MutableLiveData<DataResult<List<RecordTimeData>>>()
    val todayRecordLiveData = _todayRecordLiveData

    fun getTodayRecordList(today:String){
        viewModelScope.launch {
            val recordDataList = ReportRepository.getTodayListReport(today)
            // viewModelScope runs on the main thread, so the value is set directly instead of
            // posted.
            _todayRecordLiveData.value = recordDataList
        }
    }
}
