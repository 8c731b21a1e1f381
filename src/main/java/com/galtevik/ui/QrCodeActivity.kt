/*
 * Builds QR code images from one of four kinds of typed input on a single screen, shows them in a
 * save dialog and can write them to the device gallery. A radio group sets mode, which decides
 * which input panel is visible and which fields onGenerateClicked checks and encodes. Text and URL
 * input are encoded as typed. Contact input is first turned into three labelled lines and Wi-Fi
 * input into a WIFI: string. All four go through encodeQrCode to a 500 px square bitmap, which
 * showQrBitmap hands to a reused SavingDialog whose callback can save it through saveToGallery
 * after a PermissionGate request.
 */
package com.galtevik.ui

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.hzlc.qr.sssewm.R
import com.galtevik.app.base.BaseActivity2
import app.dialog.settings.SavingDialog
import core.common.util.ToastUtil
import app.options.utils.PermissionGate
import app.config.utils.StatusBarHelper
import app.config.utils.StorageUtils
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.OutputStream

class QrCodeActivity : BaseActivity2() {

    /**
     * Selected input kind: 1 text, 2 URL, 3 contact, 4 Wi-Fi. It starts at 1 and only
     * onTypeChanged changes it, so until the radio group reports a change, Generate checks and
     * encodes the text field.
     */
    private var mode=1
    private var type=1

    /**
     * Sets the status bar up over rl_top, then wires the three controls that drive everything
     * else: back finishes the activity, a type change switches panel and mode, and Generate
     * validates and encodes.
     */
    override fun initView(savedInstanceState: Bundle?) {
        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setTransparentStatusBar(this,rl_top)
        StatusBarHelper.setLightStatusBar(this,true)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener{
            onBackClicked(it)
        }
        findViewById<RadioGroup>(R.id.rg_type).setOnCheckedChangeListener { group, checkedId ->
            onTypeChanged(group,checkedId)
        }
        findViewById<TextView>(R.id.btn_generate).setOnClickListener{
            onGenerateClicked(it)
        }
    }

    private fun onBackClicked(v: View) {
        this.finish()
    }

    /**
     * Works in two passes over mode. The first pass returns after a toast on the first missing
     * required field, and the second reads the same fields again and encodes them. A null bitmap
     * from the encoders, which follows any encoding exception, simply shows nothing.
     */
    private fun onGenerateClicked(v: View) {

        // Text and URL need a non-empty field; isEmpty is used, so a single space passes the
        // check.
        if(mode==1 ){
            if(findViewById<EditText>(R.id.et_wenben).text.toString().isEmpty()){
                ToastUtil.show("请输入文本")
                return
            }
        }else if(mode==2){
            if(findViewById<EditText>(R.id.et_wangzhi).text.toString().isEmpty()){
                ToastUtil.show("请输入网址")
                return
            }
        }else if(mode==3){
            // Contact needs a name and the first phone; the second phone may be empty and is then
            // encoded as an empty third line.
            if(findViewById<EditText>(R.id.et_name).text.toString().isEmpty()){
                ToastUtil.show("姓名")
                return
            }else if(findViewById<EditText>(R.id.et_contact_one).text.toString().isEmpty()){
                ToastUtil.show("联系电话1")
                return
            }
        }else if(mode==4){
            // Wi-Fi needs both a name and a password, whichever encryption button is checked.
            if(findViewById<EditText>(R.id.et_title).text.toString().isEmpty()){
                ToastUtil.show("名称")
                return
            }else if(findViewById<EditText>(R.id.et_password).text.toString().isEmpty()){
                ToastUtil.show("密码")
                return
            }
        }

        if(mode==1){
            val encodeQrCode = encodeQrCode(findViewById<EditText>(R.id.et_wenben).text.toString(),500)
            encodeQrCode?.let{
                showQrBitmap(encodeQrCode,this)
            }

        }else if(mode==2){
            val encodeQrCode = encodeQrCode(findViewById<EditText>(R.id.et_wangzhi).text.toString(),500)
            encodeQrCode?.let{
                showQrBitmap(encodeQrCode,this)
            }
        }else if(mode==3){
            val contactBitmap = createContactBitmap(
                findViewById<EditText>(R.id.et_name).text.toString(),
                findViewById<EditText>(R.id.et_contact_one).text.toString(),
                findViewById<EditText>(R.id.et_contact_two).text.toString(),500)
            contactBitmap?.let{
                showQrBitmap(contactBitmap,this)
            }
        }else if(mode==4){
            // Maps the checked encryption button to a type: rb_wap gives NONE, rb_wap_info gives
            // WPA, rb_wep gives WEP, and no check or any other id falls back to NONE. WPA3 is
            // never chosen here.
            val encryptionType = when (findViewById<RadioGroup>(R.id.rg_encryption).checkedRadioButtonId) {
                R.id.rb_wap -> EncryptionType.NONE
                R.id.rb_wap_info -> EncryptionType.WPA
                R.id.rb_wep -> EncryptionType.WEP
                 else -> EncryptionType.NONE
            }
            // The Wi-Fi code is requested at 500 px square, like the other modes.
            val wifiBitmap = createWifiBitmap(
                findViewById<EditText>(R.id.et_title).text.toString(),
                findViewById<EditText>(R.id.et_password).text.toString(),
                encryptionType, 500
            )
            wifiBitmap?.let{
                showQrBitmap(wifiBitmap,this)
            }
        }
    }

    /**
     * Each branch follows the same pattern: set mode, show its own panel and hide the other three,
     * clear every field of the other panels, then focus the panel's first field with the cursor at
     * its end. Because fields are cleared when their panel is left, coming back to a panel finds
     * it empty.
     */
    private fun onTypeChanged(group: RadioGroup,checkedId: Int) {
        when (checkedId) {
            R.id.rb_wenben -> {
                this.mode=1
                findViewById<LinearLayout>(R.id.ll_wenben).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_wangzhi).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_lianxiren).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_wifi).visibility=View.GONE
                findViewById<EditText>(R.id.et_wenben).requestFocus()
                findViewById<EditText>(R.id.et_wenben).setSelection(findViewById<EditText>(R.id.et_wenben).text.toString().length)
                findViewById<EditText>(R.id.et_wangzhi).setText("")
                findViewById<EditText>(R.id.et_name).setText("")
                findViewById<EditText>(R.id.et_contact_one).setText("")
                findViewById<EditText>(R.id.et_contact_two).setText("")
                findViewById<EditText>(R.id.et_title).setText("")
                findViewById<EditText>(R.id.et_password).setText("")
                // Resetting the selection to rb_wap means a later switch to Wi-Fi starts with
                // NONE; the Wi-Fi branch itself leaves the current choice as it is.
                findViewById<RadioButton>(R.id.rb_wap).isChecked=true
            }
            R.id.rb_wangzhi -> {
                this.mode=2
                findViewById<LinearLayout>(R.id.ll_wenben).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_wangzhi).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_lianxiren).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_wifi).visibility=View.GONE
                findViewById<EditText>(R.id.et_wenben).setText("")
                findViewById<EditText>(R.id.et_wangzhi).requestFocus()
                findViewById<EditText>(R.id.et_wangzhi).setSelection(findViewById<EditText>(R.id.et_wangzhi).text.toString().length)
                findViewById<EditText>(R.id.et_name).setText("")
                findViewById<EditText>(R.id.et_contact_one).setText("")
                findViewById<EditText>(R.id.et_contact_two).setText("")
                findViewById<EditText>(R.id.et_title).setText("")
                findViewById<EditText>(R.id.et_password).setText("")
                findViewById<RadioButton>(R.id.rb_wap).isChecked=true
            }
            R.id.rb_lianxiren -> {
                this.mode=3
                findViewById<LinearLayout>(R.id.ll_wenben).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_wangzhi).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_lianxiren).visibility=View.VISIBLE
                findViewById<LinearLayout>(R.id.ll_wifi).visibility=View.GONE
                findViewById<EditText>(R.id.et_wenben).setText("")
                findViewById<EditText>(R.id.et_wangzhi).setText("")
                findViewById<EditText>(R.id.et_name).requestFocus()
                findViewById<EditText>(R.id.et_name).setSelection(findViewById<EditText>(R.id.et_name).text.toString().length)
                findViewById<EditText>(R.id.et_title).setText("")
                findViewById<EditText>(R.id.et_password).setText("")
                findViewById<RadioButton>(R.id.rb_wap).isChecked=true
            }
            R.id.rb_wifi -> {
                this.mode=4
                findViewById<LinearLayout>(R.id.ll_wenben).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_wangzhi).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_lianxiren).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_wifi).visibility=View.VISIBLE
                findViewById<EditText>(R.id.et_wenben).setText("")
                findViewById<EditText>(R.id.et_wangzhi).setText("")
                findViewById<EditText>(R.id.et_name).setText("")
                findViewById<EditText>(R.id.et_contact_one).setText("")
                findViewById<EditText>(R.id.et_contact_two).setText("")
                findViewById<EditText>(R.id.et_title).requestFocus()
                findViewById<EditText>(R.id.et_title).setSelection(findViewById<EditText>(R.id.et_title).text.toString().length)
            }
        }
    }

    override fun initData() {

    }


    fun getType(): Int {
        return type
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_lawyer_info_edit
    }

    /**
     * Created on the first generated code and then kept for the activity's lifetime; it is null
     * until then.
     */
    var loadingDialog: SavingDialog? = null

    /**
     * One SavingDialog is kept per activity and reused. Each call replaces its callback, so onShow
     * and onRecycle act on the most recent bitmap.
     */
    private fun showQrBitmap(qrBitmap: Bitmap,activity: Context) {
        if (loadingDialog == null) {
            loadingDialog = SavingDialog(this)
        }
        loadingDialog?.setCallback(object : SavingDialog.Callback {
            override fun onShow() {
                // Storage permission is requested each time the dialog's onShow fires. The save
                // runs inside the block handed to PermissionGate, using the bitmap captured from
                // this call.
                PermissionGate.request(this@QrCodeActivity, PermissionGate.storagePermissions(), 2, 0) {
                    saveToGallery(qrBitmap)
                }
            }
            override fun onRecycle() {
                qrBitmap.recycle() // 这里释放旧图
            }
        })
        // Showing is skipped once the activity is finishing or destroyed, but the callback has
        // still been replaced, so the dialog holds the new bitmap.
        if (!isFinishing && !isDestroyed) {
            loadingDialog?.show()
        }
    }

    /**
     * 生成WiFi二维码
     * @param ssid WiFi名称
     * @param password 密码（空则无密码）
     * @param encryptionType 加密类型：WEP/WPA/WPA3/NONE
     * @param size 二维码大小
     */
    private fun createWifiBitmap(
        ssid: String,
        password: String,
        encryptionType: EncryptionType,
        size: Int
    ): Bitmap? {
        // For example, ssid "Home", WPA and password "abc123" give WIFI:S:Home;T:WPA;P:abc123;;
        // The field separators \ ; , : and " inside a name or password are escaped with a backslash.
        val escape = { value: String -> value.replace(Regex("([\\\\;,:\"])"), "\\\\$1") }
        // The layout is WIFI: followed by S, T and an optional P field, each ended by ;, plus one
        // extra ; closing the string. For example, ssid "Cafe" with NONE and an empty password
        // gives WIFI:S:Cafe;T:nopass;;
        val wifiString = buildString {
            append("WIFI:")
            append("S:").append(escape(ssid)).append(";")
            append("T:").append(
                when (encryptionType) {
                    EncryptionType.WEP -> "WEP"
                    EncryptionType.WPA -> "WPA"
                    EncryptionType.WPA3 -> "WPA3"
                    EncryptionType.NONE -> "nopass"
                }
            ).append(";")
            // The P field depends only on the password being non-empty, not on the type, so NONE
            // with a password still writes it.
            if (password.isNotEmpty()) {
                append("P:").append(escape(password)).append(";")
            }
            append(";") // 结束符
        }

        return encodeQrCode(wifiString, size)
    }
    /**
     * 创建联系人二维码
     */
    private fun createContactBitmap(
        name: String,
        phone1: String,
        phone2: String,
        size: Int
    ): Bitmap? {

        // The payload is plain labelled text, one line per field, each ending with a newline. For
        // example, name A with phones 1 and empty gives three lines, the last being 联系电话2: with
        // nothing after it.
        val contactText = buildString {
            append("姓名:$name\n")
            append("联系电话1:$phone1\n")
            append("联系电话2:$phone2\n")
        }

        return encodeQrCode(contactText, size)
    }
    /**
     * Turns content into a size by size bitmap, with one colour per module state, or returns null
     * on failure.
     */
    fun encodeQrCode(
        content: String,
        size: Int,
        backgroundColor: Int = Color.WHITE,
        foregroundColor: Int = Color.BLACK
    ): Bitmap? {
        return try {
            // UTF-8 lets the Chinese contact labels and other non-ASCII text be encoded. Level H
            // is the highest error-correction level, which lowers capacity, and a margin of 1
            // keeps a one-module quiet zone.
            val hints = hashMapOf<EncodeHintType, Any>(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H,
                EncodeHintType.MARGIN to 1
            )

            // The writer scales the code to the requested width and height. An empty content
            // string, or one too long for level H, throws and lands in the catch below.
            val bitMatrix = MultiFormatWriter().encode(
                content,
                BarcodeFormat.QR_CODE,
                size,
                size,
                hints
            )

            // Row-major buffer: pixel (x, y) sits at y * size + x. With size 500, the pixel at x
            // 3, y 2 is index 1003, and the array holds 250000 ints.
            val pixels = IntArray(size * size)
            for (y in 0 until size) {
                for (x in 0 until size) {
                    pixels[y * size + x] =
                        if (bitMatrix[x, y]) foregroundColor else backgroundColor
                }
            }

            // ARGB_8888 stores 4 bytes per pixel, so a 500 px code needs about 1,000,000 bytes.
            // setPixels copies the buffer with stride size, taking one row from each size entries.
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).apply {
                setPixels(pixels, 0, size, 0, 0, size, size)
            }
        } catch (e: Exception) {
            // Any exception is logged and turned into null, so callers can use ?.let and skip
            // showing.
            Log.e("QRCode", "生成二维码失败", e)
            null
        }
    }
    /**
     * 加密类型
     */
    enum class EncryptionType {
        /**
         * WPA3 exists only for createWifiBitmap's mapping; onGenerateClicked never picks it.
         */
        NONE, WEP, WPA, WPA3
    }

    /** 保存图片到相册（Android 10+ 兼容） */
    private fun saveToGallery(bitmap: Bitmap) {
        // Writes the PNG first to a folder named after the app under
        // StorageUtils.getExternalDir(), then registers it with MediaStore. On Android 10 and up,
        // the bytes are also copied into a new Pictures entry that stays pending until the copy
        // ends. Below that, the record points straight at the written file.
        try {
            // 获取文件名
            val folderName =  "/" + getString(R.string.app_name)
            // The millisecond count keeps names distinct for saves made at least a millisecond
            // apart.
            val fileName: String = System.currentTimeMillis().toString() + ".png"
            // mkdirs also creates missing parent folders. Its result is not checked, so a failure
            // surfaces when FileOutputStream opens the file.
            if (!File(StorageUtils.getExternalDir().path + folderName).exists()) {
                File(StorageUtils.getExternalDir().path + folderName).mkdirs()
            }
            val outputFile: File = File(
                StorageUtils.getExternalDir().path + folderName,
                fileName
            )
            //获取文件输出流
            FileOutputStream(outputFile).use { out: OutputStream ->
                //将Bitmap压缩至输出流
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
                // The stream is closed, also on a failed write, before the file's length and
                // modification time are read for the media record, so SIZE covers the whole write.
                out.flush()
            }
            //获取ContentResolver
            val resolver: ContentResolver = contentResolver
            //创建图片的ContentValues
            val imageContentValues = ContentValues()
            // The file just written always ends in png, so the MIME type is image/png.
            imageContentValues.put(
                MediaStore.Images.Media.MIME_TYPE,
                "image/" + outputFile.extension
            )
            //为这个field填写文件名
            imageContentValues.put(MediaStore.Images.Media.TITLE, outputFile.name)
            // 为这个field填写文件名，显式指定文件名
            imageContentValues.put(MediaStore.Images.Media.DISPLAY_NAME, outputFile.name)
            //为这个field填写文件添加时间
            imageContentValues.put(
                MediaStore.Images.Media.DATE_ADDED,
                System.currentTimeMillis() / 1000
            )
            //为这个field填写文件修改时间
            imageContentValues.put(
                MediaStore.Images.Media.DATE_MODIFIED,
                outputFile.lastModified() / 1000
            )
            //为这个field填写文件大小
            imageContentValues.put(MediaStore.Images.Media.SIZE, outputFile.length())
            // On Android 10 and up, the entry goes into Pictures by RELATIVE_PATH and is copied
            // while pending. Older versions instead use DATA, the absolute path of the file
            // already written.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                //Android Q添加了IS_PENDING状态，为0时其他应用可见，为1时只有创建的应用可见
                imageContentValues.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                imageContentValues.put(MediaStore.Images.Media.IS_PENDING, 1)
            } else {
                imageContentValues.put(MediaStore.Images.Media.DATA, outputFile.absolutePath)
            }
            //发送信号查媒体数据库
            val uri: Uri? = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageContentValues)
            // If insert returns null, nothing is copied or updated, and only the file in the app
            // folder remains.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && uri != null) {
                //使用uri输出文件流
                resolver.openOutputStream(uri)?.use { out1 ->
                    FileInputStream(outputFile).use { inputStream ->
                        inputStream.copyTo(out1, DEFAULT_BUFFER_SIZE)
                    }
                }
                // Clearing first makes the update change only IS_PENDING, leaving the other
                // columns as inserted.
                imageContentValues.clear()
                //标记文件IS_PENDING为0
                imageContentValues.put(MediaStore.Images.Media.IS_PENDING, 0)

                //使用URI更新ContentValues
                resolver.update(uri, imageContentValues, null, null)
            }
            // The bitmap is recycled only after a save that got this far; on failure it is left
            // alone.
            bitmap.recycle()
        } catch (ex: Exception) {
            Log.e("MediaScanner", "Gallery update error", ex)
            // The exception is rethrown after logging, so it reaches whatever ran the save block.
            throw ex
        }
    }

}
