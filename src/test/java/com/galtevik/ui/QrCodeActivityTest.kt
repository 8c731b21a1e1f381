/*
 * Drives QrCodeActivity opened from the home tab's QR entry. For each content kind it fills the
 * fields, generates, and decodes the shown bitmap with ZXing to check the encoded text. It then
 * grants the storage permission so the code is saved. A second test checks the empty-field toasts
 * and what switching kinds clears. click idles the main looper after each tap, so the screen's
 * posted work has run before any assertion.
 */
package com.galtevik.ui

import android.content.Intent
import android.graphics.Bitmap
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import app.config.utils.StorageUtils
import app.options.utils.PermissionGate
import com.alridor.adnmsfg.MainActivity
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.hzlc.qr.sssewm.R
import org.junit.After
import org.junit.Assert.assertEquals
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
import java.io.File

@RunWith(RobolectricTestRunner::class)
class QrCodeActivityTest {

    @After
    fun tearDown() = stopKoin()

    private val app get() = RuntimeEnvironment.getApplication()

    /** The intent the home tab's entry [id] starts, as a user taps it. */
    private fun homeEntry(id: Int): Intent {
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    private fun start(intent: Intent): QrCodeActivity =
        Robolectric.buildActivity(QrCodeActivity::class.java, intent).setup().get()

    private fun QrCodeActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun QrCodeActivity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The bitmap the shown dialog's callback holds, read from its pixels. */
    private fun QrCodeActivity.shownCode(): String {
        // Reads the dialog's private callback field by reflection, then that object's $qrBitmap
        // field, to reach the bitmap shown.
        val callback = loadingDialog!!.javaClass.getDeclaredField("callback").apply { isAccessible = true }.get(loadingDialog)
        val bitmap = callback.javaClass.getDeclaredField("\$qrBitmap").apply { isAccessible = true }.get(callback) as Bitmap
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        // The ARGB pixels feed ZXing's luminance source; decode throws if no QR code is found,
        // failing the test.
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }

    @Test
    fun generatesEachKindShowsTheDialogAndSavesAfterPermission() {
        val entry = homeEntry(R.id.tv_qrcode)
        // Saved codes are expected as PNG files in a folder named after the app under the external
        // directory.
        val folder = File(StorageUtils.getExternalDir(), app.getString(R.string.app_name))
        // Each case gives the kind to select, the fields to fill, and the exact text the code must
        // encode; a contact with no second phone still writes that line, empty.
        val cases = listOf(
            Triple(R.id.rb_wenben, listOf(R.id.et_wenben to "hello"), "hello"),
            Triple(R.id.rb_wangzhi, listOf(R.id.et_wangzhi to "https://example.org"), "https://example.org"),
            Triple(R.id.rb_lianxiren, listOf(R.id.et_name to "张三", R.id.et_contact_one to "13800138000"),
                "姓名:张三\n联系电话1:13800138000\n联系电话2:\n"),
            Triple(R.id.rb_wifi, listOf(R.id.et_title to "Home;5G", R.id.et_password to "abc:123"),
                "WIFI:S:Home\\;5G;T:WPA;P:abc\\:123;;"),
        )
        for ((index, case) in cases.withIndex()) {
            val (mode, fields, expected) = case
            // A fresh screen each time, so each save waits on its own permission request.
            shadowOf(app).denyPermissions(*PermissionGate.storagePermissions())
            val activity = start(entry)
            activity.click(mode)
            // For WiFi the WPA option is chosen, giving T:WPA; the ; in Home;5G and the : in
            // abc:123 each gain a backslash in the encoded text.
            if (mode == R.id.rb_wifi) activity.click(R.id.rb_wap_info)
            fields.forEach { (id, text) -> activity.type(id, text) }
            activity.click(R.id.btn_generate)

            // Valid input shows loadingDialog at once, before any permission is granted.
            assertTrue(activity.loadingDialog!!.isShowing)
            assertEquals(expected, activity.shownCode())
            // The gate asked for the storage permission; granting it saves the code.
            val request = shadowOf(activity).lastRequestedPermission
            shadowOf(app).grantPermissions(*request.requestedPermissions)
            // The grant results array is all zeros, which is PackageManager.PERMISSION_GRANTED for
            // every permission.
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                IntArray(request.requestedPermissions.size))
            shadowOf(Looper.getMainLooper()).idle()

            // The folder keeps earlier rounds' files, so after round index it holds index + 1
            // codes; the third round, index 2, expects 3.
            val files = folder.listFiles()!!.filter { it.name.endsWith(".png") }.sortedBy { it.name }
            assertEquals(index + 1, files.size)
            // Each save also inserts a MediaStore image row whose display name matches the last
            // file by name.
            val row = shadowOf(app.contentResolver).insertStatements.last()
            assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row.uri)
            assertEquals(files.last().name, row.contentValues.getAsString(MediaStore.Images.Media.DISPLAY_NAME))
        }
    }

    @Test
    fun emptyFieldsToastAndSwitchingClearsHiddenPanels() {
        val activity = start(homeEntry(R.id.tv_qrcode))
        // Each case gives a kind, the fields filled, and the toast expected; no case may open the
        // dialog.
        val empty = listOf(
            Triple(R.id.rb_wenben, listOf<Pair<Int, String>>(), "请输入文本"),
            Triple(R.id.rb_wangzhi, listOf(), "请输入网址"),
            Triple(R.id.rb_lianxiren, listOf(), "姓名"),
            Triple(R.id.rb_lianxiren, listOf(R.id.et_name to "张三"), "联系电话1"),
            Triple(R.id.rb_wifi, listOf(), "名称"),
            Triple(R.id.rb_wifi, listOf(R.id.et_title to "Home"), "密码"),
        )
        for ((mode, fields, message) in empty) {
            // Switches to another kind first, so selecting the case's kind is a change even when
            // it repeats the previous case's kind.
            activity.click(if (mode == R.id.rb_wenben) R.id.rb_wifi else R.id.rb_wenben)
            activity.click(mode)
            fields.forEach { (id, text) -> activity.type(id, text) }
            activity.click(R.id.btn_generate)
            assertEquals(message, ShadowToast.getTextOfLatestToast())
            assertNull(activity.loadingDialog)
        }

        activity.type(R.id.et_title, "Home")
        activity.type(R.id.et_password, "abc123")
        // The WiFi fields and the WEP option are set before leaving WiFi.
        activity.click(R.id.rb_wep)
        activity.click(R.id.rb_lianxiren)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.ll_lianxiren).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_wifi).visibility)
        // Switching to contact empties the WiFi fields and resets encryption to rb_wap.
        assertEquals("", activity.findViewById<EditText>(R.id.et_title).text.toString())
        assertEquals("", activity.findViewById<EditText>(R.id.et_password).text.toString())
        assertTrue(activity.findViewById<RadioButton>(R.id.rb_wap).isChecked)
    }
}
