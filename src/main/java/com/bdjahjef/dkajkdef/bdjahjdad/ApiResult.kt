package com.bdjahjef.dkajkdef.bdjahjdad

/**
 * Outcome of a network call: the answer, or the error that stopped it. Only these two exist;
 * it is not `sealed` because the callers' `when` handles just Success.
 */
abstract class ApiResult<out T> private constructor() {
    data class Success<out T>(val data: T) : ApiResult<T>()
    data class Error(val e: Throwable) : ApiResult<Nothing>()
}
