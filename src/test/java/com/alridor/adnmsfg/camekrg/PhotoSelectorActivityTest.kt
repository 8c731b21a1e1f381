/*
 * Tests the album flow between the camera screen and the photo selector. setUp grants camera and
 * image-read permissions and adds three solid-colour PNGs and one GIF to the gallery. Tests then
 * open ComicCameraActivity or PhotoSelectorActivity directly and tap album cells and buttons. The
 * first test follows one pick from the camera's album button through the selector's result into
 * the picker request, and through the return-to-caller path when isagin is 2. The second checks
 * the toast and counter for empty, single, capped and vanished picks. Pictures are told apart by
 * colour, so returned paths are checked by the colour of the file they point to.
 */
package com.alridor.adnmsfg.camekrg

import android.Manifest
import android.content.Intent
import android.os.Looper.getMainLooper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.settings.TimeUtils
import com.dadoiaoe.kdjakf.Photo
import com.hzlc.qr.sssewm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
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
class PhotoSelectorActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * One colour per gallery picture, in insertion order, so a returned file's colour tells which
     * album position it came from.
     */
    private val colours = listOf(0xCC0000, 0x00CC00, 0x0000CC)

    @Before
    fun setUp() {
        // Granted before any activity starts, so the selector can query the gallery without a
        // permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES)
        // Each picture is first written to filesDir as IMG_<index>.png and its bytes are then
        // added to the gallery under that name.
        colours.forEachIndexed { i, c ->
            addToGallery("IMG_$i.png", "image/png", writePicture(File(app.filesDir, "IMG_$i.png"), c).readBytes())
        }
        // A GIF is not offered.
        addToGallery("anim.gif", "image/gif", "GIF89a".toByteArray())
    }

    @After
    fun tearDown() = stopKoin()

    /**
     * After setup the main looper is idled, so work the activity posted while loading the album
     * has run before the test reads the list.
     */
    private fun selector(intent: Intent) =
        Robolectric.buildActivity(PhotoSelectorActivity::class.java, intent).setup().get()
            .also { shadowOf(getMainLooper()).idle() }

    /**
     * Taps the check mark of an album cell; the view holder must already be bound, or the !! fails
     * the test.
     */
    private fun pick(act: PhotoSelectorActivity, position: Int) = tap(
        act.findViewById<RecyclerView>(R.id.rv_photo_album).findViewHolderForAdapterPosition(position)!!
            .itemView.findViewById(R.id.iv_checked))

    /**
     * These tests need only Int extras, so each pair is put as an Int.
     */
    private fun camera(vararg extras: Pair<String, Int>): ComicCameraActivity {
        val intent = Intent(app, ComicCameraActivity::class.java)
        extras.forEach { intent.putExtra(it.first, it.second) }
        return Robolectric.buildActivity(ComicCameraActivity::class.java, intent).setup().get()
    }

    @Test
    fun albumPicksAreCopiedAndHandedOn() {
        val cam = camera("contentType" to 0)
        // The album button starts the selector with request code 700.
        tap(cam.findViewById(R.id.album_button))
        val request = shadowOf(cam).nextStartedActivityForResult
        assertEquals(700, request.requestCode)
        assertEquals(PhotoSelectorActivity::class.java.name, request.intent.component!!.className)

        val album = selector(request.intent)
        // Three cells: the GIF added in setUp is not listed.
        assertEquals(3, album.findViewById<RecyclerView>(R.id.rv_photo_album).adapter!!.itemCount)
        // Positions 0 and 2 are the red and blue pictures, so the counter reads 2 and the result
        // keeps that order.
        pick(album, 0)
        pick(album, 2)
        assertEquals("已选择图片2张", album.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        tap(album.findViewById(R.id.tv_next_step))
        // The selector finishes only after copying, so the test polls for isFinishing.
        waitFor { album.isFinishing }
        assertEquals(701, shadowOf(album).resultCode)
        val result = shadowOf(album).resultIntent
        val photo = result.getParcelableExtra<Photo>("photos")!!
        assertEquals(listOf(0xCC0000, 0x0000CC), photo.paths.map { colourOf(it) })
        // The copies are two distinct paths, and the label is the fixed prefix followed by the
        // Photo's timestamp as formatted by TimeUtils.
        assertEquals(2, photo.paths.toSet().size)
        assertEquals("文件扫描" + TimeUtils.formatTime(photo.timestamp), photo.label)

        // Feeding result 701 back to the camera makes it start the picker with request 998 and the
        // same paths.
        shadowOf(cam).receiveResult(request.intent, 701, result)
        val picker = shadowOf(cam).nextStartedActivityForResult
        assertEquals(998, picker.requestCode)
        assertEquals(photo.paths, picker.intent.getParcelableExtra<Photo>("photos")!!.paths)

        // From the document screen (isagin 2) the pick goes straight back to the caller.
        val again = camera("contentType" to 0, "isagin" to 2, "isSelectorqNumber" to 3)
        // isagin and isSelectorqNumber are passed on to the selector request unchanged, and a 701
        // answer then finishes the camera with result 601 and the same paths instead of starting
        // the picker.
        tap(again.findViewById(R.id.album_button))
        val request2 = shadowOf(again).nextStartedActivityForResult
        assertEquals(listOf(2, 3), listOf("isagin", "isSelectorqNumber").map { request2.intent.getIntExtra(it, -1) })
        shadowOf(again).receiveResult(request2.intent, 701, result)
        assertEquals(601, shadowOf(again).resultCode)
        assertEquals(photo.paths, shadowOf(again).resultIntent.getParcelableExtra<Photo>("photos")!!.paths)
        assertTrue(again.isFinishing)
    }

    @Test
    fun selectionLimits() {
        // A base intent is copied for each case, so extras from one case do not reach the next.
        val intent = Intent(app, PhotoSelectorActivity::class.java)
        // Nothing picked.
        val none = selector(Intent(intent).putExtra("contentType", 0))
        // Next step with nothing picked only shows a toast.
        tap(none.findViewById(R.id.tv_next_step))
        assertEquals("请选择图片", ShadowToast.getTextOfLatestToast())
        // Types 3–8 pick one picture only.
        val single = selector(Intent(intent).putExtra("contentType", 3))
        // A second pick in single mode moves the mark: only position 1 stays chosen and the
        // counter reads 1.
        pick(single, 0)
        pick(single, 1)
        assertEquals(listOf(false, true, false), single.photoList.map { it.isChoose })
        assertEquals("已选择图片1张", single.findViewById<TextView>(R.id.tv_selector_number).text.toString())
        // A card's cap (身份证: 2), and the caller's number replacing it.
        for ((extras, cap) in listOf(Intent(intent) to 2, Intent(intent).putExtra("isagin", 2).putExtra("isSelectorqNumber", 1) to 1)) {
            // Both runs use card type 身份证; the first keeps the card's cap of 2, the second passes
            // 1 through isSelectorqNumber with isagin 2 and the cap drops to 1. Picking three
            // cells then shows the cap toast and leaves exactly cap cells chosen.
            val card = selector(extras.putExtra("contentType", 1).putExtra("cardType", "身份证"))
            (0..2).forEach { pick(card, it) }
            assertEquals("最多支持选择${cap}张", ShadowToast.getTextOfLatestToast())
            assertEquals(cap, card.photoList.count { it.isChoose })
        }
        // A picked picture deleted before 下一步: the others are still handed on.
        val gone = selector(Intent(intent).putExtra("contentType", 0))
        pick(gone, 0)
        pick(gone, 1)
        // The file behind the second pick is removed after it was chosen; next step still finishes
        // and hands on only the red copy.
        File(gone.photoList[1].path!!).delete()
        tap(gone.findViewById(R.id.tv_next_step))
        waitFor { gone.isFinishing }
        assertEquals(listOf(0xCC0000), shadowOf(gone).resultIntent.getParcelableExtra<Photo>("photos")!!.paths.map { colourOf(it) })
    }
}
