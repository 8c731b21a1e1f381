/*
 * Checks that ServiceProviders.loadDispatcherFactories yields exactly one factory, whose
 * dispatcher runs work on the Android main looper, and that loadExceptionPreHandlers yields
 * exactly one CoroutineExceptionHandler.
 */
package unnamed

import android.os.Looper
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ServiceProvidersTest {
    @After
    fun tearDown() = stopKoin()

    @OptIn(InternalCoroutinesApi::class)
    @Test
    fun providersAreTheAndroidMainDispatcherAndPreHandler() {
        val factories = ServiceProviders.loadDispatcherFactories()
        val main = factories.next().createDispatcher(emptyList())
        assertFalse(factories.hasNext())
        // Each call builds a new iterator, so one caller draining it does not empty the next
        // caller's.
        assertNotSame(factories, ServiceProviders.loadDispatcherFactories())
        // The dispatcher runs its work on the Android main thread.
        var ranOn: Looper? = null
        // withContext runs on a worker thread while this thread keeps idling the main looper,
        // because waiting for it here would leave the dispatched block unrun forever.
        val worker = Thread { runBlocking { withContext(main) { ranOn = Looper.myLooper() } } }
        worker.start()
        while (worker.isAlive) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertEquals(Looper.getMainLooper(), ranOn)

        val handlers = ServiceProviders.loadExceptionPreHandlers()
        // The handler is identified by its key, which must be the CoroutineExceptionHandler key.
        assertEquals(CoroutineExceptionHandler, handlers.next().key)
        assertFalse(handlers.hasNext())
    }
}
