package com.solmevio.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.data.remote.verification.VerificationService
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult
import com.data.bean.FeedbackBean
import kotlinx.coroutines.launch

/** Sends the feedback and publishes the server's message, or the error's, for the screen to show. */
class FeedbackViewModel : ViewModel() {

    private val feedbackResult = MutableLiveData<String>()

    fun getFeedbackResult(): LiveData<String> = feedbackResult

    fun submitFeedback(bean: FeedbackBean) {
        viewModelScope.launch {
            when (val result = VerificationService().feedback(bean)) {
                is ApiResult.Success -> feedbackResult.value = result.data
                is ApiResult.Error -> feedbackResult.value = result.e.message.orEmpty()
            }
        }
    }
}
