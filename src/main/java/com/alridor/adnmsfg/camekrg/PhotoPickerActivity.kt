package com.alridor.adnmsfg.camekrg

import android.os.Bundle
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.input.content.ContentInput
import com.alridor.adnmsfg.bajsdhjae.BaseActivity
import com.caltarex.filesave.ScanProgressDialog
import com.caltarex.filesave.TextResultDialog
import com.dadoiaoe.kdjakf.Photo
import com.dkjakf.kjejsf.PhotoAdapter
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.hzlc.qr.sssewm.R
import com.obmeren.picker.camera.FinishAction
import com.obmeren.picker.camera.ImageUploadListener
import com.obmeren.picker.camera.UploadAction
import com.ocr.bean.WordsResultBean
import com.solmevio.viewmodel.CardScanViewModel
import common.network.upload.settings.AccessTokenFetcher
import org.koin.androidx.viewmodel.ext.android.getViewModel

/**
 * Shows the pages of a capture or an edit ("photos", "contentType", "cardType", "isEdit") and, on
 * 完成, runs what the step asks: return the pages (0, 1, 4, edits), text recognition (2, 12) or an
 * image recognition (3, 8, 9, 10, 13), whose results are shown in the result dialog.
 */
class PhotoPickerActivity : BaseActivity<CardScanViewModel>(), TextResultDialog.ResultListener {
    /** The content type of the capture; `pickType` is the same value. */
    var step = 0
    val pickType get() = step
    /** The card label ("" when none). */
    var selectedType = ""
    /** The pages received; `mainPhoto` is the same Photo. */
    var photo: Photo? = null
    val mainPhoto get() = photo
    /** Returned instead of [photo] when set (see setCardPhoto). */
    var selectedPhotos: Photo? = null
    /** The front/back pages of a two-sided card. */
    var otherPhoto: Photo? = null
    /**
     * Pages PhotoListLoader sends to text recognition (PhotoUploadTask) when non-empty content (the
     * access token) is input; nothing in the app sets them, so only "" is input.
     */
    var extraPhoto: Photo? = null
    /** An edit from the document screen (answered with 1009 instead of 999). */
    var isEdit = false
    var loadingDialog: ScanProgressDialog? = null
    /** The progress dialog of text recognition (FinishAction, setPendingDialog). */
    var uploadDialog: ScanProgressDialog? = null
    var resultDialog: TextResultDialog? = null
    val photoAdapter = PhotoAdapter(this)
    val contentInput = ContentInput()

    override fun createViewModel() = getViewModel<CardScanViewModel>()

    override fun getLayoutId() = R.layout.activity_photo_picker

    fun setCardPhoto(p: Photo?) {
        selectedPhotos = p
    }

    fun setFrontPhoto(p: Photo) {
        otherPhoto = p
    }

    fun setPendingDialog(dialog: ScanProgressDialog?) {
        uploadDialog = dialog
    }

    override fun initView(savedInstanceState: Bundle?) {
        photo = intent.getParcelableExtra("photos")
        step = intent.getIntExtra("contentType", 0)
        selectedType = intent.getStringExtra("cardType") ?: ""
        isEdit = intent.getBooleanExtra("isEdit", false)
        findViewById<RecyclerView>(R.id.rv_pages).apply {
            layoutManager = LinearLayoutManager(this@PhotoPickerActivity)
            adapter = photoAdapter
        }
        findViewById<TextView>(R.id.tv_finish).setOnClickListener { finishStep() }
        contentInput.listener = ContentReceiver(this)
    }

    override fun observeViewModel() {
        viewModel.redWine.observe(this) { showFields(it) }
        viewModel.locationIdenty.observe(this) { showFields(it) }
        viewModel.identyResult.observe(this) { showFields(it) }
        viewModel.resultStatus.observe(this) { showFields(it) }
        viewModel.businessLicense.observe(this) { showFields(it) }
    }

    override fun initData() {
        contentInput.input("")
    }

    /** 完成: 13 compresses then recognises, 3/8/9/10 recognise the first page, the rest is FinishAction's. */
    fun finishStep() {
        when (step) {
            13 -> UploadAction(this)()
            3, 8, 9, 10 -> {
                if (loadingDialog == null) {
                    loadingDialog = ScanProgressDialog(this)
                }
                loadingDialog!!.show(supportFragmentManager)
                AccessTokenFetcher.fetch(this, null, 1, ImageUploadListener(this))
            }
            else -> FinishAction(this)()
        }
    }

    /** Closes the loading dialog and shows [words] in the result dialog. */
    fun showResult(words: MutableList<WordsResultBean>) {
        loadingDialog?.dismiss()
        resultDialog = TextResultDialog(this, words).also {
            it.listener = this
            it.show(supportFragmentManager)
        }
    }

    /** A recognition answer, one "name: value" line per field, nested fields indented under their name. */
    private fun showFields(result: Any) {
        showResult(mutableListOf(WordsResultBean(fieldLines(Gson().toJsonTree(result), "").joinToString("\n"))))
    }

    private fun fieldLines(e: JsonElement, indent: String): List<String> = when {
        e.isJsonObject -> e.asJsonObject.entrySet().flatMap { (name, value) ->
            if (value.isJsonPrimitive) listOf("$indent$name: ${value.asString}")
            else listOf("$indent$name:") + fieldLines(value, "$indent  ")
        }
        e.isJsonArray -> e.asJsonArray.flatMap { fieldLines(it, indent) }
        else -> listOf(indent + e.asString)
    }

    /** Back closes the result; 完成 ends the capture (999 closes the camera too). */
    override fun onResult(i: Int) {
        when (i) {
            0 -> resultDialog?.dismiss()
            1 -> {
                setResult(999)
                finish()
            }
        }
    }
}
