/*
 * Exposes the full message list to observers: getMessages starts a coroutine in viewModelScope,
 * awaits MessageRepository.getAllMessages and stores the returned DataResult in messagesLiveData.
 */
package com.prirofen.asleep.view.message

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.bean.Message
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.MessageRepository
import com.orhanobut.logger.Logger
import kotlinx.coroutines.launch

/**
 * Takes a SavedStateHandle so getMessage can read its "msg_id" argument.
 */
class MessageViewModel(private val savedStateHandle: SavedStateHandle) : BaseViewModel() {

    /**
     * Holds only the latest DataResult, because each getMessages call replaces the previous value.
     */
    var messagesLiveData: MutableLiveData<DataResult<List<Message>>> = MutableLiveData()
    var messageLiveData: MutableLiveData<DataResult<Message>> = MutableLiveData()

    fun getMessages() {
        viewModelScope.launch {
            val messages = MessageRepository.getAllMessages()
            // Assigning value directly works because viewModelScope runs on the main thread, and
            // the coroutine is cancelled when the view model is cleared.
            messagesLiveData.value = messages
        }
    }

    fun getMessage() {
        val key = savedStateHandle.get<String>("msg_id") ?: ""
        Logger.d("key:$key")
        viewModelScope.launch {

        }
    }
}
