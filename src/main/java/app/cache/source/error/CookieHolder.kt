/*
 * Defines an exception type that holds just a message string, without any chained cause.
 */
package app.cache.source.error

class CookieHolder(msg:String) : Exception(msg)
