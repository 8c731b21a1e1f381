/*
 * Exercises the document detail screen on documents made with pages and save, and read back from
 * storage with stored. Tests tap the selection, delete, add, edit and export views. They answer
 * the camera or picker requests by feeding a Photo result back, then wait for the stored images
 * JSON or title to change. One test stores nested FileNode children as JSON and checks that
 * level-one and level-two screens change only their own node, and that an out-of-range index
 * writes nothing.
 */
package com.alridor.adnmsfg.hodkelg

import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.storage.entity.FileNode
import app.util.common.StorageUtil
import com.alridor.adnmsfg.camekrg.ComicCameraActivity
import com.alridor.adnmsfg.camekrg.PhotoPickerActivity
import com.alridor.adnmsfg.camekrg.colourOf
import com.alridor.adnmsfg.camekrg.tap
import com.alridor.adnmsfg.camekrg.waitFor
import com.caltarex.filesave.ExportOptionsDialog
import com.dadoiaoe.kdjakf.Photo
import com.google.gson.Gson
import com.hzlc.qr.sssewm.R
import common.permission.util.storagePermissions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PhotoDetailActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun tearDown() = stopKoin()

    private fun title(act: PhotoDetailActivity) = act.findViewById<TextView>(R.id.tv_title).text.toString()

    /**
     * Each call taps share again and takes the newest ExportOptionsDialog, so a dialog from an
     * earlier tap is not reused.
     */
    private fun exportDialog(act: PhotoDetailActivity): View {
        tap(act.findViewById(R.id.tv_share))
        return act.supportFragmentManager.fragments.filterIsInstance<ExportOptionsDialog>().last().requireView()
    }

    /** Hands [paths] back to the screen as the camera (601) or the picker (1009) does. */
    private fun answer(act: PhotoDetailActivity, code: Int, paths: List<String>): Intent {
        // Takes the request the screen just started and answers it with a Photo that holds only
        // the paths.
        val started = shadowOf(act).nextStartedActivityForResult.intent
        shadowOf(act).receiveResult(started, code, Intent().putExtra("photos", Photo(paths.toMutableList())))
        // Returned so the test can check which activity and extras the screen asked for.
        return started
    }

    @Test
    fun batchDeleteKeepsTheRestAndDeletingAllDeletesTheDocument() {
        val p = pages(3)
        val doc = save(p)
        val act = openDetail(doc)
        // tv_right enters selection mode with nothing chosen; delete with no choice only shows a
        // toast.
        tap(act.findViewById(R.id.tv_right))
        assertEquals("已选择0项", title(act))
        tap(act.findViewById(R.id.tv_delete))
        assertEquals("请选择要删除的图片", ShadowToast.getTextOfLatestToast())
        val list = act.findViewById<RecyclerView>(R.id.ry_photo_choose)
        // Item 1 is the middle page, so p[0] and p[2] must remain, in that order, once the delete
        // is stored.
        waitFor { list.findViewHolderForAdapterPosition(1) != null }
        list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_name).performClick()
        assertEquals("已选择图片1张", title(act))
        tap(act.findViewById(R.id.tv_delete))
        waitFor { images(stored(doc.id).imagesJson) == listOf(p[0], p[2]) }
        // After the delete the title goes back to the document's title.
        assertEquals(2 to "文件扫描1", itemCount(act.findViewById(R.id.ry_photo)) to title(act))

        val again = openDetail(stored(doc.id))
        assertEquals(2, itemCount(again.findViewById(R.id.ry_photo)))
        // Tapping tv_right twice, into selection mode and then choosing every item, marks both
        // pages; deleting them all finishes the screen and removes the document from source.
        tap(again.findViewById(R.id.tv_right))
        tap(again.findViewById(R.id.tv_right))
        assertEquals("已选择2项", title(again))
        tap(again.findViewById(R.id.tv_delete))
        waitFor { again.isFinishing }
        assertNull(source.find(doc.id))
    }

    @Test
    fun addAppendsFromTheCameraUpToTwentyAndEditReplacesFromThePicker() {
        val p = pages(3)
        // Type 1 with title 身份证 makes the add request carry contentType 1 and that card type.
        val doc = save(p.take(2), title = "身份证").apply { type = 1; source.update(this) }
        val act = openDetail(doc)
        tap(act.findViewById(R.id.tv_add))
        // A 601 answer appends the new page after the two already held.
        val camera = answer(act, 601, p.drop(2))
        assertEquals(ComicCameraActivity::class.java.name, camera.component!!.className)
        val extras = listOf("contentType", "isagin", "isSelectorqNumber").map { camera.getIntExtra(it, -1) }
        // isagin is 2 and the allowance is 18, twenty less the two pages held.
        assertEquals(listOf(1, 2, 18) to "身份证", extras to camera.getStringExtra("cardType"))
        waitFor { images(stored(doc.id).imagesJson) == p }
        assertEquals(3, itemCount(act.findViewById(R.id.ry_photo)))

        tap(act.findViewById(R.id.tv_edit))
        // Edit opens the picker with isEdit set, and a 1009 answer replaces every page with the
        // one returned.
        val picker = answer(act, 1009, p.take(1))
        assertEquals(PhotoPickerActivity::class.java.name, picker.component!!.className)
        assertEquals(listOf(1, "身份证", true), listOf(picker.getIntExtra("contentType", -1), picker.getStringExtra("cardType"), picker.getBooleanExtra("isEdit", false)))
        waitFor { images(stored(doc.id).imagesJson) == p.take(1) }
        assertEquals(1, itemCount(act.findViewById(R.id.ry_photo)))

        // At twenty pages the add view is hidden; invoking the add action directly still refuses
        // with a toast.
        val full = openDetail(save(List(20) { p[0] }))
        assertEquals(View.GONE, full.findViewById<View>(R.id.tv_add).visibility)
        PhotoAddClickAction(full).invoke()
        assertEquals("当前已有20张图片，不可继续添加", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun shareWritesPdfAndPicturesAndSendsThePages() {
        // Storage permissions are granted first, since the PDF and gallery writes need them.
        shadowOf(app).grantPermissions(*storagePermissions)
        val act = openDetail(save(pages(3)))
        tap(exportDialog(act).findViewById(R.id.tv_save_ben))
        val dir = File(StorageUtil.getPictureDir(), app.getString(R.string.app_name))
        // single() requires exactly one PDF in the app's picture folder; it is read as ISO-8859-1
        // so its text can be searched byte for byte.
        val pdf = dir.listFiles { f -> f.name.endsWith(".pdf") }!!.single().readText(Charsets.ISO_8859_1)
        // /Type /Page not followed by s counts page objects without matching the /Pages node:
        // three pages, and the last /Count also reads 3.
        assertEquals(3, Regex("/Type /Page[^s]").findAll(pdf).count())
        assertEquals("3", Regex("/Count (\\d+)").findAll(pdf).last().groupValues[1])

        val dialog = exportDialog(act)
        tap(dialog.findViewById(R.id.tv_photo))
        tap(dialog.findViewById(R.id.tv_save_album))
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        // One gallery row a page, in Pictures/<app name>, whose file is the page's picture.
        val columns = arrayOf(MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.RELATIVE_PATH, MediaStore.Images.Media.DATA)
        // One row per saved page, typed PNG under Pictures/<app name>; DATA points at the file
        // whose colour matches each page in order.
        val rows = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null)!!.use { c ->
            List(c.count) { c.moveToNext(); Triple(c.getString(0), c.getString(1), c.getString(2)) }
        }
        assertEquals(List(3) { "image/png" to "Pictures/" + app.getString(R.string.app_name) }, rows.map { it.first to it.second })
        assertEquals(listOf(0x203040, 0x406080, 0x6090C0), rows.map { colourOf(it.third) })

        // More options sends an ACTION_SEND_MULTIPLE intent wrapped in a chooser, carrying one
        // stream URI per page.
        tap(exportDialog(act).findViewById(R.id.tv_more))
        val send = shadowOf(act).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE to 3, send.action to send.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.size)
    }

    @Test
    fun renameChangesTheTitleOnceStoredAndAMissingDocumentCloses() {
        val doc = save(pages(1))
        val act = openDetail(doc)
        // Rename is reached from the export dialog; the title view changes only once the new title
        // has been stored.
        tap(exportDialog(act).findViewById(R.id.tv_title))
        val rename = ShadowDialog.getLatestDialog()
        rename.findViewById<EditText>(R.id.et_name).setText("合同")
        tap(rename.findViewById(R.id.tv_confirm))
        waitFor { title(act) == "合同" }
        assertEquals("合同", stored(doc.id).title)

        // No document is stored under id 99, so the screen shows a toast and finishes at once.
        val gone = openDetail(Photo(mutableListOf("gone.png"), "", "x", "", 0, 99), 99)
        assertEquals(true to "当前文件已被删除", gone.isFinishing to ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun levelsOneAndTwoEditTheirOwnNodeAndAnIndexOutOfRangeSavesNothing() {
        // Builds a node with an empty image list; its children are stored as their JSON in
        // fileDaoBeans.
        fun node(id: Int, title: String, children: List<FileNode>? = null) = FileNode().apply {
            this.id = id; this.title = title; imagesJson = "[]"; fileDaoBeans = children?.let { Gson().toJson(it) }
        }
        fun children(json: String?) = Gson().fromJson(json, Array<FileNode>::class.java)
        // The root holds nodes 21 and 22, and 22 holds 31; the Photo's 1 or 2 picks the level and
        // its last number the node.
        val root = save(listOf("r.png"), children = listOf(node(21, "一"), node(22, "二", listOf(node(31, "三")))))
        val one = openDetail(Photo(mutableListOf(), "", "二", "", 1, 22), root.id)
        // These calls skip the UI; the level-one changes land in the second root child.
        one.persistImages(listOf("b.png"))
        one.rename("二改")
        waitFor { title(one) == "二改" }
        val child = children(stored(root.id).fileDaoBeans)[1]
        assertEquals(listOf("b.png") to "二改", images(child.imagesJson) to child.title)

        val two = openDetail(Photo(mutableListOf(), "", "三", "", 2, 31), root.id)
        two.persistImages(listOf("c.png"))
        two.rename("三改")
        waitFor { title(two) == "三改" }
        val grandchild = children(children(stored(root.id).fileDaoBeans)[1].fileDaoBeans)[0]
        assertEquals(listOf("c.png") to "三改", images(grandchild.imagesJson) to grandchild.title)

        // Children JSON snapshot taken before the out-of-range writes.
        val before = stored(root.id).fileDaoBeans
        // Index 5 lies past the one grandchild and the two children, so neither rename nor
        // persistImages changes storage, and the title stays 三改.
        two.childTwoIndex = 5
        two.rename("不存")
        one.currentIndex = 5
        one.persistImages(listOf("x.png"))
        assertEquals(before to "三改", stored(root.id).fileDaoBeans to title(two))
    }
}
