/*
 * Runs the phone-change and SMS-code requests for AccountChangeActivity in viewModelScope and
 * publishes each DataResult to its LiveData, which the activity observes.
 */
package com.prirofen.asleep.view.mine.accountchange

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.dto.SmsCodeDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository
import kotlinx.coroutines.launch

class AccountChangeViewModel : BaseViewModel() {
    private val _accountChangeLiveData = MutableLiveData<DataResult<Any>>()
    //修改手机号
    val accountChangeLiveData: MutableLiveData<DataResult<Any>> get() = _accountChangeLiveData

    private val _smsCodeLiveData = MutableLiveData<DataResult<String>>()
    //获取短息验证码
    val smsCodeLiveData: MutableLiveData<DataResult<String>> get() = _smsCodeLiveData

    fun changeAccount(newTelphone: String, smsCode: String) {
        // viewModelScope cancels the request if the ViewModel is cleared, and it runs on the main
        // dispatcher, so assigning value below is allowed.
        viewModelScope.launch {
            val result = UserRepository.changeTelphone(newTelphone, smsCode)
            _accountChangeLiveData.value = result
        }
    }

    /**
     * 获取短信验证码
     */
    fun getSmsCode(telphone: String, smsType: String) {
        viewModelScope.launch {
            val accountLoginBean = SmsCodeDto(telphone, smsType)
            val result = UserRepository.getSmsCode(accountLoginBean);
            // Each request replaces the previous value, and success and failure results both
            // arrive as DataResult.
            _smsCodeLiveData.value = result
        }
    }
}
