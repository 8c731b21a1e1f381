/*
 * Runs a camera scanning screen that reads either QR codes or linear barcodes, from live frames or
 * from a picked photo, and hands the first accepted result to ScanResultActivity. initCamera
 * obtains the camera provider, and bindCameraUseCases binds a preview and a throttled analyzer.
 * The analyzer maps the on-screen scan frame into image coordinates and sends each frame to the ML
 * Kit client chosen by scanType. handleBarcode uses the canScan flag so that only one result
 * launches the result screen, then finishes this activity. Switching modes rebinds the camera, and
 * the torch state survives the rebind.
 */
package com.quanenex.scanner

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ExperimentalGetImage
import androidx.camera.core.FocusMeteringAction
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceOrientedMeteringPointFactory
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.hzlc.qr.sssewm.R
import com.alridor.adnmsfg.bajsdhjae.BaseActivity2
import com.alridor.adnmsfg.samsnkfsg.viwueiwg.ScanFrameView
import common.permission.util.checkPermissions
import common.permission.util.storagePermissions
import common.ui.util.ClickUtil
import common.ui.util.StatusBarUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Screen that owns the camera binding, the two ML Kit scanner clients, and the flags shared
 * between the main thread and the analysis thread.
 */
class ScanActivity : BaseActivity2() {

    /**
     * Assigned in initCamera's listener, and bindCameraUseCases relies on it being set before it
     * runs.
     */
    private lateinit var cameraProvider: ProcessCameraProvider
    /**
     * Holds the analysis use case from the latest binding; each bindCameraUseCases call replaces
     * it.
     */
    private var imageAnalysis: ImageAnalysis? = null
    /**
     * Set only after bindToLifecycle succeeds, so toggleFlash's safe call does nothing until a
     * camera is bound.
     */
    private var camera: Camera? = null
    /**
     * Timestamp in milliseconds of the last frame that passed the throttle; only the analyzer
     * reads and writes it.
     */
    private var lastAnalyzeTime = 0L
    /**
     * Desired torch state, kept separately from the camera so that a rebind can reapply it.
     */
    private var torchOn = false
    /**
     * A single thread means analyze calls never overlap, so the throttle fields need no locking;
     * the executor is shut down in onDestroy.
     */
    private val analysisExecutor = Executors.newSingleThreadExecutor()
    /**
     * Gate for delivering results. handleBarcode clears it, and it is set again by
     * refreshTypeSelection or when a code carries no usable value.
     */
    private var canScan = true
    /**
     * Minimum gap between analyzed frames, which gives at most about five ML Kit calls per second.
     */
    private val analyzeIntervalMs = 200L

    // 扫描配置
    private val qrType = 1
    private val barcodeType = 2
    /**
     * Picks the scanner in both the live path and the album path; any value other than 1 or 2
     * falls back to the QR scanner.
     */
    private var scanType = qrType // 默认扫描二维码

    // 二维码扫描器
    private val qrScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
            .build()
    )

    // 条形码扫描器
    private val barcodeScanner = BarcodeScanning.getClient(
        BarcodeScannerOptions.Builder()
            .setBarcodeFormats(
                Barcode.FORMAT_CODE_128,
                Barcode.FORMAT_CODE_39,
                Barcode.FORMAT_CODE_93,
                Barcode.FORMAT_CODABAR,
                Barcode.FORMAT_EAN_13,
                Barcode.FORMAT_EAN_8,
                Barcode.FORMAT_ITF,
                Barcode.FORMAT_UPC_A,
                Barcode.FORMAT_UPC_E
            )
            .build()
    )

    override fun getLayoutId(): Int = R.layout.activity_scan

    override fun initData() {

    }

    /**
     * Applies the intent's title and mode, wires the buttons, then starts the camera; scanType
     * must be set before initCamera so the first bind already uses the right mode.
     */
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarUtil.setTitleBarPadding(
            this,
            findViewById<LinearLayout>(R.id.ly_title)
        )
        // A non-empty scanTitle hides the mode selector, so the mode from the intent stays fixed
        // for the whole screen.
        intent?.let { intent ->
            val title = intent.getStringExtra("scanTitle")
            if (!title.isNullOrEmpty()) {
                findViewById<TextView>(R.id.tvTitle).text = title
                findViewById<RelativeLayout>(R.id.ly_type).visibility = View.GONE
            } else {
                // Only this branch marks btnQrCode; with a title present, only btnBarcode's
                // selection is set below.
                findViewById<TextView>(R.id.btnQrCode).isSelected = intent.getIntExtra("scanType", qrType) == qrType
            }
            // Read again with the same default, so a missing extra means QR mode, and the barcode
            // button below reflects it.
            scanType = intent.getIntExtra("scanType", qrType)
            // 根据 scanType 设置初始 UI 状态
            findViewById<TextView>(R.id.btnBarcode).isSelected = scanType == barcodeType
        }
        findViewById<ImageView>(R.id.btnBack).setOnClickListener {
            // 关闭当前Activity
            finish()
        }

        // 设置按钮监听器
        setupListeners()

        // 初始化相机
        initCamera()
    }

    /**
     * Mode buttons only change scanType and rebind; the album button opens the picker, whose
     * result comes back as request code 1000 to onActivityResult.
     */
    private fun setupListeners() {
        // 切换扫描模式
        findViewById<TextView>(R.id.btnQrCode).setOnClickListener {
            // The new mode is read by the analyzer on its next frame, because the scanner is
            // picked per frame from scanType.
            scanType = qrType
            refreshTypeSelection()
        }

        findViewById<TextView>(R.id.btnBarcode).setOnClickListener {
            scanType = barcodeType
            refreshTypeSelection()
        }

        // 闪光灯开关
        findViewById<ImageView>(R.id.btnFlash).setOnClickListener {
            toggleFlash()
        }

        // 相册选择
        ClickUtil.setOnSingleClickListener(
            findViewById<ImageView>(R.id.btnAlbum),
            object : ClickUtil.OnSingleClickListener {
                override fun onSingleClick() {
                    // The picker is started from the callback given to checkPermissions, using
                    // request code 2 for the permission step.
                    this@ScanActivity.checkPermissions(storagePermissions, 2) {
                        startActivityForResult(
                            Intent(this@ScanActivity, AlbumPickerActivity::class.java),
                            1000
                        )
                    }
                }
            }
        )
    }

    /**
     * Builds and binds the preview and analysis use cases for the back camera. It is called on
     * first init and again on every mode switch, each time with new use case instances.
     */
    @SuppressLint("NewApi")
    private fun bindCameraUseCases() {
        // Only the ratio of the two sides is used, from the window bounds on API 30 and up and
        // from the real display metrics below that.
        val metrics = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val wm = windowManager.currentWindowMetrics
            DisplayMetrics().apply {
                widthPixels = wm.bounds.width()
                heightPixels = wm.bounds.height()
            }
        } else {
            val display = windowManager.defaultDisplay
            DisplayMetrics().apply {
                @Suppress("DEPRECATION")
                display.getRealMetrics(this)
            }
        }

        // 计算最佳宽高比
        val aspectRatio = calculateAspectRatio(metrics.widthPixels, metrics.heightPixels)

        // 设置预览
        val rotation = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The activity's display can be null on API 30 and up; 0 then stands for the natural
            // orientation.
            display?.rotation ?: 0
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.rotation
        }

        // Preview and analysis share one aspect ratio and rotation, so the analyzer's scale from
        // preview size to image size matches what is shown on screen.
        val preview = Preview.Builder()
            .setTargetAspectRatio(aspectRatio)
            .setTargetRotation(rotation)
            .build()

        // 设置图像分析
        val analysis = ImageAnalysis.Builder()
            .setTargetAspectRatio(aspectRatio)
            .setTargetRotation(rotation)
            .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
            .build()

        // With STRATEGY_KEEP_ONLY_LATEST, frames that arrive while an analysis is still open are
        // dropped, so each ImageProxy must be closed for new frames to flow.
        analysis.setAnalyzer(analysisExecutor, createAnalyzer())
        imageAnalysis = analysis

        // unbindAll releases the previous preview and analysis before the new ones bind. A failed
        // bind is only logged, and the camera field keeps its previous value.
        try {
            // 清除之前绑定

            cameraProvider.unbindAll()

            // 选择后置摄像头
            val cameraSelector = CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build()

            // 绑定到生命周期
            val camera = cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                preview,
                analysis
            )
            // A rebind (mode switch) keeps the torch as the user left it.
            camera.cameraControl.enableTorch(torchOn)
            
            // 设置自动对焦
            val previewView = findViewById<PreviewView>(R.id.previewView)
            // The point is created in PreviewView coordinates at the view's center, so autofocus
            // targets the middle of the screen and is cancelled after three seconds.
            var autoFocusPoint = SurfaceOrientedMeteringPointFactory(previewView.width.toFloat(), previewView.height.toFloat())
                .createPoint(previewView.width / 2f, previewView.height / 2f)
            var autoFocusAction = FocusMeteringAction.Builder(autoFocusPoint)
                .addPoint(autoFocusPoint, FocusMeteringAction.FLAG_AF)
                .setAutoCancelDuration(3, TimeUnit.SECONDS)
                .build()
            camera.cameraControl.startFocusAndMetering(autoFocusAction)
            
            // Stored only after the binding and the focus request succeed, so toggleFlash acts on
            // the current camera.
            this.camera = camera

            // 附加表面提供程序
            preview.setSurfaceProvider(previewView.surfaceProvider)

        } catch (e: Exception) {
            Log.e("SCAN_ACTION", "Use case binding failed", e)
        }
    }

    /**
     * Chooses between the two CameraX ratios by distance from the long-to-short side ratio. For
     * example, 1080×2400 gives 2.222, which is 0.889 from 4:3 and 0.444 from 16:9, so it returns
     * RATIO_16_9.
     */
    private fun calculateAspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        // On a tie, 4:3 is chosen, because the comparison uses <=.
        return if (abs(previewRatio - 4.0 / 3.0) <= abs(previewRatio - 16.0 / 9.0)) {
            AspectRatio.RATIO_4_3
        } else {
            AspectRatio.RATIO_16_9
        }
    }

    /**
     * Each bind gets a fresh analyzer, but all of them share the activity's throttle and canScan
     * state.
     */
    private fun createAnalyzer(): ImageAnalysis.Analyzer {
        return object : ImageAnalysis.Analyzer {

            @ExperimentalGetImage
            override fun analyze(imageProxy: ImageProxy) {
                // 节流控制 - 限制分析频率
                val currentTime = System.currentTimeMillis()
                // With a 200 ms gap, a frame at t=1000 is analyzed, one at 1150 is closed unread,
                // and one at 1210 is analyzed.
                if (currentTime - lastAnalyzeTime < analyzeIntervalMs) {
                    imageProxy.close()
                    return
                }
                // The timestamp is updated before the canScan check, so frames that arrive while
                // scanning is blocked still count toward the throttle.
                lastAnalyzeTime = currentTime

                // Blocked frames are closed at once, so the camera keeps delivering frames until
                // the activity finishes.
                if (!canScan) {
                    imageProxy.close()
                    return
                }

                // When the proxy has no image, the elvis branch closes it. Every path through
                // analyze ends with the proxy closed.
                imageProxy.image?.let { mediaImage ->
                    try {
                        // 坐标转换逻辑
                        val previewView = findViewById<PreviewView>(R.id.previewView)
                        val frameView = findViewById<ScanFrameView>(R.id.scanFrameView)
                        // The frame rectangle is treated as coordinates within the PreviewView's
                        // width and height in the scaling below.
                        val screenRect = frameView.getFrameRect()

                        // 1. 获取图像参数
                        val imageWidth = mediaImage.width.toFloat()
                        val imageHeight = mediaImage.height.toFloat()
                        val previewWidth = previewView.width.toFloat()
                        val previewHeight = previewView.height.toFloat()
                        val rotation = imageProxy.imageInfo.rotationDegrees

                        // 2. 坐标系转换
                        val scanFrameInImageSpace = when (rotation) {
                            // For 90°, the screen's vertical axis maps to the image's x axis and
                            // the mirrored horizontal axis to its y axis. With a 1080×1920
                            // preview, a 1280×720 image and a frame of (240,660,840,1260), the
                            // result is (440,160,840,560).
                            90 -> RectF(
                                screenRect.top / previewHeight * imageWidth,
                                (previewWidth - screenRect.right) / previewWidth * imageHeight,
                                screenRect.bottom / previewHeight * imageWidth,
                                (previewWidth - screenRect.left) / previewWidth * imageHeight
                            )

                            // For 180°, both axes are mirrored before scaling.
                            180 -> RectF(
                                (previewWidth - screenRect.right) / previewWidth * imageWidth,
                                (previewHeight - screenRect.bottom) / previewHeight * imageHeight,
                                (previewWidth - screenRect.left) / previewWidth * imageWidth,
                                (previewHeight - screenRect.top) / previewHeight * imageHeight
                            )

                            // For 270°, the screen's vertical axis is mirrored into the image's x
                            // axis, and the horizontal axis maps directly to its y axis.
                            270 -> RectF(
                                (previewHeight - screenRect.bottom) / previewHeight * imageWidth,
                                screenRect.left / previewWidth * imageHeight,
                                (previewHeight - screenRect.top) / previewHeight * imageWidth,
                                screenRect.right / previewWidth * imageHeight
                            )

                            else -> RectF(
                                screenRect.left / previewWidth * imageWidth,
                                screenRect.top / previewHeight * imageHeight,
                                screenRect.right / previewWidth * imageWidth,
                                screenRect.bottom / previewHeight * imageHeight
                            )
                        }

                        // 3. 创建输入图像
                        val inputImage = InputImage.fromMediaImage(mediaImage, rotation)
                        // Chosen per frame, so a mode switch affects the very next analyzed frame.
                        val scanner = when (scanType) {
                            qrType -> qrScanner
                            barcodeType -> barcodeScanner
                            else -> qrScanner
                        }

                        // 4. 使用 ML Kit 识别
                        scanner.process(inputImage)
                            .addOnSuccessListener { barcodes ->
                                for (barcode in barcodes) {
                                    // Codes without a bounding box are skipped. The loop stops at
                                    // the first code whose box passes the frame test.
                                    val bounds = barcode.boundingBox
                                    // 检查条码是否在扫描框内
                                    if (bounds != null && isInsideFrame(bounds, scanFrameInImageSpace.toRect(), rotation)) {
                                        // The Task listener runs on the main thread, and
                                        // handleBarcode's canScan check stops a second result from
                                        // another in-flight frame.
                                        handleBarcode(barcode)
                                        // 处理完一个条码后退出循环
                                        break
                                    }
                                }
                            }
                            .addOnFailureListener { e ->
                                // 处理识别失败
                                Log.e("SCAN_ACTION", "Barcode scan failed: ${e.message}")
                            }
                            .addOnCompleteListener { imageProxy.close() }
                    } catch (e: Exception) {
                        Log.e("SCAN_ACTION", "Error processing image: ${e.message}")
                        e.printStackTrace()
                        // The completion listener was never attached on this path, so the proxy is
                        // closed here instead.
                        imageProxy.close()
                    }
                } ?: imageProxy.close()
            }

            /**
             * Maps the four corners of the box into the frame's coordinate space by rotation, and
             * accepts the box only when every corner lies inside, edges included.
             */
            fun isInsideFrame(
                boundingBox: Rect,
                frameRect: Rect,
                rotation: Int
            ): Boolean {
                // 按旋转角度将 ML Kit 边界框的角点转换到图像坐标系
                val corners = when (rotation) {
                    // At 90°, x comes from top or bottom and y from right or left. A box
                    // (10,20,30,40) gives the corners (20,30), (40,30), (40,10) and (20,10).
                    90 -> listOf(
                        Point(boundingBox.top, boundingBox.right),
                        Point(boundingBox.bottom, boundingBox.right),
                        Point(boundingBox.bottom, boundingBox.left),
                        Point(boundingBox.top, boundingBox.left)
                    )

                    180 -> listOf(
                        Point(boundingBox.right, boundingBox.bottom),
                        Point(boundingBox.left, boundingBox.bottom),
                        Point(boundingBox.left, boundingBox.top),
                        Point(boundingBox.right, boundingBox.top)
                    )

                    270 -> listOf(
                        Point(boundingBox.bottom, boundingBox.left),
                        Point(boundingBox.top, boundingBox.left),
                        Point(boundingBox.top, boundingBox.right),
                        Point(boundingBox.bottom, boundingBox.right)
                    )

                    else -> listOf( // 0rotation
                        Point(boundingBox.left, boundingBox.top),
                        Point(boundingBox.right, boundingBox.top),
                        Point(boundingBox.right, boundingBox.bottom),
                        Point(boundingBox.left, boundingBox.bottom)
                    )
                }

                // 检查所有角点是否都在扫描框内
                return corners.all { point ->
                    point.x >= frameRect.left &&
                            point.x <= frameRect.right &&
                            point.y >= frameRect.top &&
                            point.y <= frameRect.bottom
                }

            }
        }
    }

    /**
     * Reopens scanning and rebinds the camera for the new mode, then keeps both mode buttons'
     * selection in step with scanType.
     */
    private fun refreshTypeSelection() {
        canScan = true

        bindCameraUseCases()

        findViewById<TextView>(R.id.btnQrCode).isSelected = (scanType == qrType)
        findViewById<TextView>(R.id.btnBarcode).isSelected = (scanType == barcodeType)
    }

    /**
     * The state and the icon flip even when no camera is bound yet, and the stored state is
     * applied on the next bind.
     */
    private fun toggleFlash() {
        try {
            // 切换闪光灯状态
            torchOn = !torchOn

            // 设置闪光灯状态
            camera?.cameraControl?.enableTorch(torchOn)

            // 更新UI
            findViewById<ImageView>(R.id.btnFlash).setImageResource(
                if (torchOn) R.drawable.icon_hand2 else R.drawable.icon_hand
            )
        } catch (e: Exception) {
            Log.e("SCAN_ACTION", "Failed to toggle flash: ${e.message}")
            Toast.makeText(this, "闪光灯控制失败", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Routes by ML Kit value type to the result screen and finishes this activity. A URL or raw
     * value that is null reopens scanning instead of launching anything.
     */
    private fun handleBarcode(barcode: Barcode) {
        // 防止重复扫描
        if (!canScan) return
        // Cleared before any branch runs, so a second call that arrives during launch is ignored.
        canScan = false

        when (barcode.valueType) {
            Barcode.TYPE_URL -> {
                val url = barcode.url?.url ?: run { canScan = true; return }
                startActivity(
                    Intent(this, ScanResultActivity::class.java)
                        .putExtra("scan_type", "url")
                        .putExtra("scan_content", url)
                )
                finish()
            }

            Barcode.TYPE_WIFI -> {
                val ssid = barcode.wifi?.ssid ?: ""
                val password = barcode.wifi?.password ?: ""
                // When wifi data is missing, 0 is passed and goes through the same lookup as any
                // other encryption value.
                val encryption = getEncryptionName(barcode.wifi?.encryptionType ?: 0)
                startActivity(
                    Intent(this, ScanResultActivity::class.java)
                        .putExtra("scan_type", "wifi")
                        .putExtra("ssid", ssid)
                        .putExtra("password", password)
                        .putExtra("type", encryption)
                )
                finish()
            }

            else -> {
                // A code with no raw value opens nothing, and scanning goes on.
                val rawValue = barcode.rawValue ?: run { canScan = true; return }
                // isBar takes the barcode button's selection, which initView and
                // refreshTypeSelection keep matched to scanType.
                startActivity(
                    Intent(this, ScanResultActivity::class.java)
                        .putExtra("scan_type", "txt")
                        .putExtra("scan_content", rawValue)
                        .putExtra("isBar", findViewById<TextView>(R.id.btnBarcode).isSelected)
                )
                finish()
            }
        }
    }

    /**
     * The casts truncate toward zero, so RectF(440.9, 160.2, 840.7, 560.5) becomes Rect(440, 160,
     * 840, 560).
     */
    fun RectF.toRect(): Rect {
        return Rect(left.toInt(), top.toInt(), right.toInt(), bottom.toInt())
    }

    /**
     * Turns ML Kit's Wi-Fi encryption constants into display labels; any other value gives "NONE".
     */
    private fun getEncryptionName(encryptionType: Int): String {
        return when (encryptionType) {
            Barcode.WiFi.TYPE_OPEN -> "开放"
            Barcode.WiFi.TYPE_WPA -> "WPA加密"
            Barcode.WiFi.TYPE_WEP -> "WEP加密"
            else -> "NONE"
        }
    }

    /**
     * Provider retrieval is asynchronous, and binding happens only once the future completes.
     */
    private fun initCamera() {
        // 初始化相机
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        // The main executor runs this listener on the UI thread, where bindToLifecycle and the
        // view lookups in bindCameraUseCases must run.
        cameraProviderFuture.addListener({
            cameraProvider = cameraProviderFuture.get()
            bindCameraUseCases()
        }, ContextCompat.getMainExecutor(this))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops the analysis thread from accepting further work once the activity is destroyed.
        analysisExecutor.shutdown()
    }

    // 添加读取相册图片的启动回调
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Handles only the picker launched with 1000. A cancelled or empty result does nothing.
        if (requestCode == 1000 && resultCode == RESULT_OK && data != null) {
            val imageUri = data.data
            if (imageUri == null) return
            try {
                // 从Uri创建InputImage
                lifecycleScope.launch(Dispatchers.IO) {
                    // 后台线程处理
                    try {
                        // Decoding from the Uri runs on the IO dispatcher, and a read or decode
                        // failure is caught below and shown as a toast.
                        val image = InputImage.fromFilePath(
                            this@ScanActivity,
                            imageUri
                        )

                        // 使用ML Kit处理
                        withContext(Dispatchers.Main) { // 主线程更新UI
                            val scanner = when (scanType) {
                                qrType -> qrScanner
                                barcodeType -> barcodeScanner
                                else -> qrScanner
                            }

                            // Unlike the live path, no scan-frame check applies here, so a code
                            // anywhere in the photo can be accepted.
                            scanner.process(image)
                                .addOnSuccessListener { barcodes ->
                                    // 过滤出符合当前 scanType 的条码
                                    val validBarcodes = barcodes.filter { barcode ->
                                        when (scanType) {
                                            // QR mode keeps only QR results, in case the chosen
                                            // client returns other formats.
                                            qrType -> barcode.format == Barcode.FORMAT_QR_CODE
                                            // Barcode mode accepts any non-QR format.
                                            barcodeType -> barcode.format != Barcode.FORMAT_QR_CODE
                                            else -> true
                                        }
                                    }

                                    // Only the first filtered code is handled, through the same
                                    // canScan gate as the live path.
                                    if (validBarcodes.isNotEmpty()) {
                                        // 选择第一个匹配的条码
                                        handleBarcode(validBarcodes[0])
                                    } else {
                                        Toast.makeText(
                                            this@ScanActivity,
                                            when (scanType) {
                                                qrType -> "未发现二维码"
                                                barcodeType -> "未发现条形码"
                                                else -> "未发现可识别的码"
                                            },
                                            Toast.LENGTH_SHORT
                                        ).show()
                                    }
                                }
                                .addOnFailureListener { e ->
                                    // 错误处理
                                    Log.e("SCAN_ACTION", "识别失败", e)
                                }
                        }
                    } catch (e: Exception) {
                        // Switches back to the main thread before showing the toast, because the
                        // failure was caught on the IO dispatcher.
                        withContext(Dispatchers.Main) {
                            Toast.makeText(
                                this@ScanActivity,
                                "图片处理失败: ${e.message}",
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    }
                }
            } catch (e: Exception) {
                // This catch covers only launching the coroutine; failures inside it are handled
                // by the inner catch.
                Toast.makeText(this, "图片获取失败: ${e.message}", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
