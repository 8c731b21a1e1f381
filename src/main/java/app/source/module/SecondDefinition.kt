package app.source.module

/** Hands out the one [Source] of the Koin graph. */
interface SecondDefinition {
    fun get(): Source
}
