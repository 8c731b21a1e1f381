/*
 * Shows the images of one opened document entry, loads the stored node tree it belongs to, and
 * writes edits back. initView reads the Photo and id from the intent, takes the entry's level into
 * mode and fills photoAdapter. loadData queries the root node by id, and onFileLoaded finds the
 * opened entry inside the root's nested JSON children, recording currentIndex and childTwoIndex
 * along with the entry's type and title. persistImages and rename change that entry, re-serialize
 * each level upward into fileNode and save the whole root through the view model, whose message
 * tag tells which save finished. Toolbar buttons hand action objects to DetailScreenHelper,
 * activity results append or replace images, and saveImages exports them as one PDF or as PNG
 * files.
 */
package com.alridor.adnmsfg.hodkelg

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bdjahjef.dkajkdef.PhotoItem
import com.dadoiaoe.kdjakf.Photo
import com.caltarex.filesave.ExportOptionsDialog
import com.caltarex.filesave.ScanProgressDialog
import com.dkjakf.kjejsf.ChildPhotoAdapter
import com.dkjakf.kjejsf.PhotoAdapter
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.hzlc.qr.sssewm.R
import com.alridor.adnmsfg.bajsdhjae.BaseActivity
import com.solmevio.viewmodel.CardScanViewModel
import app.storage.entity.FileNode
import app.helper.common.DetailScreenHelper
import app.media.common.pdf.PdfUtil
import app.util.common.ClickUtil
import common.base.utils.SpUtils
import app.util.common.StorageUtil
import app.util.common.TitleBarHelper
import app.util.common.ToastUtil
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.lang.reflect.Type

class PhotoDetailActivity : BaseActivity<CardScanViewModel>() {

    /**
     * Set from the intent's "photos" extra; most methods dereference it with !!, so they throw if
     * it is null.
     */
    var photo: Photo? = null
    var fileInfo: ExportOptionsDialog? = null
    var fileTitle: String? = null
    /**
     * Read from the located entry's type in onFileLoaded; canAddPhoto allows adding only for 0, or
     * for 1 with one of the five listed titles.
     */
    var photoType = 0
    /**
     * Root node as returned by queryFile; every save sends this whole root, with child levels
     * nested inside it as JSON strings in fileDaoBeans.
     */
    var fileNode = FileNode()//根数据
    /**
     * Deserialized from fileNode.fileDaoBeans; persistImages and rename change one entry and then
     * write the list back to that field.
     */
    var childDatas: MutableList<FileNode> = ArrayList()//二级数据
    var childTwoDatas: MutableList<FileNode> = ArrayList()//三级数据
    /**
     * Set by the id search in onFileLoaded; stays 0 when no entry matches.
     */
    var currentIndex = 0//选中的二级
    var childTwoIndex = 0//选中的三级
    var photoItems: MutableList<PhotoItem> = ArrayList()
    /**
     * Taken from photo.getLevel() and used to pick the list that holds the opened entry; other
     * values match no branch in onFileLoaded, persistImages or rename.
     */
    var mode = 0//0 一级上层  1二级 2 三级
    var position = 0
    val childAdapter: ChildPhotoAdapter by lazy { ChildPhotoAdapter(this) }
    val photoAdapter: PhotoAdapter by lazy { PhotoAdapter(this) }
    var loadingDialog: ScanProgressDialog? = null
    /**
     * Id passed to queryFile; defaults to 0 when the intent has no "id" extra.
     */
    var photoId = 0//图片ID
    /**
     * Export kind set by requestStorageAccess: 1 writes a PDF, 2 writes PNG files, and any other
     * value makes saveImages do nothing.
     */
    var fileType = 0

    override fun createViewModel(): CardScanViewModel =
        getViewModel<CardScanViewModel>()

    override fun getLayoutId(): Int = R.layout.activity_photo_detail

    override fun initObservers() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst2", true)

        val rl_top = findViewById<RelativeLayout>(R.id.rl_top)
        TitleBarHelper.setup(this,rl_top)
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.icon_back)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // The right button starts with the batch label; onLeftClick sets the same label again.
        findViewById<TextView>(R.id.tv_right).text = "批量"

        findViewById<RecyclerView>(R.id.ry_photo).adapter = photoAdapter
        // The grid is filled from the intent's Photo, not from the loaded node; a null or empty
        // image list leaves the adapter's data unchanged.
        if (intent != null) {
            photo = intent.getParcelableExtra("photos")
            photoId = intent.getIntExtra("id", 0)
            if (photo != null) {
                mode = photo!!.getLevel()
                findViewById<TextView>(R.id.tv_title).text = photo!!.getTitle()
                if (photo!!.getImages() != null && photo!!.getImages()!!.size > 0) {
                    photoAdapter.setNewData(photo!!.getImages())
                }
            }
        }
        // Each toolbar button only passes a different action object to
        // DetailScreenHelper.setAdapterListener, so what a tap does is decided by that action.
        findViewById<TextView>(R.id.tv_right).setOnClickListener {
            DetailScreenHelper.setAdapterListener(this,
                BatchSelectAction(this))
        }

        findViewById<TextView>(R.id.tv_left).setOnClickListener {
            onLeftClick()
        }

        findViewById<TextView>(R.id.tv_delete).let{
            // Delete, edit, add and share go through ClickUtil's single-click listener, while
            // tv_right and tv_left use plain click listeners.
            ClickUtil.setOnSingleClickListener(it, object : ClickUtil.OnSingleClickListener {
                override fun onSingleClick() {
                    DetailScreenHelper.setAdapterListener(this@PhotoDetailActivity,
                        DeleteAction(this@PhotoDetailActivity))
                }
            })
        }

        findViewById<TextView>(R.id.tv_edit).let{
            ClickUtil.setOnSingleClickListener(it, object : ClickUtil.OnSingleClickListener {
                override fun onSingleClick() {
                    DetailScreenHelper.setAdapterListener(this@PhotoDetailActivity,
                        PhotoEditLaunchAction(this@PhotoDetailActivity))
                }
            })
        }

        findViewById<TextView>(R.id.tv_add).let{
            ClickUtil.setOnSingleClickListener(it, object : ClickUtil.OnSingleClickListener {
                override fun onSingleClick() {
                    DetailScreenHelper.setAdapterListener(this@PhotoDetailActivity,
                        PhotoAddClickAction(this@PhotoDetailActivity))
                }
            })
        }

        findViewById<TextView>(R.id.tv_share).let{
            ClickUtil.setOnSingleClickListener(it, object : ClickUtil.OnSingleClickListener {
                override fun onSingleClick() {
                    DetailScreenHelper.setAdapterListener(this@PhotoDetailActivity,
                        PhotoChooseAction(this@PhotoDetailActivity))
                }
            })
        }
        val container_complte = findViewById<FrameLayout>(R.id.fl_container_complte)
        DetailScreenHelper.setupContainer(this, container_complte)
    }

    /**
     * Puts the header and panels back into normal viewing: hides the left text and delete button,
     * shows back and the bottom bar, restores the title and batch label, hides ry_photo_choose and
     * shows rly_photo.
     */
    fun onLeftClick() {
        findViewById<TextView>(R.id.tv_left).text = ""
        findViewById<TextView>(R.id.tv_left).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
       findViewById<TextView>(R.id.tv_title).let{
           it.text = photo!!.getTitle()
       }
        findViewById<TextView>(R.id.tv_right).text = "批量"
        findViewById<LinearLayout>(R.id.ly_buttom).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_delete).visibility = View.GONE
        findViewById<RecyclerView>(R.id.ry_photo_choose).let{
            it.visibility = View.GONE
        }
        findViewById<RelativeLayout>(R.id.rly_photo).let{
            it.visibility = View.VISIBLE
        }
    }

    /**
     * Example: photoType 1 with one of the five listed titles and 19 images returns true, and at
     * 20 images it returns false; any type other than 0 or 1 returns false.
     */
    fun canAddPhoto(): Boolean {
        return when (photoType) {
            0 -> photo!!.getImages()!!.size < 20
            1 -> when (fileTitle) {
                "卡证",
                "护照",
                "户口本",
                "银行卡",
                "驾驶证" -> photo!!.getImages()!!.size < 20
                else -> false
            }

            else -> false
        }
    }

    /**
     * Creates the dialog once and reuses it on later calls; dismissal happens in the load and save
     * observers.
     */
    fun showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = ScanProgressDialog(this, 1)
        }
        loadingDialog!!.show(supportFragmentManager)
    }

    /**
     * The list is stored as JSON at the opened entry's level, then each parent list is
     * re-serialized; for mode 2 the third-level list goes into
     * childDatas[currentIndex].fileDaoBeans and childDatas into fileNode.fileDaoBeans before the
     * root is saved. If an index is past the end of its list, nothing is saved.
     */
    fun persistImages(images: List<String>) {
        if (mode == 0) {
            fileNode.imagesJson = Gson().toJson(images)
            callUpdateImages(fileNode)
        } else {
            if (mode == 1) {
                if (childDatas.size > currentIndex) {
                    childDatas[currentIndex].imagesJson = Gson().toJson(images)
                    fileNode.fileDaoBeans = Gson().toJson(childDatas)
                    callUpdateImages(fileNode)
                }
            } else if (mode == 2){
                if (childTwoDatas.size > childTwoIndex && childDatas.size > currentIndex) {
                    childTwoDatas[childTwoIndex].imagesJson = Gson().toJson(images)
                    childDatas[currentIndex].fileDaoBeans = Gson().toJson(childTwoDatas)
                    fileNode.fileDaoBeans = Gson().toJson(childDatas)
                    callUpdateImages(fileNode)
                }
            }
        }
    }

    /**
     * Uses the same level-by-level re-serialization as persistImages but changes the title, then
     * saves under the "complate_update_name" tag; the refresh flag, photo's title and the header
     * change only when that tag comes back.
     */
    fun rename(name: String) {
        if (mode == 0) {
            fileNode.title = name
            viewModel.updateName(fileNode,"complate_update_name")

            viewModel.message.observe(this) {
                if (it == "complate_update_name") {
                    SpUtils.put("isrefresh", true)
                    photo!!.setTitle(name)
                    findViewById<TextView>(R.id.tv_title).text = name
                }
            }
        } else if (mode == 1){
            if (childDatas.size > currentIndex) {
                childDatas[currentIndex].title = name
                fileNode.fileDaoBeans = Gson().toJson(childDatas)
                viewModel.updateName(fileNode,"complate_update_name")
                viewModel.message.observe(this) {
                    if (it == "complate_update_name") {
                        SpUtils.put("isrefresh", true)
                        photo!!.setTitle(name)
                        findViewById<TextView>(R.id.tv_title).text = name
                    }
                }
            }
        }  else if (mode == 2){
            if (childTwoDatas.size > childTwoIndex && childDatas.size > currentIndex) {
                childTwoDatas[childTwoIndex].title = name
                childDatas[currentIndex].fileDaoBeans = Gson().toJson(childTwoDatas)
                fileNode.fileDaoBeans = Gson().toJson(childDatas)
                viewModel.updateName(fileNode,"complate_update_name")
                viewModel.message.observe(this) {
                    if (it == "complate_update_name") {
                        SpUtils.put("isrefresh", true)
                        photo!!.setTitle(name)
                        findViewById<TextView>(R.id.tv_title).text = name
                    }
                }
            }
        }
    }

    /**
     * Saves the whole root through updateName with the "complate_update_images" tag; the observer
     * checks that tag, so a name-save message does not dismiss the dialog or refresh the adapter.
     */
    fun callUpdateImages(fileNode: FileNode) {
        viewModel.updateName(fileNode, "complate_update_images")
        viewModel.message.observe(this) {
            if (it == "complate_update_images") {
                SpUtils.put("isrefresh", true)
                loadingDialog?.dismiss()
                childAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * The dialog is shown before the query, and onFileLoaded dismisses it for both a found node
     * and a missing one.
     */
    override fun loadData() {
        showLoadingDialog()
        viewModel.queryFile(photoId)

        viewModel.photo.observe(this) {
            onFileLoaded(it)
        }
    }

    // Finds the opened photo inside the loaded node tree and reads its type and title
    private fun onFileLoaded(node: FileNode?) {
        // A null node means no stored entry has this id, so the screen shows a toast and closes.
        if (node != null) {
            fileNode = node
            // At level 0 the root itself is the opened entry.
            if (mode == 0) {
                photoType = node.type
                fileTitle = fileNode.title
            } else if (mode == 1) {
                // TypeToken keeps the generic List<FileNode> type for Gson, which a plain class
                // literal would erase.
                val listType: Type = object : TypeToken<List<FileNode>>() {}.type
                val gson = Gson()
                if (!fileNode.fileDaoBeans.isNullOrEmpty()) {
                    childDatas = gson.fromJson(fileNode.fileDaoBeans, listType)
                } else {
                    childDatas = ArrayList()
                }
                // Matches children by photo's id; e.g. if the second child has that id,
                // currentIndex becomes 1 and that child's type and title are used.
                if (childDatas.size > 0) {
                    for (i in 0 until childDatas.size) {
                        if (childDatas[i].id == photo!!.getId()) {
                            currentIndex = i
                            photoType = childDatas[i].type
                            fileTitle = childDatas[i].title
                            break
                        }
                    }
                }
            } else if (mode == 2) {
                val gson = Gson()
                val listType: Type = object : TypeToken<List<FileNode>>() {}.type
                if (!fileNode.fileDaoBeans.isNullOrEmpty()) {
                    childDatas = gson.fromJson(fileNode.fileDaoBeans, listType)
                } else {
                    childDatas = ArrayList()
                }
                if (childDatas.size > 0) {
                    // The label lets the first match end both loops, so childTwoDatas still holds
                    // the grandchildren under childDatas[currentIndex], which persistImages and
                    // rename write back into.
                    outer@ for (i in 0 until childDatas.size) {
                        if (!childDatas[i].fileDaoBeans.isNullOrEmpty()) {
                            childTwoDatas = gson.fromJson(childDatas[i].fileDaoBeans, listType)
                        }
                        if (childTwoDatas.size > 0) {
                            for (j in 0 until childTwoDatas.size) {
                                if (childTwoDatas[j].id == photo!!.getId()) {
                                    currentIndex = i
                                    childTwoIndex = j
                                    photoType = childTwoDatas[j].type
                                    fileTitle = childTwoDatas[j].title
                                    break@outer
                                }
                            }
                        }
                    }
                }
            }
            // Add-button visibility is decided only here, after photoType and fileTitle are known.
            if (canAddPhoto()) {
                findViewById<TextView>(R.id.tv_add).visibility = View.VISIBLE
            } else {
                findViewById<TextView>(R.id.tv_add).visibility = View.GONE
            }
            loadingDialog?.dismiss()
        } else {
            loadingDialog?.dismiss()
            ToastUtil.show("当前文件已被删除")
            finish()
        }
    }

    /**
     * Handles three request codes: 600 with 601 appends the returned images, 1008 with 1009
     * replaces the whole list, and 1001 runs saveImages through
     * DetailScreenHelper.runWithPermission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            if (requestCode == 600 && resultCode == 601) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")
                    // The returned images are added to photo's own list, and that list is then
                    // copied for persistImages.
                    this.photo!!.getImages()!!.addAll(photo?.getImages()!!)

                    photoAdapter.notifyDataSetChanged()

                    this.photo?.let { showLoadingDialog()
                        // A fresh copy of the current images is what gets serialized and saved.
                        val images: MutableList<String> = ArrayList()
                        for (i in it.getImages()!!.indices) {
                            images.add(it.getImages()!![i])
                        }

                        persistImages(images)

                        // Hides the add button when the total reaches exactly 20, the same limit
                        // canAddPhoto uses; e.g. 18 existing images plus 2 returned gives 20.
                        if (images.size == 20) {
                            findViewById<TextView>(R.id.tv_add).visibility = View.GONE
                        }
                    }


                }
            }
            if (requestCode == 1008 && resultCode == 1009) {
                if (data != null) {
                    val photo = data.getParcelableExtra<Photo>("photos")
                    // Starting from an empty list makes the returned images replace the old ones
                    // instead of being added to them.
                    this.photo!!.setImages(ArrayList<String>())
                    this.photo!!.getImages()!!.addAll(photo?.getImages()!!)

                    photoAdapter.setNewData(this.photo!!.getImages())

                    this.photo?.let {
                        showLoadingDialog()
                        val images: MutableList<String> = ArrayList()

                        for (i in it.getImages()!!.indices) {
                            images.add(it.getImages()!![i])
                        }

                        persistImages(images)
                    }
                }
            }
            if (requestCode == 1001) {
               DetailScreenHelper.runWithPermission {
                  saveImages()
               }
            }
        } catch (e: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }

    /**
     * fileType is stored first because saveImages reads it after permission is granted; the 2 is
     * passed to requestPermission unchanged.
     */
    @SuppressLint("CheckResult")
    fun requestStorageAccess(i: Int) {
        fileType = i
        DetailScreenHelper.requestPermission(this, DetailScreenHelper.storagePermissions(), 2) {
            saveImages()
        }
    }

    /**
     * Both export kinds write into a folder under the picture directory named after the app name
     * string.
     */
    fun saveImages() {
        if (fileType == 1) {
            //生成PDF
            val dirs =
                StorageUtil.getPictureDir().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
            // One PDF per export: every image is written to the same path through
            // PdfUtil.writeImage, and the toast appears only after the last image, if the file
            // exists.
            val file = File(dirs + "/" + System.currentTimeMillis() + ".pdf")

            for (i in photo!!.getImages()!!.indices) {
                PdfUtil.writeImage(photo!!.getImages()!![i], file.absolutePath)
                if (i == photo!!.getImages()!!.size - 1 && file.exists()) {
                    ToastUtil.show("保存本地成功")
                }
            }
        } else if (fileType == 2) {
            //生成图片
            val dirs =
                StorageUtil.getPictureDir().path + "/" + resources.getString(com.umeng.umzid.R.string.app_name)
            for (i in photo!!.getImages()!!.indices) {
                // The folder is checked before each image and created if missing, so the first PNG
                // has a place to go.
                if (!File(dirs).exists()) {
                    File(dirs).mkdirs()
                }

                // Timestamp plus index keeps names distinct even when two images are saved in the
                // same millisecond.
                val file = File(dirs, System.currentTimeMillis().toString() + "_" + i + ".png")//eg:add timestamp to file name

                DetailScreenHelper.saveImage(photo!!.getImages()!![i], file.absolutePath)
                val values = ContentValues()
                // Registers the new file with MediaStore and sends a scan broadcast so it shows up
                // in the gallery. From Android 10 the row gets its own file under Pictures/<app name>,
                // into which the page is copied; before it the row names the file written above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, file.name)
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + resources.getString(com.umeng.umzid.R.string.app_name))
                } else {
                    values.put(MediaStore.Images.Media.DATA, file.absolutePath)
                }
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                val uri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)!!
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    contentResolver.openOutputStream(uri)!!.use { out -> file.inputStream().use { it.copyTo(out) } }
                }
                // On every Android version the scan broadcast names the file that saveImage wrote.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + file.absolutePath)))
            }
            ToastUtil.show("保存成功")
        }
    }

    /**
     * Stores "isFirst" as true in SpUtils each time the screen pauses.
     */
    override fun onPause() {
        super.onPause()
        SpUtils.put("isFirst", true)
    }
}
