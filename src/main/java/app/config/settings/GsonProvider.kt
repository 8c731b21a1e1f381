/*
 * Supplies a new default Gson instance on each call, usable as a function.
 */
package app.config.settings

import com.google.gson.Gson

object GsonProvider : () -> Gson {
    override fun invoke(): Gson = Gson()
}
