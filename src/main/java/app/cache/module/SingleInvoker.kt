package app.cache.module

import app.data.source.Source
import app.data.source.local.DocumentDatabase
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

object SingleInvoker : Function2<Scope, ParametersHolder, Source> {
    override fun invoke(scope: Scope, it: ParametersHolder): Source {
        // Resolves the unqualified DocumentDatabase binding; definition parameters are ignored.
        return Source(scope.get(DocumentDatabase::class, null, null))
    }
}
