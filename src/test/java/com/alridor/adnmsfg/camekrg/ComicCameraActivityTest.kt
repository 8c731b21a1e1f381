/*
 * Tests the camera screen through real taps, with a picture named by system property as the
 * camera's output. It checks what the photo picker receives in single and multi mode, and the
 * refusals when the camera is unbound or the page cap is reached. It also covers the card list
 * with its tip dialog, overlay and grid toggle, and the back confirmation. Capture finishes on
 * other threads, so results are awaited with waitFor.
 */
package com.alridor.adnmsfg.camekrg

import android.Manifest
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dadoiaoe.kdjakf.Photo
import com.dkjakf.kjejsf.FunctionListAdapter
import com.hzlc.qr.sssewm.R
import common.util.ext.DateFormatter
import common.widget.dialog.TipDialog
import org.junit.After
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ComicCameraActivityTest {
    /**
     * Read fresh each time, since Robolectric gives every test a new application.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    /**
     * The isagin and isSelectorqNumber extras are added only when isagin is not 0.
     */
    private fun open(contentType: Int, isagin: Int = 0, number: Int = 0): ComicCameraActivity {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val intent = Intent(app, ComicCameraActivity::class.java).putExtra("contentType", contentType)
        if (isagin != 0) intent.putExtra("isagin", isagin).putExtra("isSelectorqNumber", number)
        // Idles once more so that work posted during setup has run.
        return Robolectric.buildActivity(ComicCameraActivity::class.java, intent).setup().get()
            .also { shadowOf(getMainLooper()).idle() }
    }

    /** Pages already taken, set directly. */
    private fun takePages(act: ComicCameraActivity, n: Int) =
        ComicCameraActivity::class.java.getDeclaredField("capturedPaths").apply { isAccessible = true }
            .set(act, MutableList(n) { "/pages/$it.png" })

    @Test
    fun fileScanShotGoesToPicker() {
        val picture = writePicture(File(app.cacheDir, "seen.png"), 0x3366CC)
        // Points camera.image at the picture; the checks below expect its colour in the shot.
        System.setProperty("camera.image", picture.path)
        val act = open(0)
        tap(act.findViewById(R.id.take_photo_button))
        // Polls because the shot is handled off the main thread.
        waitFor { shadowOf(act).peekNextStartedActivityForResult() != null }
        val started = shadowOf(act).nextStartedActivityForResult
        assertEquals(998, started.requestCode)
        assertEquals(PhotoPickerActivity::class.java.name, started.intent.component!!.className)
        val photo = started.intent.getParcelableExtra<Photo>("photos")!!
        assertEquals(1, photo.paths.size)
        // The picker gets a new file of the same colour, not the source file.
        assertTrue(photo.paths[0] != picture.path && colourOf(photo.paths[0]) == 0x3366CC)
        assertEquals("文件扫描", photo.type)
        // The label is the type followed by the timestamp formatted with DateFormatter.
        assertEquals("文件扫描" + DateFormatter.format(photo.timestamp), photo.label)
        assertEquals(0, started.intent.getIntExtra("contentType", -1))
        // Multi mode: shots gather behind the thumbnail and go on together with 下一步.
        val multi = open(0)
        tap(multi.findViewById(R.id.rb_take_more))
        for (n in listOf("1", "2")) {
            tap(multi.findViewById(R.id.take_photo_button))
            // The thumbnail counter is awaited after each shot before the next tap.
            waitFor { multi.findViewById<TextView>(R.id.tv_phone_number).text.toString() == n }
        }
        // Nothing is started until the next button is tapped.
        assertNull(shadowOf(multi).nextStartedActivityForResult)
        tap(multi.findViewById(R.id.tv_more_next))
        assertEquals(2, shadowOf(multi).nextStartedActivityForResult.intent.getParcelableExtra<Photo>("photos")!!.paths.size)
        // Permission granted only after the screen opened: the camera is not bound yet.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA)
        // Built while the camera permission is denied.
        val unbound = Robolectric.buildActivity(ComicCameraActivity::class.java, Intent(app, ComicCameraActivity::class.java)).setup().get()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        tap(unbound.findViewById(R.id.take_photo_button))
        // Granting the permission later does not bind the camera, so the shot fails with a toast.
        assertEquals("启动相机失败", ShadowToast.getTextOfLatestToast())
        // Multi mode with the caller's cap reached: the shot is refused.
        val capped = open(0, isagin = 2, number = 0)
        tap(capped.findViewById(R.id.rb_take_more))
        tap(capped.findViewById(R.id.take_photo_button))
        assertEquals("最多支持拍摄0张", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(capped).nextStartedActivityForResult)
    }

    @Test
    fun cardScanListOverlayAndGrid() {
        val act = open(1)
        val list = act.findViewById<RecyclerView>(R.id.ry_child_function)
        val adapter = list.adapter as FunctionListAdapter
        // Card scan lists the nine card types in this order.
        assertEquals(
            listOf("银行卡", "身份证", "户口本", "户口本(双拼)", "护照", "驾驶证", "行驶证", "卡证", "卡证(双拼)"),
            adapter.data.map { it.type })
        // A tip dialog is already showing when the screen opens; its labelled button is tapped to
        // go on.
        val tip = ShadowDialog.getLatestDialog() as TipDialog
        assertTrue(tip.isShowing)
        tap(findText(tip.window!!.decorView, "开始制作")!!)
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.ly_camera).visibility)
        // Both the camera layout and tv_card_back are visible afterwards.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.tv_card_back).visibility)

        tap(list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById(R.id.iv_function))
        // Tapping item 1 moves the selection off item 0.
        assertTrue(adapter.data[1].isSelected && !adapter.data[0].isSelected)
        // The overlay icon is checked by raw resource id.
        assertEquals(0x7f0c0016, shadowOf(act.findViewById<ImageView>(R.id.iv_market).drawable).createdFromResId)
        takePages(act, 2)
        tap(act.findViewById(R.id.take_photo_button))
        // With two pages set by reflection, the selected card's cap of 2 is reached, so the shot
        // is refused.
        assertEquals("最多支持拍摄2张", ShadowToast.getTextOfLatestToast())

        val grid = act.findViewById<ImageView>(R.id.iv_cameta_gril)
        tap(grid)
        // Each tap on the grid icon toggles the grid and swaps the icon.
        assertEquals(View.VISIBLE, act.findViewById<View>(R.id.gridview).visibility)
        assertEquals(0x7f0c0010, shadowOf(grid.drawable).createdFromResId)
        tap(grid)
        assertEquals(View.GONE, act.findViewById<View>(R.id.gridview).visibility)
        assertEquals(0x7f0c0011, shadowOf(grid.drawable).createdFromResId)
    }

    @Test
    fun backAsksOnlyWithPagesTaken() {
        val act = open(0)
        takePages(act, 1)
        act.onBackPressed()
        // With a page taken, back opens a confirmation instead of finishing.
        val dialog = ShadowDialog.getLatestDialog() as TipDialog
        assertTrue(findText(dialog.window!!.decorView, "返回将放弃已拍摄页面，确认返回吗？") != null)
        assertFalse(act.isFinishing)
        tap(findText(dialog.window!!.decorView, "确定")!!)
        // Confirming finishes the screen.
        assertTrue(act.isFinishing)

        val empty = open(0)
        empty.onBackPressed()
        // With no pages taken, back finishes at once.
        assertTrue(empty.isFinishing)
    }
}
