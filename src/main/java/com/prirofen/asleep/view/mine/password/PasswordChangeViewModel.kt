/*
 * Runs the repository's password change in `viewModelScope` and publishes its `DataResult` on
 * LiveData that the activity observes.
 */
package com.prirofen.asleep.view.mine.password

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository

import kotlinx.coroutines.launch

class PasswordChangeViewModel : BaseViewModel() {

    private val _passwordChangeLiveData = MutableLiveData<DataResult<Any>>()
    val passwordChangeLiveData: MutableLiveData<DataResult<Any>> = _passwordChangeLiveData

    fun changePassword(oldPassword: String, newPassword: String) {
        // If the view model is cleared before the call returns, the coroutine is cancelled and no
        // result is posted.
        viewModelScope.launch {
            val result = UserRepository.changePassword(oldPassword, newPassword)
            _passwordChangeLiveData.value = result
        }
    }


}
