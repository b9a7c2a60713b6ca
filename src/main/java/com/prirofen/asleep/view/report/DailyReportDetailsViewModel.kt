/*
 * Holds LiveData for one sleep report's details and for the current user, filled by coroutines
 * launched in viewModelScope. getData and getUserInfo each await a repository call and store its
 * DataResult for the view to observe. Each call starts a new coroutine, so overlapping calls can
 * finish out of order and the last to finish sets the value.
 */
package com.prirofen.asleep.view.report

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.SleepReportDetails
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.ReportRepository
import com.prirofen.comm.repository.UserRepository

import kotlinx.coroutines.launch

class DailyReportDetailsViewModel : BaseViewModel() {
    private val _userLiveData = MutableLiveData<DataResult<User>>()
    var userLiveData: MutableLiveData<DataResult<User>> = _userLiveData

    private val _dailyReportDetailsLiveData = MutableLiveData<DataResult<SleepReportDetails>>()
    val dailyReportDetailsLiveData: MutableLiveData<DataResult<SleepReportDetails>> = _dailyReportDetailsLiveData

    fun getData(sleepMonitorId: String) {
        viewModelScope.launch {
            // viewModelScope runs on the main dispatcher, so assigning value directly after the
            // suspending call needs no postValue.
            dailyReportDetailsLiveData.value = ReportRepository.getReportAnalysisResult(sleepMonitorId)

        }
    }

    fun getUserInfo() {
        viewModelScope.launch {
            userLiveData.value = UserRepository.getUserInfoFromRemote()
        }
    }
}
