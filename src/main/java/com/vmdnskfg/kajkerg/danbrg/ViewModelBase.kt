package com.vmdnskfg.kajkerg.danbrg

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/** Base of the app's view models. */
abstract class ViewModelBase : ViewModel() {

    /**
     * Runs [block] in [viewModelScope] on the main thread (so it may set LiveData values); a failure is
     * logged and leaves the LiveData as they were.
     */
    fun launchTask(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Log.e(javaClass.simpleName, "task failed", e)
        }
    }
}
