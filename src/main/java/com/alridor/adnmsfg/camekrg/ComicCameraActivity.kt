package com.alridor.adnmsfg.camekrg

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.util.Log
import android.util.Size
import android.view.OrientationEventListener
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.dadoiaoe.kdjakf.Photo
import com.dkjakf.kjejsf.FunctionListAdapter
import com.google.common.util.concurrent.ListenableFuture
import com.hzlc.qr.sssewm.R
import com.alridor.adnmsfg.bajsdhjae.BaseActivity
import com.alridor.adnmsfg.hodkelg.HostActivity
import com.solmevio.viewmodel.CardScanViewModel
import common.adapter.base.module.ext.listener.OnItemChildClick
import common.camera.util.file.PictureFiles
import common.permission.ext.albumPermissions
import common.permission.ext.cameraPermissions
import common.permission.ext.requestCameraPermission
import common.permission.ext.runAfterPermission
import common.util.ext.SingleClickBinder
import common.base.utils.SpUtils
import common.util.ext.DateFormatter
import common.util.ext.TitleBarHelper
import common.util.ext.showToast
import common.widget.dialog.TipDialog
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.properties.Delegates

/**
 * Activity that runs a CameraX back-camera capture screen. The screen supports single-shot and
 * multi-shot modes, a card-type picker for content type 1, flash and rotation tracking, and
 * hand-off of the captured file paths as a Photo. It hands them either back to the caller (result
 * 601) or on to PhotoPickerActivity (request 998).
 */
class ComicCameraActivity : BaseActivity<CardScanViewModel>() {
    /**
     * Single background thread created in initCamera. It receives the takePicture save callbacks
     * and the analyzer frames, and onDestroy shuts it down.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Set only by bindCameraProvider. onPause unbinds through it, and it stays null when the
     * camera was never started, for example before permission is granted.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    /**
     * Null until bindCameraProvider runs. Until then takePhoto only shows a toast, and the flash,
     * orientation and display updates reach nothing because they go through a null-safe call.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Id of the display showing the preview, recorded after layout by recordDisplayId.
     * onDisplayChanged ignores every other display id.
     */
    private var displayId = 0
    private var lastRotation = 0
    /**
     * Absolute paths of saved shots, in capture order. resetCaptureState replaces the list instead
     * of clearing it, so the list object already handed to a Photo in finishWithPhotos is not
     * emptied by the reset that follows. confirmLeave's dialog, by contrast, clears the current
     * list in place.
     */
    private var capturedPaths = mutableListOf<String>()
    /**
     * Shot cap, checked only in multi mode by checkAndTakePhoto. It is 20 or 2 depending on
     * content or card type, and maxSelectNumber whenever isAgin is nonzero.
     */
    private var maxPhotoCount = 20
    /**
     * Read from the "contentType" extra, defaulting to 0. It picks the layout in updateUiForMode,
     * the category name in finishWithPhotos and the result routing for result code 999.
     */
    internal var contentType: Int = 0
    /**
     * Label of the selected card type. It is taken from the intent only when isAgin is nonzero,
     * and is otherwise set by a list click or by showCardTipDialog.
     */
    internal var cardType: String? = null
    /**
     * Built once on first use and reused. Its confirm listener is replaced on each
     * showCardTipDialog call.
     */
    private var tipDialog: TipDialog? = null
    /**
     * Built once, with the message chosen on first creation. confirmLeave resets the message and
     * listeners on every call, so the text always matches the current type.
     */
    private var switchDialog: TipDialog? = null
    /**
     * Set in onPause only when a provider existed, so onResume restarts just a camera that had
     * actually been running.
     */
    private var cameraPaused = false
    /**
     * Read from the "isagin" extra. When nonzero, captured photos go back to the caller with
     * result 601 instead of opening PhotoPickerActivity, and the cap becomes maxSelectNumber. The
     * value 1 also hides the mode switch and forces single mode.
     */
    internal var isAgin: Int = 0
    /**
     * Read from the "isSelectorqNumber" extra, defaulting to 0. With isAgin nonzero and this left
     * at 0, multi mode refuses even the first shot, because a count of 0 equals a cap of 0.
     */
    internal var maxSelectNumber: Int = 0

    // Keeps the capture use case in step with the chosen flash mode
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue ->
        imageCapture?.flashMode = newValue
    }

    /**
     * The view model comes from Koin rather than being constructed here.
     */
    override fun createViewModel(): CardScanViewModel {
        return getViewModel<CardScanViewModel>()
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        SpUtils.put("isFirst1", true)
        val lyTopTitle = findViewById<View>(R.id.ly_top_title)
        TitleBarHelper.addTitle(this, lyTopTitle)
        // Must run before setData because it fills isAgin and contentType from the intent. Without
        // it, the view model would receive the defaults of 0.
        initCamera()
        viewModel.setData(isAgin, contentType)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            // Type 4 reaches confirmLeave's final branch. It finishes at once when nothing was
            // shot, otherwise it asks first with the return message.
            confirmLeave(4)
        }
        findViewById<ImageView>(R.id.iv_cameta_gril).setSelected(false)
        findViewById<ImageView>(R.id.iv_cameta_gril).setOnClickListener {
            runAfterPermission(GridToggleAction(this))
        }
        findViewById<ImageView>(R.id.iv_cameta_light).setOnClickListener {
            // The permission wrapper gates the toggle. Assigning flashMode also pushes the new
            // mode to imageCapture through the observable delegate.
            runAfterPermission {
                flashMode =
                    if (flashMode == ImageCapture.FLASH_MODE_ON) ImageCapture.FLASH_MODE_OFF else ImageCapture.FLASH_MODE_ON
                // The icon's selected state mirrors whether flash is on.
                findViewById<ImageView>(R.id.iv_cameta_light).isSelected = flashMode == ImageCapture.FLASH_MODE_ON
            }
        }
        findViewById<TextView>(R.id.rb_take_single).setOnClickListener {
            runAfterPermission {
                // Switching to single mode goes through confirmLeave, so existing shots trigger a
                // discard dialog before the style changes.
                confirmLeave(1)
            }
        }
        findViewById<RadioButton>(R.id.rb_take_more).setOnClickListener {
            runAfterPermission {
                // Same as the single button but with type 2, which selects multi mode.
                confirmLeave(2)
            }
        }
        // Both album buttons run the same permission-check action; one or the other is visible
        // depending on the layout chosen.
        SingleClickBinder.bind(findViewById(R.id.album_button), object : SingleClickBinder.ClickAction() {
            override fun onClick() {
                PermissionCheckAction(this@ComicCameraActivity)()
            }

        })
        SingleClickBinder.bind(findViewById(R.id.album_button_one), object : SingleClickBinder.ClickAction() {
            override fun onClick() {
                PermissionCheckAction(this@ComicCameraActivity)()
            }
        })
        SingleClickBinder.bind(findViewById(R.id.tv_more_next), object : SingleClickBinder.ClickAction() {
            override fun onClick() {
                this@ComicCameraActivity.runAfterPermission {
                    // Sends whatever has been shot so far, which can be an empty list.
                    finishWithPhotos()
                }
            }
        })
        SingleClickBinder.bind(findViewById(R.id.tv_card_back), object : SingleClickBinder.ClickAction() {
            override fun onClick() {
                // Type 3 resets the capture state and hides the camera layout, returning the user
                // to the card list; shots in progress are confirmed first.
                confirmLeave(3)
            }
        })
        SingleClickBinder.bind(findViewById(R.id.take_photo_button), object : SingleClickBinder.ClickAction() {
            override fun onClick() {
                // With camera permission granted the shot proceeds. Otherwise permission is
                // requested and a grant only starts the camera, so the user must tap again to
                // shoot.
                if (ContextCompat.checkSelfPermission(
                        this@ComicCameraActivity,
                        Manifest.permission.CAMERA
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    this@ComicCameraActivity.checkAndTakePhoto()
                }else{
                    this@ComicCameraActivity.requestCameraPermission(cameraPermissions(), 1) {
                        startCamera()
                    }
                }
            }

        })
        getFunctionAdapter().setOnItemChildClickListener(object : OnItemChildClick() {
            override fun onClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                position: Int
            ) {
                // Only the iv_function child reacts. An entry with a null type is ignored and
                // leaves the selection unchanged.
                when (view.getId()) {
                    R.id.iv_function -> {
                        this@ComicCameraActivity.runAfterPermission {
                            val type = getFunctionAdapter().data[position].type
                            if (type != null) {
                                getFunctionAdapter().setSelectPosition(position)
                                cardType = type
                                // The false argument keeps tv_card_back invisible after a list
                                // pick.
                                updateCardUi(type, false)
                            }
                        }
                    }
                }
            }

        })
    }

    override fun initData() {}

    override fun getLayoutId(): Int {
        return R.layout.activity_comic_camera
    }

    /**
     * Observes the view model's names and cardTypes LiveData.
     */
    override fun observeViewModel() {
        viewModel.names.observe(this, Observer { list ->
            if (list != null) {
                // Any non-null names list rebuilds the layout for the current contentType.
                updateUiForMode(-1)
            }
        })
        viewModel.cardTypes.observe(this, Observer { list ->
            if (list != null) {
                // The adapter is attached here, not in onInitView, so the list appears only once
                // the card types arrive.
                findViewById<RecyclerView>(R.id.ry_child_function).adapter = getFunctionAdapter()
                getFunctionAdapter().setList(list)
                if (isAgin == 0) {
                    // On a fresh start the first entry is offered through the tip dialog. The list
                    // must be non-empty and its first type non-null, or this line throws.
                    val type = getFunctionAdapter().data[0].type
                    showCardTipDialog(type!!)
                } else {
                    // When relaunched with isAgin set, the card type from the intent is
                    // reselected. An unknown label falls back to position 0 but still updates the
                    // UI with its own label.
                    val selected = cardType
                    if (selected != null) {
                        // Position of the card type in the function list
                        val index = when (selected) {
                            "卡证(双拼)" -> 8
                            "卡证" -> 7
                            "护照" -> 4
                            "户口本" -> 2
                            "行驶证" -> 6
                            "身份证" -> 1
                            "银行卡" -> 0
                            "驾驶证" -> 5
                            "户口本(双拼)" -> 3
                            else -> 0
                        }
                        getFunctionAdapter().setSelectPosition(index)
                        updateCardUi(selected, false)
                    }
                }
            }
        })
    }

    /**
     * The checks are separate ifs rather than else-if, so one delivery can match several of them.
     * For example, request 700 with result 701 is handled by the second check while the 999 and
     * 599 checks are still evaluated. Any exception raised inside is caught and dropped.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            // Request 799 re-requests camera permission whatever the result code, then starts the
            // camera on grant.
            if (requestCode == 799) {
                requestCameraPermission(cameraPermissions(), 1) {
                    this@ComicCameraActivity.startCamera()
                }
            }
            // Request 700 with result 701 carries a Photo. A caller that set isAgin gets it back
            // with result 601; otherwise it goes to PhotoPickerActivity under request 998.
            if (requestCode == 700 && resultCode == 701 && data != null) {
                val photo: Photo? = data.getParcelableExtra<Photo>("photos")
                if (isAgin != 0) {
                    val intent: Intent = Intent()
                    intent.putExtra("photos", photo)
                    setResult(601, intent)
                    finish()
                } else {
                    startActivityForResult(
                        Intent(this@ComicCameraActivity, PhotoPickerActivity::class.java).putExtra(
                            "photos",
                            photo
                        ).putExtra("contentType", contentType).putExtra("cardType", cardType), 998
                    )
                    // Clears shots and returns to single mode, so coming back from the picker
                    // shows an empty capture screen.
                    resetCaptureState()
                }
            }
            if (resultCode == 999) {
                // Routing for result 999 depends on contentType. Types 0 and 4 open HostActivity
                // with the photo and contentType, type 1 adds cardType, and the listed others just
                // finish. Types not listed, such as 6 or 11, do nothing.
                when (contentType) {
                    0 -> if (data != null) {
                        val photoObject: Photo? = data.getParcelableExtra<Photo>("photos")
                        val intent: Intent =
                            Intent(this@ComicCameraActivity, HostActivity::class.java).putExtra(
                                "photos",
                                photoObject
                            )
                                .putExtra("contentType", contentType)
                        startActivity(intent)
                        finish()
                    }

                    1 -> if (data != null) {
                        val photoObject: Photo? = data.getParcelableExtra<Photo>("photos")
                        val intent: Intent =
                            Intent(this@ComicCameraActivity, HostActivity::class.java).putExtra(
                                "photos",
                                photoObject
                            ).putExtra("contentType", contentType)
                                .putExtra("cardType", cardType)
                        startActivity(intent)
                        finish()
                    }

                    2 -> {
                        finish()
                    }

                    3 -> {
                        finish()
                    }

                    4 -> if (data != null) {
                        val photoObject: Photo? = data.getParcelableExtra<Photo>("photos")
                        val intent: Intent =
                            Intent(this@ComicCameraActivity, HostActivity::class.java).putExtra(
                                "photos",
                                photoObject
                            ).putExtra("contentType", contentType)
                        startActivity(intent)
                        finish()
                    }

                    5 -> {
                        finish()
                    }

                    12, 7, 8, 9, 10, 13 -> {
                        finish()
                    }
                }
            }
            // Result 599 closes this screen whatever the request code.
            if (resultCode == 599) {
                finish()
            }
        } catch (exception: Exception) {
        }
    }

    /**
     * Back goes through the same discard check as the back icon.
     */
    override fun onBackPressed() {
        confirmLeave(4)
    }

    /**
     * Releases what initCamera set up: the executor, the display listener, and the orientation
     * listener enabled in onStart.
     */
    public override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
        getDisplayManager().unregisterDisplayListener(displayListener)
        getOrientationListener().disable()
    }

    /**
     * Unbinding releases the camera while the screen is hidden, and the flag tells onResume to
     * bind again.
     */
    public override fun onPause() {
        super.onPause()
        SpUtils.put("isFirst", true)
        val provider: ProcessCameraProvider? = cameraProvider
        if (provider != null) {
            cameraPaused = true
            provider.unbindAll()
        }
    }

    /**
     * Restarts the camera only if it was paused and the permission is still granted. The flag is
     * cleared either way, so a revoked permission leaves the camera off until startCamera is
     * called again.
     */
    public override fun onResume() {
        super.onResume()
        if (cameraPaused) {
            if (ContextCompat.checkSelfPermission(
                    this@ComicCameraActivity,
                    Manifest.permission.CAMERA
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                this@ComicCameraActivity.startCamera()
            }
            cameraPaused = false
        }
    }

    public override fun onStart() {
        super.onStart()
        // Stays enabled until onDestroy, since onStop does nothing beyond the base call.
        getOrientationListener().enable()
    }

    public override fun onStop() {
        super.onStop()
    }

    /**
     * Shows the capture layout for a chosen card and selects multi mode. The Boolean parameter
     * only controls tv_card_back visibility and is separate from the isAgin field.
     * updateCardTypeUi runs last, so it can override the selection and cap.
     */
    fun updateCardUi(cardType: String?, isAgin: Boolean) {
        findViewById<TextView>(R.id.rb_take_single).isSelected = (false)
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = (true)
        if (isAgin) {
            findViewById<TextView>(R.id.tv_card_back).setVisibility(View.VISIBLE)
        } else {
            findViewById<TextView>(R.id.tv_card_back).setVisibility(View.INVISIBLE)
        }
        findViewById<TextView>(R.id.album_button).setVisibility(View.GONE)
        findViewById<TextView>(R.id.album_button_one).setVisibility(View.VISIBLE)
        findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.GONE)
        findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.VISIBLE)
        findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.VISIBLE)
        findViewById<TextView>(R.id.tv_take_more_tip).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
        updateCardTypeUi(cardType)
    }

    /**
     * Sets the cap and the outline image per card label. A cap of 2 applies to "卡证(双拼)", "身份证" and
     * "户口本(双拼)"; the other listed labels get 20, and only "卡证(双拼)" shows tv_number. An unknown or
     * null label leaves the cap and image as they were.
     */
    fun updateCardTypeUi(cardType: String?) {
        if (cardType != null) {
            when (cardType) {
                "卡证(双拼)" -> {
                    maxPhotoCount = 2
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.VISIBLE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_generic)
                }

                "卡证" -> {
                    maxPhotoCount = 20
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_generic)
                }

                "护照" -> {
                    maxPhotoCount = 20
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_passport)
                }

                "户口本" -> {
                    maxPhotoCount = 20
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_generic)
                }

                "行驶证" -> {
                    maxPhotoCount = 20
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_license)
                }

                "身份证" -> {
                    maxPhotoCount = 2
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_id)
                }

                "银行卡" -> {
                    maxPhotoCount = 20
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_bank)
                }

                "驾驶证" -> {
                    maxPhotoCount = 20
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_license)
                }

                "户口本(双拼)" -> {
                    maxPhotoCount = 2
                    findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
                    findViewById<ImageView>(R.id.iv_market)
                        .setImageResource(R.mipmap.card_household_double)
                }
            }
        }
        // isAgin 1 forces single mode even though updateCardUi has just selected multi.
        if (isAgin == 1) {
            findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
            findViewById<TextView>(R.id.rb_take_single).isSelected = true
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        }
        // The caller's limit wins and is applied last. For example, with isAgin 2 and
        // maxSelectNumber 5, "身份证" first sets 2 and then ends at 5.
        if (isAgin != 0) {
            maxPhotoCount = maxSelectNumber
        }
    }

    /**
     * The cap applies only in multi mode; in single mode each saved shot calls finishWithPhotos
     * right away. For example, with a cap of 2 and two shots stored, a third tap shows the toast
     * and takes nothing.
     */
    fun checkAndTakePhoto() {
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected() && capturedPaths.size == maxPhotoCount) {
            findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
            showToast("最多支持拍摄" + maxPhotoCount + "张")
            return
        }
        this@ComicCameraActivity.takePhoto()
    }

    /**
     * A nonzero isAgin returns Photo(capturedPaths) to the caller with result 601. Otherwise a
     * Photo is built with a category name taken from contentType, a title of that name plus the
     * formatted time, the card type or "", 0 and the timestamp, and is sent to
     * PhotoPickerActivity.
     */
    fun finishWithPhotos(from: String? = null) {
        if (isAgin != 0) {
            val photo: Photo = Photo(capturedPaths)
            val intent: Intent = Intent()
            intent.putExtra("photos", photo)
            setResult(601, intent)
            finish()
        } else {
            val now: Long = System.currentTimeMillis()
            // Content types without a name here, such as 6 or 11, get "". Their title is then only
            // the formatted time.
            val categoryName: String = when (contentType) {
                0 -> "文件扫描"
                1 -> "证件扫描"
                2 -> "文字识别"
                3 -> "红酒识别"
                4 -> "添加水印"
                5 -> "格式转换"
                7 -> "车辆合格证识别"
                9 -> "车型识别"
                8 -> "地标识别"
                10 -> "印章识别"
                12 -> "试卷分析"
                13 -> "营业执照核验"
                else -> ""
            }
            val photo: Photo = Photo(
                capturedPaths,
                categoryName,
                (categoryName + DateFormatter.format(now)),
                if (cardType == null) "" else cardType!!,
                0,
                now
            )
            // The reset runs after the Photo is built and before the picker starts. Because the
            // reset swaps in a new list, the photo keeps the paths just shot.
            this@ComicCameraActivity.resetCaptureState()
            startActivityForResult(
                Intent(this@ComicCameraActivity, PhotoPickerActivity::class.java).putExtra(
                    "photos",
                    photo
                ).putExtra("contentType", contentType).putExtra("cardType", cardType), 998
            )
        }
    }

    /**
     * Type codes: 0 switches to contentType, 1 is single mode, 2 is multi mode, 3 goes back to the
     * card list, and any other value finishes. With shots present, the user is asked first;
     * confirming clears the list and calls again, so the requested action then runs on the empty
     * list. For example, three shots plus a tap on multi leads to the dialog, then confirm, clear,
     * and confirmLeave(2), which sets the multi style and shows a toast.
     */
    fun confirmLeave(type: Int, contentType: Int = 0) {
        if (capturedPaths.size > 0) {
            val switchMessage = "切换将放弃已拍摄页面，确定切换吗？"
            if (switchDialog == null) {
                switchDialog = TipDialog(
                    this@ComicCameraActivity,
                    "提示",
                    if (type == 0) "切换将放弃已拍摄页面，确定切换吗？" else "返回将放弃已拍摄页面，确认返回吗？"
                )
            }
            switchDialog!!.setOnConfirmListener(object : TipDialog.OnDialogClickListener {
                override fun onClick() {
                    capturedPaths.clear()
                    confirmLeave(type, contentType)
                }
            })
            switchDialog!!.setOnCancelClickListener(object : TipDialog.OnDialogClickListener {
                // Cancel keeps the shots and changes nothing.
                override fun onClick() {}
            })
            switchDialog!!.show()
            // The message is set after show on every call because the cached dialog keeps the
            // message from its first creation.
            switchDialog!!.setMessage(if (type != 0) "返回将放弃已拍摄页面，确认返回吗？" else switchMessage)
        } else if (type == 1 || type == 2) {
            this@ComicCameraActivity.setModeButtonStyle(type)
            showToast(if (type == 1) "启用单张拍摄" else "启用多张拍摄")
        } else if (type == 3) {
            resetCaptureState()
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.GONE)
        } else if (type == 0) {
            // The content-type switch resets first, so the new layout starts from single mode with
            // no shots.
            this@ComicCameraActivity.contentType = contentType
            this@ComicCameraActivity.resetCaptureState()
            this@ComicCameraActivity.updateUiForMode(contentType)
        } else {
            finish()
        }
    }

    /**
     * Type 1 selects single and every other value selects multi. These selected flags are what
     * checkAndTakePhoto and the save callback read to decide the mode.
     */
    fun setModeButtonStyle(type: Int) {
        if (type == 1) {
            findViewById<TextView>(R.id.rb_take_single).isSelected = (true)
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = (false)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.mode_text_selected))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.bg_mode_selected)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.mode_text_unselected))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.color.transparent)
        } else {
            findViewById<RadioButton>(R.id.rb_take_more).isSelected = true
            findViewById<TextView>(R.id.rb_take_single).isSelected = (false)
            findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.mode_text_selected))
            findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.drawable.bg_mode_selected)
            findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.mode_text_unselected))
            findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.color.transparent)
        }
    }

    private val displayManagerLazy by lazy {
        getSystemService(DISPLAY_SERVICE) as DisplayManager
    }

    /**
     * Registered in initCamera and unregistered in onDestroy. Only onDisplayChanged acts.
     */
    val displayListener: DisplayManager.DisplayListener =
        object : DisplayManager.DisplayListener {
            override fun onDisplayAdded(displayId: Int) {}
            override fun onDisplayRemoved(displayId: Int) {}
            // Updates the capture rotation from the preview's display when the display recorded by
            // recordDisplayId changes while the listener is registered.
            override fun onDisplayChanged(displayId: Int) {
                val cameraView: PreviewView? = findViewById<PreviewView>(R.id.camera_view)
                if (cameraView != null) {
                    if (displayId == this@ComicCameraActivity.displayId && cameraView.getDisplay() != null) {
                        val take: ImageCapture? = imageCapture
                        if (take != null) {
                            take.setTargetRotation(
                                cameraView.getDisplay()
                                    .getRotation()
                            )
                        }
                    }
                }
            }
        }

    fun getDisplayManager(): DisplayManager {
        return displayManagerLazy
    }

    /**
     * Shows the shot count and loads the newest file into the thumbnail. With an empty list the
     * count reads 0, while the thumbnail keeps whatever image it last had.
     */
    fun updateCountText() {
        findViewById<TextView>(R.id.tv_phone_number).setText(
            capturedPaths.size.toString()
        )
        if (capturedPaths.size > 0) {
            Glide.with(this@ComicCameraActivity)
                .load(capturedPaths.get(capturedPaths.size - 1))
                .into(findViewById<ImageView>(R.id.iv_top_phone))
        }
    }

    /**
     * Before bindCameraProvider has set imageCapture, for example while the provider future is
     * still pending, it only shows a toast.
     */
    fun takePhoto() {
        val take: ImageCapture = imageCapture
            ?: run {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return
            }
        // Saved images are not mirrored.
        val metadata: ImageCapture.Metadata = ImageCapture.Metadata()
        metadata.isReversedHorizontal = false
        // File name is the current time in milliseconds.
        val path: String = System.currentTimeMillis().toString() + ".png"
        val file: File = PictureFiles.createFile(this@ComicCameraActivity, path)
        // Callbacks run on cameraExecutor, so the success path moves to the UI thread before
        // touching views or capturedPaths. A failed save is only logged, which adds no path and
        // leaves the UI unchanged.
        take.takePicture(
            ImageCapture.OutputFileOptions.Builder(file).setMetadata(metadata).build(),
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exception: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: " + exception.message)
                    exception.printStackTrace()
                }

                override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                    runOnUiThread(Runnable {
                        capturedPaths.add(file.getAbsolutePath())
                        // In multi mode the shots gather behind the thumbnail until 下一步; a single
                        // shot goes straight through finishWithPhotos.
                        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected()) {
                            findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.VISIBLE)
                            this@ComicCameraActivity.updateCountText()
                        } else {
                            this@ComicCameraActivity.finishWithPhotos()
                        }
                    })
                }
            })
    }

    /**
     * Swaps in an empty list and returns the mode buttons to single. The multi-mode check runs
     * before that switch, so the count text is refreshed to 0 only when multi was active. For
     * content type 1 the card UI is then reapplied with force as the back-button flag; this
     * reselects multi through updateCardUi before the camera and mode switch are hidden again.
     */
    fun resetCaptureState(force: Boolean = false) {
        capturedPaths = ArrayList<String>()
        if (findViewById<RadioButton>(R.id.rb_take_more).isSelected()) {
            findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
            this@ComicCameraActivity.updateCountText()
        }
        findViewById<TextView>(R.id.tv_take_more_tip).setVisibility(View.GONE)
        findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        findViewById<TextView>(R.id.rb_take_single).setTextColor(resources.getColor(R.color.mode_text_selected))
        findViewById<TextView>(R.id.rb_take_single).setBackgroundResource(R.drawable.bg_mode_selected)
        findViewById<RadioButton>(R.id.rb_take_more).setTextColor(resources.getColor(R.color.mode_text_unselected))
        findViewById<RadioButton>(R.id.rb_take_more).setBackgroundResource(R.color.transparent)
        findViewById<TextView>(R.id.rb_take_single).setVisibility(View.VISIBLE)
        findViewById<RadioButton>(R.id.rb_take_more).setVisibility(View.VISIBLE)
        if (contentType == 1) {
            findViewById<TextView>(R.id.tv_number).setText("0/2")
            findViewById<TextView>(R.id.tv_number).setVisibility(View.GONE)
            val selected = cardType
            if (selected != null) {
                // Runs only when a card type is known; otherwise the buttons stay in single mode.
                this@ComicCameraActivity.updateCardUi(selected, force)
            }
            findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.GONE)
            findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.VISIBLE)
            findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.GONE)
            findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
        }
    }

    /**
     * Created once and shared by the RecyclerView, the click listener and the cardTypes observer,
     * so selection and data stay on one instance.
     */
    private val functionListAdapter by lazy {
        FunctionListAdapter(this@ComicCameraActivity);
    }


    fun getFunctionAdapter(): FunctionListAdapter {
        return functionListAdapter
    }

    /**
     * The provider future completes asynchronously. Its listener runs on the main executor, and
     * bindCameraProvider must bind use cases there. Calling this repeatedly is allowed because
     * each binding unbinds everything first.
     */
    @SuppressLint("UnsafeOptInUsageError")
    fun startCamera() {
        val future: ListenableFuture<ProcessCameraProvider> =
            ProcessCameraProvider.getInstance(this)
        future.addListener(
            Runnable { this@ComicCameraActivity.bindCameraProvider(future) },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Maps device tilt in degrees to a Surface rotation for capture only; the preview rotation is
     * not changed. For example, 100 maps to ROTATION_270, 200 to ROTATION_180, and both 10 and 340
     * to ROTATION_0.
     */
    private val orientationListenerLazy by lazy {
        object : OrientationEventListener(this@ComicCameraActivity) {
            override fun onOrientationChanged(orientation: Int) {
                // Unknown orientation, such as a device lying flat, keeps the previous rotation.
                if (orientation == ORIENTATION_UNKNOWN) {
                    return
                }
                val rotation = when (orientation) {
                    in 45 until 135 -> Surface.ROTATION_270
                    in 135 until 225 -> Surface.ROTATION_180
                    in 225 until 315 -> Surface.ROTATION_90
                    else -> Surface.ROTATION_0
                }
                lastRotation = rotation
                imageCapture?.targetRotation = rotation
            }
        }
    }

    fun getOrientationListener(): OrientationEventListener {
        return orientationListenerLazy
    }

    /**
     * The layout is chosen from the contentType field. Content type 1 shows the card picker and
     * loads its list, and the list comes back through the cardTypes observer. Types 0 and 4 show the
     * single/multi switch unless isAgin is 1. Type 2 and all other types keep the switch hidden.
     * The cap is 20 when isAgin allows it, otherwise maxSelectNumber.
     */
    fun updateUiForMode(mode: Int) {
        when (contentType) {
            0 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_card_back).setVisibility(View.GONE)
                findViewById<TextView>(R.id.album_button).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.album_button_one).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.layout_card_market).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.mode_text_unselected))
                if (isAgin == 0) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.VISIBLE)
                } else {
                    maxPhotoCount = maxSelectNumber
                    if (isAgin == 1) {
                        findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
                        findViewById<TextView>(R.id.rb_take_single).isSelected = true
                        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                    } else {
                        findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.VISIBLE)
                    }
                }
            }

            1 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
                findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_card_back).setVisibility(View.GONE)
                findViewById<TextView>(R.id.album_button).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.album_button_one).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.layout_card_market).setVisibility(View.VISIBLE)
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.card_bar_background))
                viewModel.loadCardTypeList()
            }

            2 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_card_back).setVisibility(View.GONE)
                findViewById<TextView>(R.id.album_button).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.album_button_one).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.layout_card_market).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.mode_text_unselected))
                if (isAgin != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
                } else {
                    maxPhotoCount = maxSelectNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }

            4 -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_card_back).setVisibility(View.GONE)
                findViewById<TextView>(R.id.album_button).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.album_button_one).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.layout_card_market).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.mode_text_unselected))
                if (isAgin != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.VISIBLE)
                } else {
                    maxPhotoCount = maxSelectNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }

            else -> {
                findViewById<ImageView>(R.id.iv_cameta_light).setVisibility(View.VISIBLE)
                findViewById<ImageView>(R.id.iv_cameta_gril).setVisibility(View.VISIBLE)
                findViewById<FrameLayout>(R.id.fy_more).setVisibility(View.INVISIBLE)
                findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.VISIBLE)
                findViewById<RecyclerView>(R.id.ry_child_function).setVisibility(View.GONE)
                findViewById<TextView>(R.id.tv_card_back).setVisibility(View.GONE)
                findViewById<TextView>(R.id.album_button).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.album_button_one).setVisibility(View.GONE)
                findViewById<RelativeLayout>(R.id.layout_card_market).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.ry_bottom_function)
                    .setBackgroundColor(resources.getColor(R.color.mode_text_unselected))
                if (isAgin != 1) {
                    maxPhotoCount = 20
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
                } else {
                    maxPhotoCount = maxSelectNumber
                    findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.GONE)
                    findViewById<TextView>(R.id.rb_take_single).isSelected = true
                    findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
                }
            }
        }
    }

    /**
     * Reads the launch extras and sets up the executor, the display listener and the starting
     * flash mode. It starts the camera only when permission is already granted; otherwise the
     * take-photo button or the 799 result starts it later.
     */
    fun initCamera() {
        findViewById<TextView>(R.id.rb_take_single).isSelected = true
        findViewById<RadioButton>(R.id.rb_take_more).isSelected = false
        val launchIntent: Intent? = getIntent()
        if (launchIntent != null) {
            contentType = launchIntent.getIntExtra("contentType", 0)
            isAgin = launchIntent.getIntExtra("isagin", 0)
            maxSelectNumber = launchIntent.getIntExtra("isSelectorqNumber", 0)
            if (isAgin != 0) {
                cardType = launchIntent.getStringExtra("cardType")
            }
        }
        cameraExecutor = Executors.newSingleThreadExecutor()
        getDisplayManager().registerDisplayListener(displayListener, null)
        // imageCapture is still null here, so this only stores the mode for bindCameraProvider to
        // apply.
        flashMode = ImageCapture.FLASH_MODE_OFF
        // Posted because the preview view has no display until it is attached and laid out.
        findViewById<PreviewView>(R.id.camera_view).post { recordDisplayId() }
        if (isAgin != 0) {
            maxPhotoCount = maxSelectNumber
        }
        // Only content type 0 shows the mode switch this early; updateUiForMode decides it again
        // later for the other types.
        if (contentType == 0) {
            findViewById<LinearLayout>(R.id.rg_single_more).setVisibility(View.VISIBLE)
        }
        if (ContextCompat.checkSelfPermission(
                this@ComicCameraActivity,
                Manifest.permission.CAMERA
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            startCamera()
        }
    }

    /**
     * Stores the type as cardType before the dialog shows, so it is set even if the dialog is
     * dismissed.
     */
    fun showCardTipDialog(type: String) {
        cardType = type
        if (tipDialog == null) {
            tipDialog = TipDialog(
                this@ComicCameraActivity,
                "",
                "与打印A4纸扫描相同，可直接用于开户申请、事务办理",
                false,
                "开始制作"
            )
        }
        tipDialog!!.setOnConfirmListener(object : TipDialog.OnDialogClickListener {
            override fun onClick() {
                // Resetting with true makes the back button visible through updateCardUi. The
                // camera layout is shown again afterwards because the reset hides it for content
                // type 1.
                resetCaptureState(true)
                findViewById<LinearLayout>(R.id.ly_camera).setVisibility(View.VISIBLE)
                findViewById<TextView>(R.id.tv_card_back).setVisibility(View.VISIBLE)
            }
        })
        tipDialog!!.show()
    }

    /**
     * Relies on the view being attached, which the post in initCamera ensures; called earlier,
     * getDisplay() would return null.
     */
    private fun recordDisplayId() {
        displayId = findViewById<PreviewView>(R.id.camera_view).getDisplay().getDisplayId()
    }

    /**
     * Called from the future's listener, so get() returns at once. On failure it shows a toast and
     * returns, leaving imageCapture null.
     */
    private fun bindCameraProvider(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        try {
            cameraProvider = cameraProviderFuture.get()
        } catch (e: InterruptedException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        } catch (e: ExecutionException) {
            Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
            return
        }
        // Falls back to ROTATION_0 when the preview view is not yet attached.
        val rotation: Int =
            if (findViewById<PreviewView>(R.id.camera_view).getDisplay() != null) findViewById<PreviewView>(
                R.id.camera_view
            ).getDisplay().getRotation() else 0
        val pro: ProcessCameraProvider = cameraProvider
            ?: throw IllegalStateException("Camera initialization failed.")
        // Preview, capture and analysis all request 1080x1920 and share the same starting
        // rotation.
        preview = Preview.Builder().setTargetRotation(rotation)
            .setTargetResolution(Size(1080, 1920)).build()
        imageCapture =
            ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode).setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920)).build()
        val analyzer: ImageAnalysis =
            ImageAnalysis.Builder().setTargetResolution(Size(1080, 1920)).setTargetRotation(rotation)
                .build()
        // Each frame is closed at once. The analyzer keeps the use case bound without processing
        // images, and closing is what lets the next frame arrive.
        analyzer.setAnalyzer(cameraExecutor, ImageAnalysis.Analyzer { image: ImageProxy ->
            image.close()
        })
        // Clears earlier bindings so a repeat call from onResume or a permission grant does not
        // bind the use cases twice.
        pro.unbindAll()
        try {
            pro.bindToLifecycle(
                this@ComicCameraActivity, CameraSelector.DEFAULT_BACK_CAMERA,
                preview, imageCapture, analyzer
            )
            // The surface provider is attached only after a successful bind. If binding throws,
            // the error is logged and the preview stays blank.
            preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.camera_view).getSurfaceProvider())
        } catch (exception: Exception) {
            Log.e("ComicCameraActivity", "Failed to bind use cases", exception)
        }
    }
}
