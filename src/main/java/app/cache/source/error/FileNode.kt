/*
 * Defines an exception type that wraps a message together with the exception that caused it.
 */
package app.cache.source.error

class FileNode(msg: String,parent:Exception) : Exception(msg,parent)
