/*
 * Submits a feedback entry in a coroutine and posts the repository's result to `feedbackLiveData`
 * for the screen to observe.
 */
package com.prirofen.asleep.view.mine.feedback

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.prirofen.asleep.viewmodel.BaseViewModel
import com.prirofen.comm.net.DataResult
import com.prirofen.comm.repository.QuestionFeedbackRepository
import kotlinx.coroutines.launch

class FeedbackViewModel : BaseViewModel() {
    val feedbackLiveData = MutableLiveData<DataResult<Any>>()

    fun submitFeedback(feedbackContent: String, feedbackType: String, filesMap: Map<Int, String>) {
        viewModelScope.launch {
            // Only the map's values are sent, in the map's iteration order, and its integer keys
            // are dropped.
            var fileIds = ArrayList<String?>()
            filesMap.forEach {
                fileIds.add(it.value)
            }
            // Setting value directly is allowed because viewModelScope runs on the main thread.
            feedbackLiveData.value = QuestionFeedbackRepository.addQuestionFeedback(feedbackContent, feedbackType, fileIds)
        }
    }
}
