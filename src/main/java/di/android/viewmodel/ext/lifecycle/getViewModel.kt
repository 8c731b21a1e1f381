package di.android.viewmodel.ext.lifecycle

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel as koinGetViewModel

/** Koin's `getViewModel` for an activity. */
inline fun <reified T : ViewModel> ComponentActivity.getViewModel(): T = koinGetViewModel()
