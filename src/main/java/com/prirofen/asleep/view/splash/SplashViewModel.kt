/*
 * Loads the saved token and publishes it at once. If that token is non-empty, it asks the
 * repository for a refreshed token and publishes it only when its token string is also non-empty,
 * so an empty refresh result leaves the saved token as the last value.
 */
package com.prirofen.asleep.view.splash

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.prirofen.comm.bean.Token
import com.prirofen.comm.repository.TokenRepository
import com.orhanobut.logger.Logger

import kotlinx.coroutines.launch

class SplashViewModel : ViewModel() {

    private val _tokenLiveData = MutableLiveData<Token>()
    val tokenLiveData: LiveData<Token> = _tokenLiveData

    fun refreshToken() {
        viewModelScope.launch {
            val savedToken = TokenRepository.getFullToken()
            _tokenLiveData.value = savedToken
            if (savedToken.token.isNotEmpty()) {
                val newToken = TokenRepository.refreshToken(savedToken)
                Logger.d("newToken:" + newToken.token + "--refreshToken:" + newToken.refreshToken)
                if (newToken.token.isNotEmpty()) {
                    _tokenLiveData.value = newToken
                }
            } else {
                _tokenLiveData.value = savedToken
            }
        }
    }

}
