/*
 * Publishes user data and an unread count through LiveData, with each value loaded in its own
 * viewModelScope coroutine. The three loaders are independent and can be called in any order.
 * getUserInfo stores UserRepository's DataResult, while loadLocalUser and getUnReadCount store
 * plain values.
 */
package com.prirofen.asleep.view.mine

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.MessageRepository
import com.prirofen.comm.repository.UserRepository
import kotlinx.coroutines.launch

class MineViewModel : BaseViewModel() {

    var userLiveData: MutableLiveData<DataResult<User>> = MutableLiveData()
    val localUser: MutableLiveData<User> = MutableLiveData()

    fun getUserInfo() {
        viewModelScope.launch {
            val user = UserRepository.getUserInfoFromRemote()
            userLiveData.value = user
        }
    }

    val unReadCount: MutableLiveData<Int> = MutableLiveData()

    fun getUnReadCount() {
        viewModelScope.launch {
            unReadCount.value = MessageRepository.getUnReadCount()
        }
    }

    fun loadLocalUser() {
        viewModelScope.launch {
            val user = UserRepository.getLocalUserInfo()
            // A null user leaves localUser unchanged, so observers never receive null from here.
            if (user != null) {
                localUser.value = user
            }
        }
    }
}
