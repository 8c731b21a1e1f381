/*
 * Resolves the app's Koin definitions from the global context set up by the Robolectric-started
 * application, and checks how Source is built from parameters and then shared.
 */
package app.cache.module

import app.source.module.FirstDefinition
import app.source.module.SecondDefinition
import app.source.module.Source
import app.source.module.local.LocalDefinition
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner

/** AppModule as the App loads it. */
@RunWith(RobolectricTestRunner::class)
class AppModuleTest {
    /**
     * Stops Koin so the next test's application start can start it again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun definitionsResolve() {
        val koin = GlobalContext.get()
        val first = koin.get<FirstDefinition>()
        assertEquals(6, first.get(3))
        assertEquals("test123", first.get1())

        // SecondDefinition passes no parameters, so it fails until Source has been created.
        try {
            koin.get<SecondDefinition>().get()
            // fail throws an AssertionError, which catch (Exception) does not swallow.
            fail("Source resolved without its parameters")
        } catch (expected: Exception) {
        }

        val local = LocalDefinition()
        // Registers this instance under the qualifier that Source is then handed.
        loadKoinModules(module { single(named("local")) { local } })
        val source = koin.get<Source> { parametersOf(named("local"), "doc") }
        assertEquals("doc", source.name)
        // local is lazy: nothing is resolved until its value is read.
        assertFalse(source.local.isInitialized())
        assertSame(local, source.local.value)
        // The Source built with parameters is the one that later parameterless lookups get.
        assertSame(source, koin.get<SecondDefinition>().get())
    }
}
