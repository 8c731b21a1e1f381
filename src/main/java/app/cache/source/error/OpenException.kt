/*
 * Defines a message-only exception type, where the single string goes straight to Exception.
 */
package app.cache.source.error

class OpenException(s:String) : Exception(s)
