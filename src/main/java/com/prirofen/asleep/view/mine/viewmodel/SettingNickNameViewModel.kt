package com.prirofen.asleep.view.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository
import kotlinx.coroutines.launch

class SettingNickNameViewModel : BaseViewModel() {

    val nickNameViewModel: MutableLiveData<DataResult<Any?>> = MutableLiveData()

    val userLiveData: MutableLiveData<DataResult<User>> = MutableLiveData()

    private var localUserInfo: User = User()

    fun getLocalUser() : User {
        // Returns without waiting for the load, so the caller gets whatever localUserInfo held
        // before it, a blank User() on the first call.
        viewModelScope.launch {
            // A null local user throws here, inside the coroutine.
            localUserInfo = UserRepository.getLocalUserInfo()!!
        }
        return localUserInfo
    }
}
