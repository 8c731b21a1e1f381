/*
 * Suspend extension forwarding the token and body map to cameraRepository.carIdenty and returning
 * its ApiResult.
 */
package com.solmevio.viewmodel

import com.scanmodel.response.result.ApiResult
import scanapi.remote.data.bean.car.CarIdentyResponse

suspend fun CardScanViewModel.CarIdentyResult(accessToken:String ,body: HashMap<String, String>): ApiResult<CarIdentyResponse> {
    return cameraRepository.carIdenty(accessToken,body)
}
