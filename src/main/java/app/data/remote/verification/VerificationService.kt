package app.data.remote.verification

import com.bdjahjef.dkajkdef.BusinessLicenseResponse
import com.bdjahjef.dkajkdef.FeedbackRequest
import com.bdjahjef.dkajkdef.LocationIdentyResponse
import com.bdjahjef.dkajkdef.RedWineResponse
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult
import java.io.IOException
import java.util.HashMap
import app.core.network.ApiClient
import app.model.remote.response.identity.SealIdentyResponse
import app.model.remote.response.identity.CarIdentyResponse
import app.common.network.NetworkUtils

class VerificationService {
    /**
     * There is no status check or try here: any response is wrapped as Success, and an exception
     * thrown by the API call leaves this method unwrapped.
     */
    suspend fun redWine(hash: String, params: HashMap<String, String>): ApiResult<RedWineResponse> {
        val api = ApiClient(1).create()
        val redWineResponse: RedWineResponse = api.redWine(hash, params)
        return ApiResult.Success(redWineResponse)
    }

    suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        val api = ApiClient(1).create()
        val data = api.feedback(request)
        // Only a body code of exactly 200 counts as success; any other code becomes an Error
        // carrying the server message, even when the HTTP call itself succeeded.
        if(data.code == 200){
            return ApiResult.Success(data.data.orEmpty())
        }else{
            return ApiResult.Error(IOException("Failed to get feedback" + data.message))
        }
    }

    suspend fun businessLicense(hash: String,params: HashMap<String, String>): ApiResult<BusinessLicenseResponse> {
        val api = ApiClient(1).create()
        val data = api.businessLicense(hash,params)
        return ApiResult.Success(data)
    }

    suspend fun locationIdenty(hash: String,params: HashMap<String, String>): ApiResult<LocationIdentyResponse>{
        val api = ApiClient(1).create()
        val data = api.locationIdenty(hash,params)
        return ApiResult.Success(data)
    }

    suspend fun sealIdenty(hash: String, params: HashMap<String, String>): ApiResult<SealIdentyResponse>{
        val api = ApiClient(1).create()
        val data = api.sealIdenty(hash,params)
        return ApiResult.Success(data)
    }

    suspend fun carIdenty(hash: String, params: HashMap<String, String>): ApiResult<CarIdentyResponse>{
        val api = ApiClient(1).create()
        val data = api.carIdenty(hash,params)
        return ApiResult.Success(data)
    }
    /**
     * This routes requestFeedback through NetworkUtils.safeCall, unlike the other calls, which run
     * bare.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> = NetworkUtils.safeCall {
        requestFeedback(request)
    }
}
