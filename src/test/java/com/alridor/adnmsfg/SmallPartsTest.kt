/*
 * Shows the app's small dialogs over PlaceholderActivity and checks their views. It covers the
 * message dialog's default text, which parts of ScanProgressDialog each type shows and how
 * progress is written, and that the dialogs do not return after the activity is recreated. It also
 * checks the theme AppSettings reports.
 */
package com.alridor.adnmsfg

import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import app.config.settings.AppSettings
import com.caltarex.filesave.ExportOptionsDialog
import com.caltarex.filesave.ScanProgressDialog
import com.caltarex.filesave.TextResultDialog
import com.hzlc.qr.sssewm.R
import com.ocr.bean.WordsResultBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SmallPartsTest {
    @After
    fun tearDown() = stopKoin()

    /**
     * Runs only what is due now; unlike idleFor, it does not move the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun placeholderOpensAndShowsTheDialogs() {
        val activity = Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get()
        assertFalse(activity.isFinishing)
        val fm = activity.supportFragmentManager

        val message = MessageDialogFragment()
        message.show(fm, "message")
        idle()
        // The dialog shows a default message when constructed without one.
        assertEquals("提示信息", message.requireView().findViewById<TextView>(R.id.tvMessage).text.toString())

        // type -> (close, spinner, bar, n/total, title, tip); tip text for type 3
        val expected = mapOf(
            0 to listOf(View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE),
            1 to listOf(View.GONE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE, View.GONE),
            2 to listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE),
            3 to listOf(View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE, View.VISIBLE)
        )
        // Each row's visibilities follow the order of the ids below.
        for ((type, visibility) in expected) {
            val dialog = ScanProgressDialog(activity, type)
            dialog.show(fm)
            idle()
            val v = dialog.requireView()
            val ids = listOf(R.id.iv_close, R.id.progressBar_cirle, R.id.scan_progressbar, R.id.tv_current_progress, R.id.tv_title, R.id.tv_tip)
            // The message names the type whose row failed.
            assertEquals("type $type", visibility, ids.map { v.findViewById<View>(it).visibility })
            if (type == 3) assertEquals("图片格式转化中..", v.findViewById<TextView>(R.id.tv_tip).text.toString())
            // Progress is written the same way for every type, even where the bar or the counter
            // is hidden: the bar's max becomes 5 and the text reads 2/5.
            dialog.updateProgress(2, 5)
            assertEquals(5, v.findViewById<ProgressBar>(R.id.scan_progressbar).max)
            assertEquals("2/5", v.findViewById<TextView>(R.id.tv_current_progress).text.toString())
            if (type == 0) {
                v.findViewById<View>(R.id.iv_close).performClick()
                idle()
                // The close button removes the dialog once the looper has run.
                assertFalse(dialog.isAdded)
            } else {
                // Types without a visible close button are dismissed directly.
                dialog.dismiss()
            }
        }
    }

    @Test
    fun dialogsRecreatedBySystemClose() {
        val controller = Robolectric.buildActivity(PlaceholderActivity::class.java).setup()
        val fm = controller.get().supportFragmentManager
        ExportOptionsDialog(controller.get(), "文档").show(fm)
        TextResultDialog(controller.get(), mutableListOf(WordsResultBean("A"))).show(fm)
        ScanProgressDialog(controller.get(), 3).show(fm)
        idle()
        // All three dialogs are added fragments before recreation.
        assertEquals(3, fm.fragments.size)
        val again = controller.recreate().get()
        idle()
        // After recreation the manager holds no fragment, so none of the dialogs is restored.
        assertEquals(emptyList<Any>(), again.supportFragmentManager.fragments)
    }

    @Test
    fun themeFallsBackToAppTheme() {
        Robolectric.buildActivity(PlaceholderActivity::class.java).setup()
        // The theme is compared with a fixed raw style id.
        assertEquals(0x7f1002d1, AppSettings.theme)
    }
}
