/*
 * Runs a phone login by password or by SMS code inside viewModelScope, builds the matching request
 * object, passes it to UserRepository.login and publishes the returned DataResult<Token> through
 * loginLiveData for the UI to observe.
 */
package com.prirofen.asleep.view.login

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.comm.bean.Token
import com.prirofen.comm.bean.dto.LoginCodeDto
import com.prirofen.comm.bean.dto.LoginDto
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.UserRepository
import com.orhanobut.logger.Logger
import kotlinx.coroutines.launch

class LoginViewModel : LoginRegistBaseViewModel() {

    /**
     * 登录
     */
    private val _loginLiveData = MutableLiveData<DataResult<Token>>()
    /**
     * Read-only view of the private holder; only this class writes it, and each login call
     * replaces the last result.
     */
    val loginLiveData: LiveData<DataResult<Token>> = _loginLiveData

    /**
     * 登录
     *
     * @param userId
     * @param passwordOrSmsCode
     * @param loginType 密码登录或验证码登录
     */
    fun login(userId: String, passwordOrSmsCode: String, loginType: LoginType) {
        viewModelScope.launch {
            // Any loginType other than PasswordLogin takes the SMS code path.
            if (loginType == LoginType.PasswordLogin) {
                actualLoginPhonePassword(userId, passwordOrSmsCode)
            } else {
                actualLoginPhoneSmsCode(userId, passwordOrSmsCode)
            }
        }
    }

    /**
     * 实际 登录-手机号+密码
     */
    private suspend fun actualLoginPhonePassword(
        encryptPhone: String,
        encryptPasswordOrSmsCode: String
    ) {
        val loginData = LoginDto(encryptPhone, encryptPasswordOrSmsCode)
        Logger.d("loginData")

        val result = UserRepository.login(loginData)
        // Assigning value needs the main thread, which holds here because viewModelScope resumes
        // on the main dispatcher after the suspend call.
        _loginLiveData.value = result
    }

    /**
     * 实际 登录-手机号+验证码
     */
    private suspend fun actualLoginPhoneSmsCode(
        encryptPhone: String,
        encryptPasswordOrSmsCode: String
    ) {
        // Same flow as the password path, but it sends a LoginCodeDto.
        val loginData = LoginCodeDto(encryptPhone, encryptPasswordOrSmsCode)
        Logger.d("loginData")

        val result = UserRepository.login(loginData)
        _loginLiveData.value = result
    }
}
