/*
 * Checks ApiResult.apiData: with code 200 it returns the payload, null included, and with code 500
 * it throws ApiException carrying the result's code and message.
 */
package com.belnevik.dkjsksd

import app.config.settings.ApiException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.fail
import org.junit.Test

class ApiResultTest {
    @Test
    fun apiDataUnwrapsCode200AndThrowsOtherwise() {
        assertEquals("ok", ApiResult(200, "success", "ok").apiData())
        assertNull(ApiResult<String>(200, "success", null).apiData())
        try {
            ApiResult(500, "服务器错误", "ignored").apiData()
            fail("no ApiException")
        } catch (e: ApiException) {
            assertEquals(500, e.code)
            assertEquals("服务器错误", e.message)
        }
    }
}
