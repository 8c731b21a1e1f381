/*
 * Suspend extension forwarding the token and body map to cameraRepository.locationIdenty and
 * returning its ApiResult of LocationIdentyResponse.
 */
package com.solmevio.viewmodel

import com.scanmodel.response.LocationIdentyResponse
import com.scanmodel.response.result.ApiResult

suspend fun CardScanViewModel.LocationIdentyResult(accessToken:String ,body: HashMap<String, String>): ApiResult<LocationIdentyResponse> {
    return cameraRepository.locationIdenty(accessToken,body)
}
