package inject.core.android.viewmodel.ext.owner

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import org.koin.androidx.viewmodel.ext.android.getViewModelFactory
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import kotlin.reflect.KClass

/** Koin's `getViewModel(owner, class, qualifier, parameters)` in static form. */
object ViewModelOwnerExt {
    @OptIn(KoinInternalApi::class)
    @JvmStatic
    fun <T : ViewModel> getViewModel(
        owner: ViewModelStoreOwner,
        clazz: KClass<T>,
        qualifier: Qualifier?,
        parameters: ParametersDefinition?
    ): T {
        val scope = GlobalContext.get().scopeRegistry.rootScope
        val provider = ViewModelProvider(owner, getViewModelFactory(owner, clazz, qualifier, parameters, null, scope))
        return if (qualifier != null) provider.get(qualifier.value, clazz.java) else provider.get(clazz.java)
    }
}
