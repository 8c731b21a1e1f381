/*
 * Drives the photo picker activity under Robolectric. Each test copies page images from the test
 * resources into the app's files dir and starts the picker with a Photo extra and a contentType
 * step. It then taps the finish view and checks the result code, the returned Photo or the
 * recognition result dialog. Recognition tests point the api.port system property at a
 * StandInServer, and tearDown clears that property and stops Koin so the next activity starts
 * fresh. Checks read the activity's own fields (otherPhoto, uploadDialog, loadingDialog,
 * viewModel) as well as its views.
 */
package com.alridor.adnmsfg.camekrg

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.caltarex.filesave.TextResultDialog
import com.dadoiaoe.kdjakf.Photo
import com.hzlc.qr.sssewm.R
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
import server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoPickerActivityTest {
    /**
     * A getter, so each use reads the application Robolectric built for the current test rather
     * than one captured when the class was made.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Koin is stopped after every test so a context left by one test's activity does not carry
        // into the next.
        stopKoin()
        // Cleared so a port set by startServer, or the unreachable port 1 set in the failure case,
        // does not reach a later test.
        System.clearProperty("api.port")
    }

    /** A page with printed English text, copied out of the test resources. */
    private fun page(name: String) = File(app.filesDir, name).apply {
        // The resource is looked up relative to this class's package; the !! fails the test at
        // once if the image is missing, and the copy lets the activity open the page by a plain
        // file path.
        PhotoPickerActivityTest::class.java.getResourceAsStream(name)!!.use { input -> outputStream().use { input.copyTo(it) } }
    }.path

    /** Starts the picker as the camera (and the document screen, with [edit]) does. */
    private fun open(step: Int, paths: List<String>, cardType: String? = null, edit: Boolean = false): PhotoPickerActivity {
        // The Photo carries the page paths, two fixed strings, the card type or an empty string
        // when none is given, and two numbers; contentType selects the step under test, and
        // cardType is also put as its own extra, possibly null.
        val intent = Intent(app, PhotoPickerActivity::class.java)
            .putExtra("photos", Photo(paths.toMutableList(), "文件扫描", "文件扫描1", cardType ?: "", 0, 7L))
            .putExtra("contentType", step).putExtra("cardType", cardType)
        // isEdit is put only when asked for, so the other openings leave the extra absent rather
        // than false.
        if (edit) intent.putExtra("isEdit", true)
        // setup() takes the activity through create, start and resume, so its views exist and its
        // extras have been read when it is returned.
        return Robolectric.buildActivity(PhotoPickerActivity::class.java, intent).setup().get()
    }

    /**
     * Every step is ended the same way, by clicking the finish view.
     */
    private fun finishStep(act: PhotoPickerActivity) = act.findViewById<TextView>(R.id.tv_finish).performClick()

    /**
     * Null until the activity has added a TextResultDialog and that dialog has a view; tests poll
     * this to know recognition has finished.
     */
    private fun resultView(act: PhotoPickerActivity): View? =
        act.supportFragmentManager.fragments.filterIsInstance<TextResultDialog>().firstOrNull()?.view

    /**
     * StandInServer.start() returns its port, which reaches the app through the api.port system
     * property.
     */
    private fun startServer() = System.setProperty("api.port", StandInServer.start().toString())

    @Test
    fun pagesAreShownAndReturned() {
        val paths = listOf(page("page1.png"), page("page2.png"))
        // Step 1 with a card type shows the first two pages in iv_one and iv_two; the images load
        // asynchronously, hence the wait on the second one.
        val card = open(1, paths, "身份证")
        waitFor { card.findViewById<ImageView>(R.id.iv_two).drawable != null }
        assertTrue(card.findViewById<ImageView>(R.id.iv_one).drawable != null)
        assertEquals(2, card.findViewById<RecyclerView>(R.id.rv_pages).adapter!!.itemCount)
        assertEquals("身份证", card.otherPhoto!!.cardType)
        finishStep(card)
        // Finishing the card step sets result 999 and hands back the same paths in the same order.
        assertEquals(999, shadowOf(card).resultCode)
        assertEquals(paths, shadowOf(card).resultIntent.getParcelableExtra<Photo>("photos")!!.paths)

        // Step 0 leaves iv_one empty but still lists both pages.
        val scan = open(0, paths)
        assertNull(scan.findViewById<ImageView>(R.id.iv_one).drawable)
        assertEquals(2, scan.findViewById<RecyclerView>(R.id.rv_pages).adapter!!.itemCount)
        // With isEdit the same finish gives 1009 instead and closes the activity.
        val edit = open(0, paths, edit = true)
        finishStep(edit)
        assertEquals(1009, shadowOf(edit).resultCode)
        assertTrue(edit.isFinishing)
    }

    @Test
    fun textRecognitionShowsTheLinesOfEachPage() {
        startServer()
        val act = open(2, listOf(page("page1.png"), page("page2.png")))
        finishStep(act)
        waitFor { resultView(act) != null }
        val view = resultView(act)!!
        // By the time the result dialog is shown, both the upload and loading dialogs are gone,
        // and the upload dialog kept type 2 from the step.
        assertFalse(act.uploadDialog!!.isAdded || act.loadingDialog!!.isAdded)
        assertEquals(2, act.uploadDialog!!.type)
        val text = view.findViewById<EditText>(R.id.et_content)
        // The dialog opens on page one, so text and counter read HELLO PICKER and 1/2; the
        // next-photo arrow moves to page two.
        assertEquals("HELLO PICKER" to "1/2", text.text.toString() to view.findViewById<TextView>(R.id.tv_photo_number).text)
        view.findViewById<ImageView>(R.id.iv_next_photo).performClick()
        assertEquals("SECOND PAGE" to "2/2", text.text.toString() to view.findViewById<TextView>(R.id.tv_photo_number).text)
        // The copy button puts the edited text, not the recognised one, on the clipboard.
        text.setText("SECOND PAGE, EDITED")
        view.findViewById<TextView>(R.id.tv_copy).performClick()
        val clipboard = app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("SECOND PAGE, EDITED", clipboard.primaryClip!!.getItemAt(0).text)
        // Completing returns result 999, as in the card step.
        view.findViewById<View>(R.id.ly_complte).performClick()
        assertEquals(999, shadowOf(act).resultCode)

        // No token (the service cannot be reached): the loading dialog closes, nothing is shown.
        System.setProperty("api.port", "1")
        // Nothing listens on port 1, so the token request fails.
        val failing = open(12, listOf(page("page1.png")))
        finishStep(failing)
        // Only the loading dialog closing marks the end here, since no result dialog will appear.
        waitFor { !failing.loadingDialog!!.isAdded }
        assertNull(resultView(failing))
    }

    @Test
    fun eachRecognitionStepReachesItsOwnService() {
        startServer()
        // Each step maps to a line expected in its result text; entries ending in a space check
        // only that the label is present.
        val expected = mapOf(3 to "wineNameCn: 白葡萄酒", 8 to "landmark: ", 9 to "color_result: ",
            10 to "words: HELLO PICKER", 13 to "第1行:\n    words: HELLO PICKER")
        for ((step, line) in expected) {
            val act = open(step, listOf(page("page1.png")))
            finishStep(act)
            waitFor { resultView(act) != null }
            assertFalse(act.loadingDialog!!.isAdded)
            assertTrue(resultView(act)!!.findViewById<EditText>(R.id.et_content).text.contains(line))
            val vm = act.viewModel
            // Each step must publish to exactly one of these five view-model values; keeping the
            // non-null ones and comparing with listOf(step) catches a step that fills none or more
            // than one.
            val published = listOf(3 to vm.redWine, 8 to vm.locationIdenty, 9 to vm.identyResult,
                10 to vm.resultStatus, 13 to vm.businessLicense).filter { it.second.value != null }.map { it.first }
            assertEquals(listOf(step), published)
        }
        // Uploading leaves at least one non-empty compress_ file in the cache dir.
        assertTrue(app.cacheDir.listFiles()!!.any { it.name.startsWith("compress_") && it.length() > 0 })
    }
}
