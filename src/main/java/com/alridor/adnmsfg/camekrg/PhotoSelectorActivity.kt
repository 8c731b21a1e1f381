/*
 * Lets the user pick images from the device's media store and returns copies of them to the
 * calling screen. initView reads the intent extras to set the mode and the selection limit, then
 * asks for storage permission. Once it is granted, loadPhotos fills photoList and binds it to the
 * grid. Taps on a check icon update the adapter and selectedCount. The next-step button starts
 * runCopyInBackground, which copies each chosen file with a progress dialog. returnResult then
 * packs the new paths into a Photo and finishes with result code 701.
 */
package com.alridor.adnmsfg.camekrg

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.settings.TimeUtils
import app.common.settings.TitleBarHelper
import app.common.settings.ToastUtils
import app.common.settings.ViewHelper
import app.config.settings.ScreenHelper
import common.camera.util.file.PictureFiles
import com.bdjahjef.dkajkdef.PhotoItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dadoiaoe.kdjakf.Photo
import com.caltarex.filesave.ScanProgressDialog
import com.dkjakf.kjejsf.PhotoAdapter2
import com.hzlc.qr.sssewm.R
import com.alridor.adnmsfg.bajsdhjae.BaseActivity2
import java.io.File

/**
 * Uses the album layout from getLayoutId; setupViews does nothing here, so all setup happens in
 * initView.
 */
class PhotoSelectorActivity : BaseActivity2() {
    /**
     * Kept in step with every selection change; the copy loop returns as soon as this many paths
     * are copied, and the progress dialog uses it as the total.
     */
    var selectedCount: Int = 0
    override fun setupViews() {
    }

    override fun getLayoutId() = R.layout.activity_photo_album
    var isAgain: Int = 0
    var contentType: Int = 0
    var cardType: String? = null
    var selectorNumber: Int = 0
    var isLoading = false
    private var loadingDialog: ScanProgressDialog? = null

    override fun initView(savedInstanceState: Bundle?) {
        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.text = "选择图片"

        val ivBack = findViewById<ImageView>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }

        // 获取传入的参数
        if (intent != null) {
            // Keys must match the caller's spelling exactly, including "isSelectorqNumber" and
            // "isagin"; a missing int extra reads as 0.
            contentType = intent.getIntExtra("contentType", 0)
            selectorNumber = intent.getIntExtra("isSelectorqNumber", 0)
            isAgain = intent.getIntExtra("isagin", 0)
            //判断传递过来的是不是证件类型，设置相应的最多支持选择张数
            val cardTypeStr = intent.getStringExtra("cardType")
            if (cardTypeStr != null) {
                cardType = cardTypeStr
                // Each listed card label sets maxCount to 2 or 20; any other label keeps the field
                // default of 20.
                when (cardType) {
                    "护照" -> maxCount = 20
                    "身份证" -> maxCount = 2
                    "卡证(双拼)" -> maxCount = 2
                    "行驶证" -> maxCount = 20
                    "驾驶证" -> maxCount = 20
                    "户口本" -> maxCount = 20
                    "户口本(双拼)" -> maxCount = 2
                    "卡证" -> maxCount = 20
                    "银行卡" -> maxCount = 20
                    else -> {

                    }
                }
            }

            // Runs after the card lookup so it overrides it: isAgain 1 with selectorNumber 3 caps
            // the picks at 3, even for a card type that allows 20.
            if (isAgain != 0) {
                maxCount = selectorNumber
            }
        }

        val linearLayout = findViewById<View>(R.id.ly_top_title)
        TitleBarHelper.initTitle(this@PhotoSelectorActivity, linearLayout)


        // Photos load only in the grant callback for request code 2, so the grid stays empty until
        // storage access is allowed.
        ScreenHelper.requestPermissions(this@PhotoSelectorActivity, ScreenHelper.storagePermissions(), 2) {
            loadPhotos(this)
        }


        adapter.setOnItemChildClickListener { adapter: BaseQuickAdapter<*, *>, view: View?, position: Int ->
            if (view!!.id == R.id.iv_checked) {
                // Content types 3 to 8 allow one pick: selectSingle handles the choice in the
                // adapter, and the count is pinned to 1.
                if (contentType == 3 || contentType == 4 || contentType == 5 || contentType == 6 || contentType == 7 || contentType == 8) {
                    // 单选模式
                    this.adapter.selectSingle(position)
                    selectedCount = 1
                } else {
                    // 多选模式
                    if (selectedCount == maxCount && !photoList!!.get(position).isChoose && contentType != 4) {
                        ToastUtils.show("最多支持选择" + maxCount + "张")
                    } else {
                        this.adapter.toggleSelection(position)
                        // The item's isChoose after the toggle decides the direction: now chosen
                        // adds one, now cleared takes one away.
                        if (photoList!!.get(position).isChoose) {
                            selectedCount++
                        } else {
                            selectedCount--
                        }
                    }
                }

                val tvSelectorNumber =
                    findViewById<TextView>(R.id.tv_selector_number)
                tvSelectorNumber.text = "已选择图片" + selectedCount + "张"
            }
        }

        //下一步按钮点击事件
        val tvNextStep = findViewById<TextView>(R.id.tv_next_step)
        ViewHelper.bindClick(tvNextStep, object : ViewHelper.OnClickCallback {
            override fun onClick() {
                // Needs at least one pick, and skips the copy while isLoading is set.
                if (selectedCount > 0) {
                    if (!isLoading) {
                        runCopyInBackground();
                    }
                } else {
                    ToastUtils.show("请选择图片")
                }
            }
        })


        val container = findViewById<FrameLayout>(R.id.fl_container)
        ScreenHelper.attachContainer(this@PhotoSelectorActivity, container)

    }


    /**
     * 收集所有选中的照片，返回路径
     */
    private fun returnResult() {
        // Values 11 and above 13 give an empty label; the label is both the category and the
        // prefix of the title.
        val categoryName = when (contentType) {
            0 -> "文件扫描"
            1 -> "证件扫描"
            2 -> "文字识别"
            3 -> "红酒识别"
            4 -> "添加水印"
            5 -> "格式转换"
            6 -> "拍照翻译"
            7 -> "车辆合格证识别"
            8 -> "地标识别"
            9 -> "车型识别"
            10 -> "印章识别"
            12 -> "试卷分析"
            13 -> "营业执照核验"
            else -> ""
        }
        // The same instant is used for the formatted title and the final Photo argument, so the
        // two always agree.
        val now = System.currentTimeMillis()
        //使用Photo对象封装来传送数据
        val photo = Photo(
            selectedPaths,
            categoryName,
            categoryName + TimeUtils.formatTime(now),
            cardType ?: "",
            0,
            now
        )
        val data = Intent()
        data.putExtra("photos", photo)
        // Callers read the Photo from the "photos" extra under result code 701.
        setResult(701, data)
        finish()
    }

    private var selectedPaths = mutableListOf<String>()
    private var maxCount = 20
    /**
     * 复制所有选中的照片
     */
    @SuppressLint("SuspiciousIndentation")
    private fun copySelectedPhotos(){
        // Starts a new list so a second run does not carry paths over from an earlier one.
        selectedPaths = mutableListOf()
        if (loadingDialog == null) {
            loadingDialog =  ScanProgressDialog(this)
        }
        loadingDialog?.show(supportFragmentManager)
        updateProgress(0)
        var currentIndex = 0
        for (i in 0 until photoList.size) {
            val photo = photoList[i]
            if (photo.isChoose) {
                val originalPath = photo.path
                if (originalPath.isNullOrEmpty()) continue
                val originalFile = File(originalPath)
                if (!originalFile.exists()) continue

                // Joins the current millis with the list index, so for index 5 the name is
                // "<millis>_5.jpg"; two copies made in the same millisecond still get different
                // names.
                val fileName = "${System.currentTimeMillis()}_$i.jpg"
                val photoFile = PictureFiles.createFile(this, fileName)
                ScreenHelper.copyFile(originalPath, photoFile.
                absolutePath)
                selectedPaths.add(photoFile.absolutePath)
                currentIndex++
                updateProgress(currentIndex)
                // Reaching selectedCount closes the dialog and returns at once, though the loop
                // still walks the rest of the list.
                if (selectedPaths.size == selectedCount){
                    loadingDialog?.dismiss()
                    returnResult()
                }
            }
        }
        // Some picks were skipped, so the count was never reached: what was copied is returned.
        if (selectedPaths.size < selectedCount) {
            loadingDialog?.dismiss()
            returnResult()
        }
    }

    /**
     * Posted to the UI thread so it can be called from the copy loop; it updates only while the
     * dialog is showing, with selectedCount as the total.
     */
    private fun updateProgress(cur: Int) {
        runOnUiThread {
            if (loadingDialog != null && loadingDialog!!.dialog != null && loadingDialog!!.dialog!!.isShowing) {
                loadingDialog?.updateProgress(cur, selectedCount)
            }
        }
    }

    fun runCopyInBackground() {
        ScreenHelper.runInBackground(this) {
            copySelectedPhotos()
        }
    }

    var photoList = mutableListOf<PhotoItem>()
    val adapter by lazy { PhotoAdapter2(this) }
    /**
     * Queries every column of external images and keeps, in cursor order, the paths whose
     * extension is jpg, png, jpeg or bmp and whose file still exists. It then binds the result to
     * the grid.
     */
    private fun loadPhotos(context: Context) {
        this.photoList.clear()
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        val cursor = contentResolver.query(
            uri,
            null, null, null, null
        )
        if (cursor == null || cursor.count <= 0) {
            try {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    cursor?.close()
                    return
                }
            } catch (e: Exception) {
            }
        }
        while (cursor!!.moveToNext()) {
            val path: String = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            // Takes everything after the last dot of the path, lowercased. For example,
            // "/sdcard/a.JPG" gives "jpg".
            val extension = path.substring(path.lastIndexOf(".") + 1, path.length).lowercase()
            if (extension != "jpg" && extension != "png" && extension != "jpeg" && extension != "bmp") {
                continue
            }
            // Media store rows can point to files already deleted, so these are dropped and never
            // shown.
            val file = File(path)
            if (!file.exists()) {
                continue
            }
            val photoItem = PhotoItem()
            photoItem.path = path
            this.photoList.add(photoItem)
        }
        cursor.close()
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                cursor?.close()
        } catch (e: Exception) {

        }
        // The click handler indexes photoList by adapter position, which relies on the adapter
        // showing this list in this order.
        val rvPhotoAlbum = findViewById<RecyclerView>(R.id.rv_photo_album)
        rvPhotoAlbum.adapter = adapter
        adapter.setNewData(this.photoList)
    }

}
