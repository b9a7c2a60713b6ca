/*
 * Registers a user: register launches a coroutine in viewModelScope that builds a RegisterDto with
 * the phone as username, awaits UserRepository.register and publishes its DataResult on
 * registerLiveData.
 */
package com.prirofen.asleep.view.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.comm.bean.dto.RegisterDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository
import com.orhanobut.logger.Logger
import kotlinx.coroutines.launch

class RegisterViewModel : LoginRegistBaseViewModel() {
    private val _registerLiveData = MutableLiveData<DataResult<Any>>()
    /**
     * Read-only view, so only this class can set results.
     */
    val registerLiveData: LiveData<DataResult<Any>> get() = _registerLiveData

    fun register(phone: String, password: String, code: String) {
        viewModelScope.launch {
            actualRegister(phone, password, code)
        }
    }

    private suspend fun actualRegister(phone: String, password: String, code: String) {
        val registerData = RegisterDto(phone = phone, passWord = password, code = code, username = phone)
        // Password and verification code are kept out of the log
        Logger.d("registerData: username=$phone")
        val result = UserRepository.register(registerData)
        // Assigning value needs the main thread, which holds because viewModelScope coroutines run
        // on the main dispatcher.
        _registerLiveData.value = result
    }
}
