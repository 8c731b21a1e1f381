/*
 * Calls remote verification and feedback endpoints and wraps each response in ApiResult. Every
 * method builds its own client with ApiClient(1).create(), so no client state is shared between
 * calls. The verification methods return Success with the raw response and never produce Error.
 * Only requestFeedback inspects the response code.
 */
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
    suspend fun redWine(accessToken: String, params: HashMap<String, String>): ApiResult<RedWineResponse> {
        val api = ApiClient(1).create()
        // Any exception thrown by api.redWine propagates to the caller instead of becoming an
        // ApiResult.Error.
        val redWineResponse: RedWineResponse = api.redWine(accessToken, params)
        return ApiResult.Success(redWineResponse)
    }

    suspend fun requestFeedback(request: FeedbackRequest): ApiResult<String> {
        val api = ApiClient(1).create()
        val data = api.feedback(request)
        // Only a code of exactly 200 counts as success, so a 201, for example, takes the error
        // branch.
        if(data.code == 200){
            // orEmpty turns a null payload into an empty string, keeping the Success value
            // non-null.
            return ApiResult.Success(data.data.orEmpty())
        }else{
            // The message is appended without a separator, so it follows "Failed to get feedback"
            // directly.
            return ApiResult.Error(IOException("Failed to get feedback" + data.message))
        }
    }

    suspend fun businessLicense(accessToken: String,params: HashMap<String, String>): ApiResult<BusinessLicenseResponse> {
        val api = ApiClient(1).create()
        val data = api.businessLicense(accessToken,params)
        // As in redWine, the response is returned as Success without checking any status code.
        return ApiResult.Success(data)
    }

    suspend fun locationIdenty(accessToken: String,params: HashMap<String, String>): ApiResult<LocationIdentyResponse>{
        val api = ApiClient(1).create()
        val data = api.locationIdenty(accessToken,params)
        return ApiResult.Success(data)
    }

    suspend fun sealIdenty(accessToken: String, params: HashMap<String, String>): ApiResult<SealIdentyResponse>{
        val api = ApiClient(1).create()
        val data = api.sealIdenty(accessToken,params)
        return ApiResult.Success(data)
    }

    suspend fun carIdenty(accessToken: String, params: HashMap<String, String>): ApiResult<CarIdentyResponse>{
        val api = ApiClient(1).create()
        val data = api.carIdenty(accessToken,params)
        return ApiResult.Success(data)
    }
    /**
     * This routes requestFeedback through NetworkUtils.safeCall, unlike the other calls, which run
     * bare.
     */
    suspend fun feedback(request: FeedbackRequest): ApiResult<String> = NetworkUtils.safeCall {
        // Non-200 responses reach this point already as ApiResult.Error from requestFeedback,
        // while thrown exceptions are left to safeCall.
        requestFeedback(request)
    }
}
