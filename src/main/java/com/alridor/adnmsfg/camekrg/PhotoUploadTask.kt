package com.alridor.adnmsfg.camekrg

import android.util.Base64
import app.core.network.ApiClient
import app.util.ui.runOnActivity
import com.caltarex.filesave.ScanProgressDialog
import com.dadoiaoe.kdjakf.Photo
import com.ocr.bean.WordsResultBean
import common.io.util.FileUtils
import core.common.util.ToastUtil
import kotlinx.coroutines.runBlocking

/**
 * Worker-thread body (`thread(block = …)`): sends each page of [photo] with the access token [content]
 * to text recognition, counting n/total on [progress] when given, then closes the picker's dialogs and
 * shows the recognised lines (one WordsResultBean per line) in the result dialog.
 */
class PhotoUploadTask(
    private val photo: Photo,
    private val activity: PhotoPickerActivity,
    private val content: String,
    private val progress: ScanProgressDialog?
) : () -> Unit {

    override fun invoke() {
        val paths = photo.paths.orEmpty()
        val words = mutableListOf<WordsResultBean>()
        val error = try {
            paths.forEachIndexed { i, path ->
                val image = String(Base64.encode(FileUtils.readBytes(path), Base64.NO_WRAP), Charsets.UTF_8)
                val answer = runBlocking { ApiClient(1).create().generalBasic(content, hashMapOf("image" to image)) }
                words.addAll(answer.words_result ?: throw IllegalStateException(answer.error_msg ?: "识别失败"))
                activity.runOnActivity { progress?.updateProgress(i + 1, paths.size) }
            }
            null
        } catch (e: Exception) {
            e
        }
        activity.runOnActivity {
            progress?.dismiss()
            activity.loadingDialog?.dismiss()
            when {
                error != null -> ToastUtil.show("识别失败：${error.message}")
                words.isEmpty() -> ToastUtil.show("未识别到文字")
                else -> activity.showResult(words)
            }
        }
    }
}
