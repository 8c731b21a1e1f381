package app.source.module

import app.source.module.local.LocalDefinition

/**
 * Created with two Koin parameters: the qualifier under which [local] is looked up (lazily, on
 * first use) and a [name].
 */
class Source(val local: Lazy<LocalDefinition>, val name: String)
