package app.source.module.local

/** The local part of the Koin graph that [app.source.module.Source] injects. */
class LocalDefinition
