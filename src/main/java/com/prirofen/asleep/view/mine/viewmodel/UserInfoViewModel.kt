/*
 * Exposes user profile operations to the UI. Each public method starts a coroutine in
 * viewModelScope, awaits one UserRepository call and sets the result on its own LiveData. Calls
 * are independent, so callers observe the matching LiveData to get results. Setting value from
 * these coroutines is legal because viewModelScope runs on the main dispatcher.
 */
package com.prirofen.asleep.view.mine.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.Avatar
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository
import java.io.File
import kotlinx.coroutines.launch

class UserInfoViewModel : BaseViewModel() {

    val updateUserLiveData: MutableLiveData<DataResult<User>> = MutableLiveData()

    val userLiveData: MutableLiveData<DataResult<User>> = MutableLiveData()

    val avatarLiveData: MutableLiveData<DataResult<Avatar>> = MutableLiveData()

    /**
     * This holds the stored user without a DataResult wrapper, so observers may receive null when
     * nothing is stored.
     */
    val localUser: MutableLiveData<User> = MutableLiveData()

    fun getUserInfo() {
        viewModelScope.launch {
            UserRepository.getUserInfoFromRemote().let {
                userLiveData.value = it
            }
        }
    }

    fun loadLocalUser() {
        viewModelScope.launch {
            UserRepository.getLocalUserInfo().let {
                localUser.value = it
            }
        }
    }

    fun updateUserInfo(user: User) {
        viewModelScope.launch {
            UserRepository.updateUserInfo(user).let {
                updateUserLiveData.value = it
            }
        }
    }

    /**
     * The File is built before launching, and nothing here checks that the path exists.
     */
    fun updateAvatar(path: String, user: User) {
        val file = File(path)
        viewModelScope.launch {
            UserRepository.uploadUserPhoto(file, user).let {
                avatarLiveData.value = it
            }
        }
    }
}
