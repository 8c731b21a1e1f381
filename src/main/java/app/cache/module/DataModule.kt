package app.cache.module

import app.data.remote.verification.VerificationService
import app.data.repository.CameraRepository
import app.data.source.Source
import app.data.source.local.DocumentDatabase
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

/** The data definitions: the documents database, its [Source], the recognition service and the repository. */
val DataModule = module {
    single { DocumentDatabase(androidContext()) }
    single<Source>(definition = SingleInvoker)
    single { VerificationService() }
    single { CameraRepository(get(), get()) }
}
