/*
 * Scans codes in ScanActivity, reached through the home screen's scan entry, and checks
 * ScanResultActivity for what was found. Pictures are made with ZXing and the JDK: code draws a
 * symbol onto a 400×400 white PNG. see hands that file to VirtualCamera through its picture
 * property, while pick delivers it through the album picker instead. Results arrive from work on
 * other threads, so resultOf, until and pause keep idling the main looper while waiting on wall
 * time. tearDown clears every system property the tests set and stops Koin.
 */
package com.quanenex.scanner

import android.Manifest
import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.VirtualCamera
import androidx.recyclerview.widget.RecyclerView
import com.alridor.adnmsfg.MainActivity
import com.alridor.adnmsfg.camekrg.addToGallery
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.hzlc.qr.sssewm.R
import common.permission.util.storagePermissions
import common.util.core.SpStore
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.awt.image.BufferedImage
import java.io.File
import java.time.Duration
import javax.imageio.ImageIO

/** Scanning: ScanActivity opened from the home screen's scan entry, then its result screen. */
@RunWith(RobolectricTestRunner::class)
class ScanActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    /** ScanActivity reads its display (Activity.getDisplay): the activity needs a visual context, as on a device. */
    @Before
    fun activityContexts() {
        System.setProperty("robolectric.createActivityContexts", "true")
    }

    @After
    fun tearDown() {
        System.clearProperty("robolectric.createActivityContexts")
        System.clearProperty(VirtualCamera.PICTURE_PROPERTY)
        System.clearProperty("api.port")
        stopKoin()
    }

    @Test
    fun cameraScanOfUrlWithFlash() {
        val scan = startScan()
        val flash = scan.findViewById<ImageView>(R.id.btnFlash)
        // The first tap turns the back camera's torch on and swaps the button image; the second
        // reverses both.
        tap(flash)
        assertTrue(VirtualCamera.BACK.isTorchOn)
        assertEquals(R.drawable.icon_hand2, shadowOf(flash.drawable).createdFromResId)
        tap(flash)
        assertFalse(VirtualCamera.BACK.isTorchOn)
        assertEquals(R.drawable.icon_hand, shadowOf(flash.drawable).createdFromResId)

        // A 160×160 QR symbol at (120, 120) spans 120 to 279 on both axes, the middle of the
        // 400×400 picture.
        see(code("https://example.org/a", BarcodeFormat.QR_CODE, 160, 160, 120, 120))
        val result = open(resultOf(scan))
        assertEquals("网址：https://example.org/a", text(result, R.id.tv_url))
        tap(result.findViewById(R.id.tv_copy_url))
        assertEquals("https://example.org/a", clip())
        tap(result.findViewById(R.id.tv_open_url))
        val view = shadowOf(result).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://example.org/a", view.dataString)
    }

    @Test
    fun albumScanOfTextWifiAndNothing() {
        // The album path leads to the same result screen; plain text is shown in ly_txt.
        var result = open(resultOf(pick(startScan(), code("hello 世界", BarcodeFormat.QR_CODE, 200, 200, 100, 100))))
        assertEquals(View.VISIBLE, result.findViewById<View>(R.id.ly_txt).visibility)
        assertEquals("内容：hello 世界", text(result, R.id.tv_txt))
        tap(result.findViewById(R.id.tv_copy_txt))
        assertEquals("hello 世界", clip())

        // A WiFi payload is split into name, password and encryption, each under its own label.
        result = open(resultOf(pick(startScan(), code("WIFI:S:Home;T:WPA;P:abc123;;", BarcodeFormat.QR_CODE, 200, 200, 100, 100))))
        assertEquals("名称：Home", text(result, R.id.tv_wifi_name))
        assertEquals("密码：abc123", text(result, R.id.tv_wifi_password))
        assertEquals("加密方式：WPA加密", text(result, R.id.tv_wifi_way))
        tap(result.findViewById(R.id.iv_copy_password))
        assertEquals("abc123", clip())

        // A blank white picture holds no code: the scan screen toasts, stays open and starts
        // nothing.
        val scan = pick(startScan(), picture(400, 400) {})
        until { ShadowToast.getTextOfLatestToast() == "未发现二维码" }
        assertFalse(scan.isFinishing)
        assertNull(shadowOf(scan).nextStartedActivity)
    }

    @Test
    fun barcodeModeLooksUpProduct() {
        // The product lookup reaches StandInServer through api.port.
        System.setProperty("api.port", StandInServer.start().toString())
        val scan = startScan()
        tap(scan.findViewById(R.id.btnBarcode))
        // An EAN-13 symbol of 226×100 at (87, 150) spans x 87 to 312 and y 150 to 249, inside the
        // picture.
        see(code("6901234567892", BarcodeFormat.EAN_13, 226, 100, 87, 150))
        val found = resultOf(scan)
        assertTrue(found.getBooleanExtra("isBar", false))
        // No appkey is stored before the result screen opens; after the lookup one is.
        assertEquals("", SpStore.get("appkey"))
        val result = open(found)
        assertEquals("条形码内容", text(result, R.id.tv_title))
        // The product fields fill in asynchronously, so the brand text is polled for.
        until { text(result, R.id.tv_brand) == "商品名称：天然饮用水" }
        assertEquals("商品/品名：清泉", text(result, R.id.tv_name))
        assertEquals("价格：2.00", text(result, R.id.tv_price))
        assertEquals("条形码：6901234567892", text(result, R.id.tv_bar))
        assertTrue(SpStore.get("appkey").isNotEmpty())

        // A number the service does not know leaves the layout's values.
        val unknown = open(Intent(found).putExtra("scan_content", "1234567890128"))
        // No event marks a lookup that found nothing, so the test waits 1.5 s and then checks.
        pause(1500)
        assertEquals("商品名称：", text(unknown, R.id.tv_brand))
    }

    @Test
    fun onlyCodesInsideTheFrameAndOfTheModeCount() {
        // A 110×110 symbol in the top-left corner, spanning 0 to 109, must give no result within
        // 1.5 s.
        see(code("https://example.org/a", BarcodeFormat.QR_CODE, 110, 110, 0, 0))
        val scan = startScan()
        pause(1500)
        assertNull(shadowOf(scan).nextStartedActivity)

        tap(scan.findViewById(R.id.btnBarcode))
        // In barcode mode a centred QR symbol is ignored as well, and the screen stays open.
        see(code("https://example.org/a", BarcodeFormat.QR_CODE, 160, 160, 120, 120))
        pause(1500)
        assertNull(shadowOf(scan).nextStartedActivity)
        assertFalse(scan.isFinishing)

        // Back in QR mode, the same picture, still set, is decoded and classified as url.
        tap(scan.findViewById(R.id.btnQrCode))
        assertEquals("url", resultOf(scan).getStringExtra("scan_type"))
    }

    /** The home screen's scan entry, with the camera permission granted. */
    private fun startScan(): ScanActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup().get()
        tap(main.findViewById(R.id.rl_scan))
        return Robolectric.buildActivity(ScanActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    private var gallery: Uri? = null

    /** Picks [file] in the album picker as a user would, with the host's MediaStore holding it. */
    private fun pick(scan: ScanActivity, file: File): ScanActivity {
        shadowOf(app).grantPermissions(*storagePermissions)
        tap(scan.findViewById(R.id.btnAlbum))
        val request = shadowOf(scan).nextStartedActivityForResult
        assertEquals(1000, request.requestCode)
        // startActivityForResult also records the intent as a started activity; taking it here
        // leaves resultOf to see only the result screen.
        shadowOf(scan).nextStartedActivity
        // The gallery holds just this picture.
        gallery?.let { app.contentResolver.delete(it, null, null) }
        gallery = addToGallery(file.name, "image/png", file.readBytes())
        val picker = Robolectric.buildActivity(AlbumPickerActivity::class.java, request.intent).setup().get()
        // Tapping the first row of rv_album picks the picture and sets RESULT_OK.
        tap(picker.findViewById<RecyclerView>(R.id.rv_album).getChildAt(0))
        assertEquals(Activity.RESULT_OK, shadowOf(picker).resultCode)
        // Feeds the picker's result into the scan screen as the system would deliver it.
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(picker).resultIntent)
        return scan
    }

    private fun resultOf(scan: ScanActivity): Intent {
        var next: Intent? = null
        // nextStartedActivity returns null until the scan screen has started something, so it is
        // polled.
        until { next = shadowOf(scan).nextStartedActivity; next != null }
        assertEquals(ScanResultActivity::class.java.name, next!!.component!!.className)
        assertTrue(scan.isFinishing)
        return next!!
    }

    private fun open(intent: Intent) = Robolectric.buildActivity(ScanResultActivity::class.java, intent).setup().get()

    private fun see(file: File) = System.setProperty(VirtualCamera.PICTURE_PROPERTY, file.path)

    private fun code(text: String, format: BarcodeFormat, w: Int, h: Int, x: Int, y: Int): File {
        // UTF-8 is requested so text such as the Chinese sample encodes as given.
        val m: BitMatrix = MultiFormatWriter().encode(text, format, w, h, mapOf(EncodeHintType.CHARACTER_SET to "UTF-8"))
        // Each set module of the matrix becomes a black pixel at (x + i, y + j); a symbol reaching
        // past 400 makes setRGB throw.
        return picture(400, 400) { img -> for (i in 0 until m.width) for (j in 0 until m.height) if (m[i, j]) img.setRGB(x + i, y + j, 0) }
    }

    /** A white PNG written with the JDK, [draw] adding the code. */
    private fun picture(w: Int, h: Int, draw: (BufferedImage) -> Unit): File {
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        for (i in 0 until w) for (j in 0 until h) img.setRGB(i, j, 0xFFFFFF)
        draw(img)
        return File.createTempFile("scan", ".png", app.cacheDir).also { ImageIO.write(img, "png", it) }
    }

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()

    private fun clip() = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    private fun tap(view: View) {
        // Advances the main looper's clock by a second first, so time-delayed main-thread work is
        // due and runs before the click; idling afterwards runs what the click posted.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1))
        view.performClick()
        shadowOf(getMainLooper()).idle()
    }

    private fun pause(ms: Long) {
        val end = System.currentTimeMillis() + ms
        // Built on until, so the main looper keeps being idled during the pause.
        until { System.currentTimeMillis() > end }
    }

    /** Idles the main looper until [done] holds (work on other threads), failing after 10 s. */
    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(getMainLooper()).idle()
            // Each round idles, then sleeps 20 ms to give other threads time.
            Thread.sleep(20)
        }
    }
}
