/*
 * Registers Koin singletons: a LocalDefinition, a fixed FirstDefinition, a Source built from call
 * parameters, and a SecondDefinition that looks up Source only when asked.
 */
package app.cache.module

import app.source.module.FirstDefinition
import app.source.module.SecondDefinition
import app.source.module.Source
import app.source.module.local.LocalDefinition
import org.koin.dsl.module

val AppModule = module {
    single<LocalDefinition> {
        LocalDefinition()
    }
    single<FirstDefinition> {
        object : FirstDefinition {
            override fun get(value: Int): Int {
                // Doubles the input, for example get(3) returns 6.
                return value * 2
            }

            override fun get1(): String {
                return "test123"
            }

        }
    }
    single {
        // Both arguments come from the parameters supplied when Source is first resolved.
        Source(inject(it.get()), it.get())
    }
    single<SecondDefinition> {
        object : SecondDefinition {
            override fun get(): Source {
                // Reads the lazy value at once, so Source is resolved on each call rather than
                // when SecondDefinition is created.
                return inject<Source>().value
            }

        }
    }
}
