/*
 * Drives the document flow end to end under Robolectric. A capture goes from ComicCameraActivity
 * through PhotoPickerActivity into HostActivity, which stores a FileNode. The home tab of
 * MainActivity lists stored documents and opens them in PhotoDetailActivity. The top-level helpers
 * below write pictures and insert or read documents through the Source taken from Koin. They also
 * open the detail screen the way the home list does, waiting until it has loaded its node. Each
 * test relies on the Koin context its application starts, so tearDown stops it afterwards.
 */
package com.alridor.adnmsfg.hodkelg

import android.Manifest
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.data.source.Source
import app.storage.entity.FileNode
import com.alridor.adnmsfg.MainActivity
import com.alridor.adnmsfg.camekrg.ComicCameraActivity
import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import com.alridor.adnmsfg.camekrg.findText
import com.alridor.adnmsfg.camekrg.tap
import com.alridor.adnmsfg.camekrg.waitFor
import com.alridor.adnmsfg.camekrg.writePicture
import com.app.ui.activity.FeedbackActivity
import com.dadoiaoe.kdjakf.Photo
import com.galtevik.ui.QrCodeActivity
import com.google.gson.Gson
import com.hzlc.qr.sssewm.R
import com.solmevio.viewmodel.CardScanViewModel
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric.buildActivity
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** HostActivity saving a capture, and the home tab's entries and document list. */
@RunWith(RobolectricTestRunner::class)
class SavedDocumentsTest {
    /**
     * A getter, so each use reads the application Robolectric set up for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() {
        // Stops Koin so the next test's application can start its own context; camera.image is
        // cleared so it cannot carry into another test.
        stopKoin()
        System.clearProperty("camera.image")
    }

    @Test
    fun aFinishedScanIsSavedAndOpens() {
        // The camera screen gets the path of a one-page picture through the camera.image property
        // before it is built.
        System.setProperty("camera.image", pages(1)[0])
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val camera = buildActivity(ComicCameraActivity::class.java, Intent(app, ComicCameraActivity::class.java)).setup().get()
        tap(camera.findViewById(R.id.take_photo_button))
        // Capturing starts the picker for a result, possibly after background work, so the test
        // polls until that request is queued.
        waitFor { shadowOf(camera).peekNextStartedActivityForResult() != null }
        val toPicker = shadowOf(camera).nextStartedActivityForResult.intent
        val picker = buildActivity(PhotoPickerActivity::class.java, toPicker).setup().get()
        tap(picker.findViewById(R.id.tv_finish))
        // Handing the picker's result back to the camera is what leads the camera to start
        // HostActivity with the captured Photo.
        shadowOf(camera).receiveResult(toPicker, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        val host = buildActivity(HostActivity::class.java, shadowOf(camera).nextStartedActivity).setup().get()
        val label = toPicker.getParcelableExtra<Photo>("photos")!!.label
        assertEquals(label, host.findViewById<TextView>(R.id.tv_title).text)
        // tv_open becomes enabled once the save has finished, so the store is read only after this
        // wait.
        waitFor { host.findViewById<TextView>(R.id.tv_open).isEnabled }
        val doc = source.all().single()
        // One capture gives exactly one document: titled with the Photo's label, type 0, and one
        // image path in its JSON.
        assertEquals(listOf(label, 0, 1), listOf(doc.title, doc.type, images(doc.imagesJson).size))
        tap(host.findViewById(R.id.tv_open))
        val detail = openDetail(shadowOf(host).nextStartedActivity, doc.id)
        assertEquals(1, itemCount(detail.findViewById(R.id.ry_photo)))

        // A card scan is titled by its card type.
        val card = Intent(app, HostActivity::class.java).putExtra("photos", Photo(pages(2), "", "证件扫描1", "", 0, 5L))
        val cardHost = buildActivity(HostActivity::class.java, card.putExtra("contentType", 1).putExtra("cardType", "护照")).setup().get()
        waitFor { cardHost.findViewById<TextView>(R.id.tv_open).isEnabled }
        // all() now holds both documents, and the card scan, the newer one, is expected first with
        // its card type as title and 1 as type.
        assertEquals("护照" to 1, source.all().first().let { it.title to it.type })
    }

    @Test
    fun homeTabOpensItsEntriesAndTheSavedDocuments() {
        val p = pages(2)
        val doc = save(p, title = "合同")
        val home = buildActivity(MainActivity::class.java).setup().get()
        val root = home.window.decorView
        // Each home entry label and the contentType it must pass to ComicCameraActivity; -1 below
        // marks a missing extra.
        val types = mapOf("文件扫描" to 0, "证件扫描" to 1, "红酒识别" to 3, "地标识别" to 8, "车型识别" to 9, "印章识别" to 10)
        for ((label, type) in types) {
            tap(findText(root, label)!!)
            val started = shadowOf(home).nextStartedActivity
            assertEquals(ComicCameraActivity::class.java.name to type, started.component!!.className to started.getIntExtra("contentType", -1))
        }
        for ((label, screen) in mapOf("二维码生成" to QrCodeActivity::class.java, "意见反馈" to FeedbackActivity::class.java)) {
            tap(findText(root, label)!!)
            assertEquals(screen.name, shadowOf(home).nextStartedActivity.component!!.className)
        }
        // The document list fills in after the home screen loads, so the title is polled for
        // before it is clicked.
        waitFor { findText(root, "合同") != null }
        findText(root, "合同")!!.performClick()
        val intent = shadowOf(home).nextStartedActivity
        val photo = intent.getParcelableExtra<Photo>("photos")!!
        // The click passes the stored paths, title and id in the Photo with level 0, and the id
        // again as its own extra.
        assertEquals(listOf(p, "合同", 0, doc.id, doc.id), listOf(photo.paths, photo.title, photo.level, photo.id, intent.getIntExtra("id", 0)))
        val detail = openDetail(intent, doc.id)
        assertEquals(2, itemCount(detail.findViewById(R.id.ry_photo)))
        // The second page of one document, newest first.
        save(p, title = "发票")
        val vm = GlobalContext.get().get<CardScanViewModel>()
        // With 发票 saved after 合同, the list newest first is [发票, 合同]; page 1 with size 1 gives
        // [合同], so pages count from 0.
        vm.queryPage(1, 1)
        waitFor { vm.fileList.value != null }
        assertEquals(listOf("合同"), vm.fileList.value!!.map { it.title })
    }
}

/**
 * Read from Koin on every access, so it follows the context the current test's application
 * started.
 */
val source: Source get() = GlobalContext.get().get()

/** [n] one-colour pictures in the app's files. */
fun pages(n: Int) = (1..n).map { writePicture(File(RuntimeEnvironment.getApplication().filesDir, "p$it.png"), 0x203040 * it).path }

/** Stores a document with [paths] (and [children] as its child nodes). */
fun save(paths: List<String>, title: String = "文件扫描1", children: List<FileNode>? = null) = FileNode().apply {
    this.title = title
    // The paths are stored as a JSON array, the same form images() reads back.
    imagesJson = Gson().toJson(paths)
    fileDaoBeans = children?.let { Gson().toJson(it) }
    // The node takes the row id insert returns, narrowed to Int, so callers can match it against
    // intents and detail screens.
    id = source.insert(this).toInt()
}

fun images(json: String?): List<String> = Gson().fromJson(json, StringListTypeToken().type)

fun stored(id: Int) = source.find(id)!!

fun itemCount(view: View) = (view as RecyclerView).adapter!!.itemCount

/** Opens the detail screen as the home list does, and waits until the document [rootId] is loaded. */
fun openDetail(intent: Intent, rootId: Int): PhotoDetailActivity = buildActivity(PhotoDetailActivity::class.java, intent).setup().get()
    .also { act -> waitFor { act.fileNode.id == rootId || act.isFinishing } }

/**
 * Builds the intent the home list sends: the Photo under "photos" and the root id under "id".
 */
fun openDetail(photo: Photo, rootId: Int) = openDetail(
    Intent(RuntimeEnvironment.getApplication(), PhotoDetailActivity::class.java).putExtra("photos", photo).putExtra("id", rootId), rootId
)

/**
 * Rebuilds that Photo from a stored node: its image paths, title, level 0, and its id as the Long
 * field.
 */
fun openDetail(node: FileNode) = openDetail(Photo(images(node.imagesJson), "", node.title, "", 0, node.id.toLong()), node.id)
