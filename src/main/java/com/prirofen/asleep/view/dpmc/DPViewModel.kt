/*
 * Collects DP records in recordList and uploads them with their overall span through
 * UserRepository. It also fetches stored DP records into listLive for observers. Both calls run in
 * viewModelScope, so they stop when the ViewModel is cleared.
 */
package com.prirofen.asleep.view.dpmc

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.prirofen.comm.bean.DPRecordModel
import com.prirofen.comm.bean.DpRecords
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository

import kotlinx.coroutines.launch

class DPViewModel : ViewModel() {


    var dpStatus: Int = 0
    var startTime = 0L
    var tempTime = 0L
    var duringTime = 0L
    val listLive = MutableLiveData<DataResult<DpRecords.Data>>()
    var recordList = ArrayList<DPRecordModel.Record>()


    /**
     * Does nothing when recordList is empty; otherwise duringTime is set first, before the upload
     * coroutine starts.
     */
    fun sendInfo() {
        // With a first record starting at 1000 and a last record ending at 5000, duringTime
        // becomes 4000, so the list must be in time order.
        if (recordList.isNotEmpty()) {
            // Total span from the first record's start to the last record's end
            duringTime = recordList.last().endTime - recordList.first().startTime
            viewModelScope.launch {
                val model =
                    DPRecordModel(
                        DPRecordModel.DPModel(
                            duringTime,
                            recordList
                        )
                    )
                UserRepository.sendDPData(model)
            }
        }
    }


    fun getInfo() {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed;
            // observers receive the DataResult as is, success or failure.
            listLive.value = UserRepository.getDPInfo()
        }
    }

}
