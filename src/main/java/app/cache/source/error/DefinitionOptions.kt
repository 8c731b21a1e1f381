/*
 * Defines a message-only exception type, constructed without a cause.
 */
package app.cache.source.error

class DefinitionOptions(msg:String) : Exception(msg)
