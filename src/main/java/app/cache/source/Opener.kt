package app.cache.source

/** What [Source.open] hands back for the located resource. */
interface Opener
