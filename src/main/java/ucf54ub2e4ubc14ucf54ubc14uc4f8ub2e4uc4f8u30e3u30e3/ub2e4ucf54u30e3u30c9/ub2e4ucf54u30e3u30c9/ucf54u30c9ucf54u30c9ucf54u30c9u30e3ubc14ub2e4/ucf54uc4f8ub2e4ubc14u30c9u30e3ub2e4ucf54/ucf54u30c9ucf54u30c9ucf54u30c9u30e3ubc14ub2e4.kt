package ucf54ub2e4ubc14ucf54ubc14uc4f8ub2e4uc4f8u30e3u30e3.ub2e4ucf54u30e3u30c9.ub2e4ucf54u30e3u30c9.ucf54u30c9ucf54u30c9ucf54u30c9u30e3ubc14ub2e4.ucf54uc4f8ub2e4ubc14u30c9u30e3ub2e4ucf54

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelStoreOwner
import inject.core.android.viewmodel.ext.owner.ViewModelOwnerExt
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** Koin's `getViewModel` under the name FeedbackActivity calls, see [ViewModelOwnerExt]. */
object ucf54u30c9ucf54u30c9ucf54u30c9u30e3ubc14ub2e4 {
    @JvmStatic
    fun <T : ViewModel> 다코ャド(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T = ViewModelOwnerExt.getViewModel(owner, clazz, qualifier, parameters)
}
