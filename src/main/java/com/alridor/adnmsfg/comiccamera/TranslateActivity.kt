/*
 * Drives a camera-to-translation screen. The CameraX capture feeds showPicture, which stores the
 * file, its Base64 and a bitmap, then moves to state 2. A translation runs AccessTokenTask on the
 * IO dispatcher from requestAccessToken. When error_code is "0", requestTranslation stores the
 * returned picture and token and runs ShowTranslationResult on the main thread. setViewState
 * switches the preview, the picture and the take bar, and state 0 also drops all per-picture data.
 * Language choices come back through LanguagePicker and LanguageSelectCallback.
 */
package com.alridor.adnmsfg.comiccamera

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import app.util.common.StorageUtil
import com.alridor.adnmsfg.bajsdhjae.BaseActivity2
import com.hzlc.qr.sssewm.R
import common.camera.util.file.PictureFiles
import common.permission.ext.cameraPermissions
import common.permission.util.checkPermissions
import core.common.util.ToastUtil
import core.net.api.RetrofitFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import java.io.File
import java.io.FileOutputStream
import java.net.URLEncoder
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 拍照翻译: takes a picture with the camera, sends it to the picture-translation service with
 * the chosen language pair and shows the translated picture, which can be saved to the gallery.
 *
 * View states: 0 taking a picture, 2 picture taken, 1 translation shown.
 */
class TranslateActivity : BaseActivity2() {
    /** Language codes of the service (`from`/`to`). */
    var fromLang: String = "en"
    var toLang: String = "zh"
    /** Display names of the pair, marked as chosen when the picker opens again. */
    var sourceText: String = "英语"
    var targetText: String = "中文"

    /** Base64 of the picture on screen: the one taken, then the translated one. */
    var pasteImg: String? = null
    /**
     * Set by showPicture from the taken file. saveResult writes whatever it holds, and state 0
     * clears it.
     */
    var resultBitmap: Bitmap? = null
    /**
     * The taken picture that requestAccessToken hands to AccessTokenTask. It stays null until a
     * capture is saved, so a request made before then does nothing.
     */
    private var imageFile: File? = null
    /** Token of the translation shown; cleared with the picture. */
    private var accessToken: String? = null
    /**
     * One of 0, 1 or 2, as the class comment lists. requestAccessToken reads it afterwards to tell
     * whether a translation was shown.
     */
    private var viewState = 0
    private var languagePicker: LanguagePicker? = null
    /**
     * Null until startCamera's provider listener runs, so takePhoto returns without capturing
     * before that.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Created in initView and shut down in onDestroy. Capture callbacks run on it, which is why
     * onImageSaved switches to the UI thread.
     */
    private lateinit var cameraExecutor: ExecutorService

    override fun getLayoutId() = R.layout.activity_translate

    override fun initView(savedInstanceState: Bundle?) {
        cameraExecutor = Executors.newSingleThreadExecutor()
        findViewById<TextView>(R.id.tv_form).text = sourceText
        findViewById<TextView>(R.id.tv_to).text = targetText
        val openPicker = View.OnClickListener {
            // A new picker is created on each tap and seeded with the current display names, so
            // the current pair shows as checked. onLanguageSelectionDone dismisses only the latest
            // one.
            languagePicker = LanguagePicker(this, sourceText, targetText, LanguageSelectCallback(this))
            languagePicker!!.show()
        }
        findViewById<TextView>(R.id.tv_form).setOnClickListener(openPicker)
        findViewById<TextView>(R.id.tv_to).setOnClickListener(openPicker)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.iv_translate_shoot).setOnClickListener { takePhoto() }
        findViewById<TextView>(R.id.tv_translate).setOnClickListener { TranslateCheckAction(this)() }
        findViewById<TextView>(R.id.tv_agin_shoot).setOnClickListener { setViewState(0) }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { saveResult() }
        setViewState(0)
        // The screen opens in state 0, and startCamera is passed as the callback of
        // checkPermissions for the camera permissions, with request code 1.
        checkPermissions(cameraPermissions(), 1) { startCamera() }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ExecutorService.shutdown lets tasks already queued finish but accepts no new ones.
        cameraExecutor.shutdown()
    }

    /**
     * URL-encodes with UTF-8; for example, "a b" becomes "a+b".
     */
    fun encode(s: String): String = URLEncoder.encode(s, "UTF-8")

    fun encodeImage(file: File, name: String): MultipartBody.Part =
        MultipartBody.Part.createFormData(name, file.name, RequestBody.create(MediaType.parse("image/*"), file))

    /** Posts the picture; on success shows the returned picture (`data.pasteImg`). */
    suspend fun requestTranslation(token: String, query: HashMap<String, String>, image: MultipartBody.Part) {
        val result = RetrofitFactory(3).getPostService().pictureTranslate(token, query, image)
        // Any error_code other than the string "0", including a missing one, logs error_msg and
        // returns with nothing changed.
        if (result.get("error_code")?.asString != "0") {
            Log.e("TranslateActivity", "Translation refused: " + result.get("error_msg"))
            return
        }
        // Replaces the captured picture's Base64 with the translated one. The token is stored only
        // after a success, so hasAccessToken turns true only then.
        pasteImg = result.getAsJsonObject("data").get("pasteImg").asString
        accessToken = token
        // ShowTranslationResult works on views, so it is moved to the main thread, since the
        // caller may be on the IO dispatcher.
        withContext(Dispatchers.Main) { ShowTranslationResult(this@TranslateActivity)() }
    }

    /**
     * True only between a successful requestTranslation and the next reset to state 0.
     */
    fun hasAccessToken(): Boolean = !accessToken.isNullOrEmpty()

    /** Shows the scan line while the token and translation requests run. */
    fun requestAccessToken() {
        // Without a taken picture there is nothing to send, so the scan line is not shown either.
        val file = imageFile ?: return
        findViewById<ScannerView>(R.id.scanner_view).visibility = View.VISIBLE
        lifecycleScope.launch(Dispatchers.IO) {
            AccessTokenTask(this@TranslateActivity, file).run()
            // This check runs only after AccessTokenTask.run() returns. Any state other than 1,
            // for example 2 after a refused translation, hides the scan line and reports failure.
            withContext(Dispatchers.Main) {
                if (viewState != 1) {
                    findViewById<ScannerView>(R.id.scanner_view).visibility = View.GONE
                    ToastUtil.show("翻译失败")
                }
            }
        }
    }

    fun showInvalidInput() {
        ToastUtil.show("请先拍照或选择图片")
    }

    fun onLanguageSelectionDone() {
        languagePicker?.dismiss()
    }

    fun setViewState(state: Int) {
        viewState = state
        // State 0 drops every per-picture value, including the token, so a new capture cannot
        // reuse the previous translation.
        if (state == 0) {
            pasteImg = null
            resultBitmap = null
            imageFile = null
            accessToken = null
            findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(null)
            findViewById<TextView>(R.id.tv_agin_shoot).visibility = View.GONE
            findViewById<TextView>(R.id.tv_save).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            findViewById<ScannerView>(R.id.scanner_view).visibility = View.GONE
        }
        // The preview shows only in state 0 and the picture in states 1 and 2. The take bar is
        // hidden only in state 1.
        findViewById<PreviewView>(R.id.camera_view).visibility = if (state == 0) View.VISIBLE else View.GONE
        findViewById<ImageView>(R.id.iv_translation_content).visibility = if (state == 0) View.GONE else View.VISIBLE
        findViewById<View>(R.id.ly_translate_take).visibility = if (state == 1) View.GONE else View.VISIBLE
    }

    /**
     * Runs once the provider future completes, on the main executor. unbindAll first drops any
     * earlier binding before the preview and capture are bound to this activity's lifecycle on the
     * back camera.
     */
    private fun startCamera() {
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            val provider = future.get()
            val preview = Preview.Builder().build()
            imageCapture = ImageCapture.Builder().build()
            provider.unbindAll()
            provider.bindToLifecycle(this, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageCapture)
            preview.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).getSurfaceProvider())
        }, ContextCompat.getMainExecutor(this))
    }

    private fun takePhoto() {
        val take = imageCapture ?: return
        // The file is named with the current time in milliseconds plus ".png". A capture error is
        // only logged, and the screen stays as it is.
        val file = PictureFiles.createFile(this, System.currentTimeMillis().toString() + ".png")
        take.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).build(),
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    Log.e("TranslateActivity", "Photo capture failed: " + exception.message)
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    runOnUiThread { showPicture(file) }
                }
            })
    }

    private fun showPicture(file: File) {
        // Resetting to 0 first clears the previous picture and token before the new ones are set.
        // State 2 then shows the new picture.
        setViewState(0)
        imageFile = file
        // Reads the whole file into memory to keep a Base64 copy in pasteImg.
        pasteImg = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        resultBitmap = BitmapFactory.decodeFile(file.absolutePath)
        findViewById<ImageView>(R.id.iv_translation_content).setImageBitmap(resultBitmap)
        setViewState(2)
    }

    /**
     * Writes the translated picture as a PNG into Pictures/<app name> with its MediaStore row (from
     * Android 10 the row gives the file, before it the row names the file).
     */
    private fun saveResult() {
        val bitmap = resultBitmap ?: return
        val values = ContentValues()
        values.put(MediaStore.Images.Media.DISPLAY_NAME, System.currentTimeMillis().toString() + ".png")
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        val out = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + getString(R.string.app_name))
            // A null row or a null stream from the resolver throws here, before anything is
            // written.
            contentResolver.openOutputStream(contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!)!!
        } else {
            // Before Android 10 the folder is created under StorageUtil's picture directory, and
            // the file takes the row's display name.
            val file = File(File(StorageUtil.getPictureDir(), getString(R.string.app_name)).apply { mkdirs() },
                values.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
            values.put(MediaStore.Images.Media.DATA, file.absolutePath)
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
            FileOutputStream(file)
        }
        // PNG is lossless, so the quality of 100 has no effect. use closes the stream even if
        // compress throws.
        out.use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        ToastUtil.show("保存成功")
    }
}
