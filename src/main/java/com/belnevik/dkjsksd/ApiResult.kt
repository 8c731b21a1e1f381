/*
 * Response wrapper: apiData returns data only for code 200, and otherwise throws ApiException
 * carrying code and message.
 */
package com.belnevik.dkjsksd

import app.config.settings.ApiException

data class ApiResult<T>(val code: Int, val message: String, var data: T?) {

    fun apiData(): T? {
        if (code != 200) {
            throw ApiException(code, message)
        }
        return data
    }
}
