package app.cache.source

/** Finds where a [Source]'s data lives. */
fun interface SourceLocator {
    fun locate(): Location

    /** A located resource. */
    fun interface Location {
        fun opener(): Opener
    }

    companion object {
        /** The locator [Source.open] asks on each call; replace it to point sources elsewhere. */
        @Volatile
        var Default: SourceLocator = SourceLocator { Location { object : Opener {} } }
    }
}
