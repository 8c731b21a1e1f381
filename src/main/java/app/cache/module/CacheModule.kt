/*
 * Declares a Koin module registering three view models; the getter builds a new module on every
 * read.
 */
package app.cache.module

import com.solmevio.viewmodel.CardIdentyViewModel
import com.solmevio.viewmodel.CardScanViewModel
import com.solmevio.viewmodel.FeedbackViewModel
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.dsl.module

internal val CacheModule
  get() = module {
    viewModel { FeedbackViewModel() }
    viewModel { CardIdentyViewModel() }
    // get() fills the constructor argument from another loaded Koin definition of that type.
    viewModel { CardScanViewModel(get()) }
  }
