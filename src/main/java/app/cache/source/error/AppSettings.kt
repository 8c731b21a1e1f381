/*
 * Defines an exception type that carries only a message and no cause.
 */
package app.cache.source.error

class AppSettings(msg:String) : Exception(msg)
