/*
 * Sends a password reset request through UserRepository and publishes the outcome as LiveData.
 * resetPassword launches a coroutine in viewModelScope that builds a ResetPasswordDto, logs the
 * phone, awaits the repository and stores the DataResult in a private MutableLiveData that
 * observers see only as read-only LiveData.
 */
package com.prirofen.asleep.view.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.comm.bean.dto.ResetPasswordDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository
import com.orhanobut.logger.Logger

import kotlinx.coroutines.launch

class ResetPasswordViewModel :LoginRegistBaseViewModel(){
    private val _resetPasswordLiveData = MutableLiveData<DataResult<Any>>()
    val resetPasswordLiveData: LiveData<DataResult<Any>> = _resetPasswordLiveData

    /**
     * 重置密码，结果发布到 resetPasswordLiveData
     */
    fun resetPassword(phone: String,newPassword: String, code : String) {
        viewModelScope.launch {
            actualResetPassword(phone,newPassword,code)
        }
    }

    private suspend fun actualResetPassword(phone: String,newPassword: String, code : String){
        val resetPasswordDto = ResetPasswordDto(phone, newPassword, code)
        Logger.d("resetPassword:"+ phone)
        val result = UserRepository.resetPassword(resetPasswordDto)
        // Setting value directly is allowed here because viewModelScope runs on the main
        // dispatcher; if the ViewModel is cleared first, the coroutine is cancelled and nothing is
        // published.
        _resetPasswordLiveData.value = result
    }

}
