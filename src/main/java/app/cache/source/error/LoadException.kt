/*
 * Defines an exception type that carries only a message and leaves the cause unset.
 */
package app.cache.source.error

class LoadException(msg:String) : Exception(msg)
