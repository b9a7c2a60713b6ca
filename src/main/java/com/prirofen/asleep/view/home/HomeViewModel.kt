/*
 * Fetches the current user's info from the remote source through UserRepository and stores the
 * returned DataResult in userInfoLivedata.
 */
package com.prirofen.asleep.view.home

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.User
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository

import kotlinx.coroutines.launch

class HomeViewModel : BaseViewModel() {

    private val userInfoLivedata = MutableLiveData<DataResult<User>>()

    /**
     * Each call starts a new coroutine; overlapping calls each overwrite the LiveData, so the last
     * one to finish wins.
     */
    fun getUserInfo() {
        viewModelScope.launch {

            val result = UserRepository.getUserInfoFromRemote()

            userInfoLivedata.value = result
        }

    }


}
