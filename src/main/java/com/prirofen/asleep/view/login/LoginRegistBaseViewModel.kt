/*
 * Shared base for login and registration view models that requests an SMS code from UserRepository
 * and publishes the outcome through a read-only LiveData backed by a private mutable one.
 */
package com.prirofen.asleep.view.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.dto.SmsCodeDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository

import kotlinx.coroutines.launch

open class LoginRegistBaseViewModel:BaseViewModel() {


    private val _smsCodeLiveData=MutableLiveData<DataResult<String>>()
    val smsCodeLiveData:LiveData<DataResult<String>> = _smsCodeLiveData

    /**
     * type is passed through unchanged in SmsCodeDto; each call replaces the previous result, so
     * observers only see the latest request's outcome.
     */
    fun getSmsCode(telphone:String,type:String){
        viewModelScope.launch {
            val smsCodeDto = SmsCodeDto(telphone, type)
           val result = UserRepository.getSmsCode(smsCodeDto)
            _smsCodeLiveData.value = result
        }
    }


}
