package com.prirofen.asleep.view.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository

class SettingNickNameViewModel : BaseViewModel() {

    val nickNameLiveData: MutableLiveData<DataResult<Any?>> = MutableLiveData()

    val userLiveData: MutableLiveData<DataResult<User>> = MutableLiveData()

    private var localUserInfo: User = User()

    suspend fun getLocalUser() : User {
        // Returns once the load has finished, so the caller gets the stored user. A null local
        // user throws here.
        localUserInfo = UserRepository.getLocalUserInfo()!!
        return localUserInfo
    }
}
