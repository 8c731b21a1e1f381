/*
 * Declares a lookup from one Int to another and a String getter.
 */
package app.source.module

interface FirstDefinition {
    fun get(value: Int): Int

    fun get1(): String
}
