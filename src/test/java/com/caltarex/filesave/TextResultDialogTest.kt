/*
 * Shows TextResultDialog over a PhotoPickerActivity holding an empty Photo, one recognised text
 * per page, and checks paging, editing and the action buttons. Every value the dialog passes to
 * its listener's onResult is appended to reported. Both dialogs of a test share that list, so the
 * assertions check the whole sequence.
 */
package com.caltarex.filesave

import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import com.dadoiaoe.kdjakf.Photo
import com.hzlc.qr.sssewm.R
import com.ocr.bean.WordsResultBean
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class TextResultDialogTest {
    private val reported = mutableListOf<Int>()

    @After
    fun tearDown() = stopKoin()

    /** Shows the dialog over the picker, as the text recognition does. */
    private fun show(vararg words: String): Pair<TextResultDialog, PhotoPickerActivity> {
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(app, PhotoPickerActivity::class.java).putExtra("photos", Photo(mutableListOf()))
        val act = Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
        // Each word becomes one WordsResultBean, that is, one page of the dialog.
        val dialog = TextResultDialog(act, words.map { WordsResultBean(it) }.toMutableList())
        dialog.listener = object : TextResultDialog.ResultListener {
            override fun onResult(i: Int) { reported += i }
        }
        dialog.show(act.supportFragmentManager)
        // Idling lets the fragment transaction run, so requireView works afterwards.
        shadowOf(getMainLooper()).idle()
        return dialog to act
    }

    private fun TextResultDialog.text(id: Int) = requireView().findViewById<TextView>(id).text.toString()
    /**
     * Pair of enabled states: previous arrow first, next arrow second.
     */
    private fun TextResultDialog.arrows() = requireView().let {
        it.findViewById<ImageView>(R.id.iv_back_photo).isEnabled to it.findViewById<ImageView>(R.id.iv_next_photo).isEnabled
    }
    private fun TextResultDialog.click(id: Int) = requireView().findViewById<View>(id).performClick()

    @Test
    fun pagesThroughResultsKeepingEdits() {
        val (dialog, _) = show("one", "two", "three")
        // On the first of three pages only the next arrow is enabled; on the last, only the
        // previous one.
        assertEquals("1/3" to (false to true), dialog.text(R.id.tv_photo_number) to dialog.arrows())
        dialog.click(R.id.iv_next_photo)
        assertEquals("2/3" to (true to true), dialog.text(R.id.tv_photo_number) to dialog.arrows())
        // The edit is made on page 2 before leaving it, to show that it survives paging.
        dialog.requireView().findViewById<EditText>(R.id.et_content).setText(" two, edited ")
        dialog.click(R.id.iv_next_photo)
        assertEquals("3/3" to (true to false), dialog.text(R.id.tv_photo_number) to dialog.arrows())
        dialog.click(R.id.iv_back_photo)
        // Coming back shows the edit with its outer spaces trimmed.
        assertEquals("two, edited", dialog.text(R.id.et_content))
        // After next, next and back, reported holds 4, 4, 3 in that order.
        assertEquals(listOf(4, 4, 3), reported)

        val (single, _) = show("only")
        // With a single result the page selector is hidden and the text is shown at once.
        assertEquals(View.GONE, single.requireView().findViewById<View>(R.id.ly_selector_index).visibility)
        assertEquals("only", single.text(R.id.et_content))
    }

    @Test
    fun actionsOnTheShownText() {
        val (dialog, act) = show("first", "second")
        dialog.requireView().findViewById<EditText>(R.id.et_content).setText("first, edited")
        dialog.click(R.id.tv_copy)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.click(R.id.tv_share)
        // The started intent wraps the share intent under EXTRA_INTENT, and that inner intent
        // carries the edited text.
        val shared = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("first, edited", shared.getStringExtra(Intent.EXTRA_TEXT))
        dialog.click(R.id.tv_check_photo)
        // tv_check_photo toggles: the first tap hides ly_content and relabels the button, the
        // second restores both.
        assertEquals("隐藏图片" to View.GONE, dialog.text(R.id.tv_check_photo) to dialog.requireView().findViewById<View>(R.id.ly_content).visibility)
        dialog.click(R.id.tv_check_photo)
        assertEquals("校验图片" to View.VISIBLE, dialog.text(R.id.tv_check_photo) to dialog.requireView().findViewById<View>(R.id.ly_content).visibility)
        dialog.click(R.id.iv_back)
        // iv_back leaves the dialog shown.
        assertTrue(dialog.isAdded)
        dialog.click(R.id.ly_complte)
        shadowOf(getMainLooper()).idle()
        // ly_complte dismisses it, once the looper has run the removal.
        assertFalse(dialog.isAdded)
        assertEquals(listOf(0, 1), reported)
    }
}
