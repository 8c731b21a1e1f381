package app.data.repository

import app.data.remote.verification.VerificationService
import app.data.source.Source
import app.model.remote.response.identity.CarIdentyResponse
import app.model.remote.response.identity.SealIdentyResponse
import app.storage.entity.FileNode
import com.bdjahjef.dkajkdef.BusinessLicenseResponse
import com.bdjahjef.dkajkdef.LocationIdentyResponse
import com.bdjahjef.dkajkdef.RedWineResponse
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The camera screens' data: the recognitions go to [VerificationService], the saved documents to the
 * local [Source] (on the IO dispatcher). The file calls that carry a key event return it once done.
 */
class CameraRepository(private val service: VerificationService, private val source: Source) {

    suspend fun sealIdentyRequest(accessToken: String, body: HashMap<String, String>): ApiResult<SealIdentyResponse> =
        service.sealIdenty(accessToken, body)

    suspend fun redWineRequest(accessToken: String, body: HashMap<String, String>): ApiResult<RedWineResponse> =
        service.redWine(accessToken, body)

    suspend fun locationIdentyRequest(accessToken: String, body: HashMap<String, String>): ApiResult<LocationIdentyResponse> =
        locationIdenty(accessToken, body)

    suspend fun carIdentyRequest(accessToken: String, body: HashMap<String, String>): ApiResult<CarIdentyResponse> =
        carIdenty(accessToken, body)

    suspend fun businessLicenseRequest(accessToken: String, body: HashMap<String, String>): ApiResult<BusinessLicenseResponse> =
        service.businessLicense(accessToken, body)

    suspend fun carIdenty(accessToken: String, body: HashMap<String, String>): ApiResult<CarIdentyResponse> =
        service.carIdenty(accessToken, body)

    suspend fun locationIdenty(accessToken: String, body: HashMap<String, String>): ApiResult<LocationIdentyResponse> =
        service.locationIdenty(accessToken, body)

    suspend fun updateFileRequest(node: FileNode, keyEvent: String): String = withContext(Dispatchers.IO) {
        source.update(node)
        keyEvent
    }

    /** Stores [node] as a new document, gives it the new row id and returns that id. */
    suspend fun insertFileRequest(keyEvent: String, node: FileNode): Long = withContext(Dispatchers.IO) {
        source.insert(node).also { node.id = it.toInt() }
    }

    /** The document with [id], or null when it no longer exists. */
    suspend fun queryFileRequest(id: Int): FileNode? = withContext(Dispatchers.IO) { source.find(id) }

    suspend fun queryPageRequest(page: Int, size: Int): List<FileNode> = withContext(Dispatchers.IO) { source.page(page, size) }

    suspend fun delete(node: FileNode) {
        withContext(Dispatchers.IO) { source.delete(node) }
    }

    suspend fun queryAll(): List<FileNode> = withContext(Dispatchers.IO) { source.all() }
}
