/*
 * Holds LiveData for a card-scanning screen and fills it from CameraRepository. The five
 * recognition methods send an access token and a string map to the repository on Dispatchers.IO
 * and post only successful ApiResult data to their own field. The file methods launch in
 * viewModelScope to update, delete, insert, fetch or page FileNode records. Those that write
 * message, count or photo first swap in a fresh holder, so callers read the result from the
 * property after the call.
 */
package com.solmevio.viewmodel

import android.annotation.SuppressLint
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bdjahjef.dkajkdef.BusinessLicenseResponse
import com.bdjahjef.dkajkdef.CarQualityResponse
import com.bdjahjef.dkajkdef.CardType
import com.bdjahjef.dkajkdef.LocationIdentyResponse
import com.bdjahjef.dkajkdef.RedWineResponse
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult
import com.vmdnskfg.kajkerg.danbrg.ViewModelBase
import app.data.repository.CameraRepository
import app.storage.entity.FileNode
import app.model.remote.response.identity.CarIdentyResponse
import app.model.remote.response.identity.SealIdentyResponse
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.ArrayList
import java.util.HashMap

class CardScanViewModel(val cameraRepository: CameraRepository):ViewModelBase(){

    var names = MutableLiveData<List<String>>()
        private set
    /**
     * Unlike names and cardTypes, fileList has a public setter, and queryPage replaces its whole
     * list on each call.
     */
    var fileList = MutableLiveData<List<FileNode>>()
    var cardTypes = MutableLiveData<List<CardType>>()
        private set
    var message = MutableLiveData<String>()
    var count = MutableLiveData<Long>()
    var photo = MutableLiveData<FileNode>()
    val redWine = MutableLiveData<RedWineResponse>()
    val carQuality = MutableLiveData<CarQualityResponse>()
    val locationIdenty = MutableLiveData<LocationIdentyResponse>()
    val identyResult = MutableLiveData<CarIdentyResponse>()
    val resultStatus = MutableLiveData<SealIdentyResponse>()
    val businessLicense = MutableLiveData<BusinessLicenseResponse>()

    /**
     * The repository call runs on Dispatchers.IO, and the assignment happens after withContext
     * returns. Any ApiResult other than Success falls through the when and leaves resultStatus at
     * its previous value; the other four recognition methods follow the same pattern.
     */
    fun sealIdenty(access_token:String ,body : HashMap<String, String>) = launchTask {
        when (val result = withContext(Dispatchers.IO) { cameraRepository.sealIdentyRequest(access_token, body) }) {
            is ApiResult.Success -> {
                resultStatus.value = result.data
            }
        }
    }

    fun redWine(access_token: String, body : HashMap<String, String>) = launchTask {
        when (val result = withContext(Dispatchers.IO) { cameraRepository.redWineRequest(access_token,body) }) {
            is ApiResult.Success -> {
                redWine.value = result.data
            }
        }
    }

    fun updateFile(photoDaoBean: FileNode,keyEvent:String)= launchTask {
        // Each call installs a new holder, so the string from updateFileRequest is set on the
        // instance the property holds after this call.
        message = MutableLiveData()
        viewModelScope.launch {
            message.value = cameraRepository.updateFileRequest(photoDaoBean, keyEvent)
        }
    }

    // The query argument is not used by the lookup.
    fun queryFileList( query: String? = null)= launchTask {
        viewModelScope.launch {
            // This call goes to the queryFileList that takes the view model, not back into this
            // method, because a CardScanViewModel cannot match the String? parameter.
            queryFileList(this@CardScanViewModel)
        }
    }

    fun queryFile(id : Int) = launchTask {
        // photo gets a fresh holder, and the record for id is set on it once the launched
        // coroutine finishes.
        photo = MutableLiveData()
        viewModelScope.launch {
            photo.value = cameraRepository.queryFileRequest(id)
        }
    }

    fun locationIdenty(access_token: String, body : HashMap<String, String>) = launchTask {
        when (val result = withContext(Dispatchers.IO) { cameraRepository.locationIdentyRequest(access_token,body) }) {
            is ApiResult.Success -> {
                locationIdenty.value = result.data
            }
        }
    }
    fun carIdenty(access_token: String, body : HashMap<String, String>) = launchTask {
        when (val result = withContext(Dispatchers.IO) { cameraRepository.carIdentyRequest(access_token,body) }) {
            is ApiResult.Success -> {
                identyResult.value = result.data
            }
        }
    }
    fun businessLicense(access_token: String, body : HashMap<String, String>) = launchTask {
        when (val result = withContext(Dispatchers.IO) { cameraRepository.businessLicenseRequest(access_token,body) }) {
            is ApiResult.Success -> {
                businessLicense.value = result.data
            }
        }
    }


    fun deleteFile(photoDaoBean: FileNode,keyEvent:String)= launchTask {
        message = MutableLiveData()
        viewModelScope.launch {
            // This is a different deleteFile from the enclosing one: it takes the view model as an
            // extra first argument.
            deleteFile(this@CardScanViewModel, photoDaoBean, keyEvent)
        }
    }

    fun insertFile(photoDaoBean: FileNode, keyEvent:String)= launchTask {
        message = MutableLiveData()
        // Both holders are replaced. Inside the coroutine, count gets the insert result before
        // message is set to keyEvent, so an observer of message can already read count.
        count = MutableLiveData()
        viewModelScope.launch {
            count.value = cameraRepository.insertFileRequest(keyEvent,photoDaoBean)
            message.value = keyEvent
        }
    }
    @SuppressLint("SuspiciousIndentation")
    fun getCardType() = launchTask {
        // Builds nine fixed entries with only the first flagged true and posts the whole list on
        // every call.
        var types = ArrayList<CardType>()
        types.add(CardType("银行卡",true))
        types.add(CardType("身份证",false))
        types.add(CardType("户口本",false))
        types.add(CardType("户口本(双拼)",false))
        types.add(CardType("护照",false))
        types.add(CardType("驾驶证",false))
        types.add(CardType("行驶证",false))
        types.add(CardType("卡证",false))
        types.add(CardType("卡证(双拼)",false))
        cardTypes.value = (types)
    }

    /**
     * Forwards both ints and this view model to loadFunctionNames and returns what it returns.
     */
    fun setData(isAgin: Int, contentType: Int) = loadFunctionNames(isAgin, contentType, this)

    /**
     * Alias that runs getCardType.
     */
    fun loadCardTypeList() = getCardType()

    /**
     * Alias that runs updateFile with the same arguments, so message is also reset.
     */
    fun updateName(photoDaoBean: FileNode, keyEvent: String) = updateFile(photoDaoBean, keyEvent)

    fun queryPage(page:Int,size:Int) = launchTask {
        // The repository reads on Dispatchers.IO; the page replaces the list in fileList.
        fileList.value = cameraRepository.queryPageRequest(page,size)
    }







}
