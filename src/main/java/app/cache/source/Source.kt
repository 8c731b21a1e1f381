/*
 * Gives each implementer a default open() that asks the default locator for an opener.
 */
package app.cache.source

interface Source {
    fun open(): Opener = SourceLocator.Default.locate().opener()
}
