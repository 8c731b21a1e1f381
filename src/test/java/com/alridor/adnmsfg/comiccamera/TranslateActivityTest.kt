/*
 * Runs the photo-translation screen against a recording HTTP front placed before the
 * StandInServer. setUp starts the front, points api.port at it, and gives the virtual camera a
 * rendered picture through the camera.image property. Each call the app makes is forwarded, and
 * its path, body and answer are stored in calls. The first test goes from the main activity's
 * second tab through language choice, shooting, translating and saving to the gallery, then checks
 * the token and translation requests and the shown picture. The second checks the no-picture toast
 * and, with wrongSecret set, that a refused token ends in a failure toast with no translation
 * call.
 */
package com.alridor.adnmsfg.comiccamera

import android.Manifest
import android.app.Activity
import android.content.ContentUris
import android.graphics.drawable.BitmapDrawable
import android.os.Looper.getMainLooper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import com.alridor.adnmsfg.MainActivity
import com.google.gson.JsonParser
import com.hzlc.qr.sssewm.R
import com.sun.net.httpserver.HttpServer
import core.common.util.ApiConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.awt.Color
import java.awt.Font
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.File
import java.net.HttpURLConnection
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URL
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class TranslateActivityTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /** Request line, body and answer of each call that passed the recording front. */
    private class Call(val uri: String, val body: String, val answer: String)

    /**
     * Written on the server's handler thread and read on the test thread, hence a copy-on-write
     * list; entries follow the order in which answers came back.
     */
    private val calls = CopyOnWriteArrayList<Call>()
    private var wrongSecret = false
    private lateinit var front: HttpServer
    private lateinit var picture: File

    @Before
    fun setUp() {
        // A front on its own port records each call and hands it on to the stand-in server.
        val target = StandInServer.start()
        // Port 0 lets the system pick a free loopback port, read back later from front.address;
        // backlog 0 takes the system default.
        front = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        front.createContext("/") { ex ->
            var body = String(ex.requestBody.readBytes(), Charsets.ISO_8859_1)
            // ISO-8859-1 maps each byte to one char and back, so binary picture bytes in the body
            // survive the regex replace and the re-encoding below.
            if (wrongSecret) body = body.replace(Regex("client_secret=[^&]*"), "client_secret=wrong")
            // The call is replayed on the target with the same path, query, method and content
            // type.
            val c = URL("http://127.0.0.1:$target${ex.requestURI}").openConnection() as HttpURLConnection
            c.requestMethod = ex.requestMethod
            c.doOutput = true
            c.setRequestProperty("Content-Type", ex.requestHeaders.getFirst("Content-Type"))
            c.outputStream.use { it.write(body.toByteArray(Charsets.ISO_8859_1)) }
            // HttpURLConnection throws from inputStream on a 4xx or 5xx status, so errorStream is
            // read there to keep the refusal's body.
            val answer = (if (c.responseCode < 400) c.inputStream else c.errorStream).readBytes()
            // Recorded before replying, so by the time the app sees an answer its call is already
            // in the list.
            calls.add(Call(ex.requestURI.toString(), body, String(answer)))
            // The target's status is passed through, so the app sees the same refusal it would get
            // directly.
            ex.sendResponseHeaders(c.responseCode, answer.size.toLong())
            ex.responseBody.use { it.write(answer) }
        }
        front.start()
        // Set after start, so api.port names a port that already accepts calls.
        System.setProperty("api.port", front.address.port.toString())
        // The virtual camera sees a line of text.
        val image = BufferedImage(480, 160, BufferedImage.TYPE_INT_RGB)
        // A white 480x160 canvas with bold black HELLO WORLD drawn on the baseline at y 100.
        image.createGraphics().apply {
            color = Color.WHITE; fillRect(0, 0, 480, 160)
            color = Color.BLACK; font = Font(Font.SANS_SERIF, Font.BOLD, 48); drawString("HELLO WORLD", 30, 100)
        }
        picture = tmp.newFile("text.png")
        ImageIO.write(image, "png", picture)
        // The camera frame is read from this PNG, and the same bytes are later looked for in the
        // translation request body.
        System.setProperty("camera.image", picture.path)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
    }

    @After
    fun tearDown() {
        stopKoin()
        front.stop(0)
        System.clearProperty("api.port")
        System.clearProperty("camera.image")
    }

    /**
     * Polls with main-looper idling between checks, since answers arrive on other threads and
     * their UI updates are posted to the main looper; after 60 s the assert fails with the
     * description.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 60_000
        while (!condition()) {
            assertTrue("timed out: $what", System.currentTimeMillis() < end)
            shadowOf(getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
    /**
     * Treats every child of the group as a RadioButton; first throws if no button carries the
     * given text.
     */
    private fun RadioGroup.pick(name: String) =
        (0 until childCount).map { getChildAt(it) as RadioButton }.first { it.text == name }.performClick()

    @Test
    fun tabTwoTranslatesTakenPictureAndSavesIt() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The second tab has to be shown and idled before its translate icon can be clicked.
        main.click(R.id.ll_two)
        shadowOf(getMainLooper()).idle()
        main.click(R.id.iv_pzfy)
        val started = shadowOf(main).nextStartedActivity
        assertEquals(TranslateActivity::class.java.name, started.component!!.className)
        // The activity is built from the intent MainActivity started, as the system would launch
        // it.
        val act = Robolectric.buildActivity(TranslateActivity::class.java, started).setup().get()

        act.click(R.id.tv_form)
        // The language picker is the latest dialog; confirming closes it and copies both choices
        // to the from and to labels.
        val picker = ShadowDialog.getLatestDialog() as LanguagePicker
        picker.findViewById<RadioGroup>(R.id.rg_translate_from).pick("中文")
        picker.findViewById<RadioGroup>(R.id.rg_translate_to).pick("英语")
        picker.findViewById<View>(R.id.tv_translate_confirm).performClick()
        assertFalse(picker.isShowing)
        assertEquals("中文" to "英语", act.text(R.id.tv_form) to act.text(R.id.tv_to))

        // Idled so the camera is ready before the shot.
        shadowOf(getMainLooper()).idle()
        act.click(R.id.iv_translate_shoot)
        waitFor("picture taken") { act.shown(R.id.iv_translation_content) }
        act.click(R.id.tv_translate)
        // The scanner overlay appears at once on translate and stays until the answer arrives.
        assertTrue(act.shown(R.id.scanner_view))
        waitFor("translation shown") { act.shown(R.id.tv_save) }

        assertEquals("翻译成功", ShadowToast.getTextOfLatestToast())
        // After success the overlay, close button and shooting bar are hidden.
        assertFalse(act.shown(R.id.scanner_view) || act.shown(R.id.iv_close) || act.shown(R.id.ly_translate_take))
        // Destructuring takes the first two calls: the token request, then the translation.
        val (token, translation) = calls
        assertTrue(token.uri.startsWith("/oauth/2.0/token"))
        assertTrue(token.body.contains("client_id=${ApiConfig.getString("baidu_ak")}"))
        assertTrue(token.body.contains("client_secret=${ApiConfig.getString("baidu_sk")}"))
        // The chosen languages reach the request as zh and en in the query.
        assertTrue(translation.uri, translation.uri.contains("from=zh") && translation.uri.contains("to=en"))
        // The picture's raw bytes are looked for in the body, compared in the same ISO-8859-1 form
        // the front stored.
        assertTrue(translation.body.contains(String(picture.readBytes(), Charsets.ISO_8859_1)))
        // The picture shown is the one decoded from the answer's pasteImg.
        val pasteImg = JsonParser.parseString(translation.answer).asJsonObject
            .getAsJsonObject("data").get("pasteImg").asString
        val answered = ImageIO.read(ByteArrayInputStream(Base64.getDecoder().decode(pasteImg)))
        // pasteImg keeps the answer's Base64 text, and the shown bitmap is the activity's
        // resultBitmap with the decoded image's width and height.
        assertEquals(pasteImg, act.pasteImg)
        val shown = (act.findViewById<ImageView>(R.id.iv_translation_content).drawable as BitmapDrawable).bitmap
        assertTrue(shown === act.resultBitmap)
        assertEquals(answered.width to answered.height, shown.width to shown.height)

        // Saving inserts a PNG row into MediaStore; the last row is checked for type, name and
        // non-empty content.
        act.click(R.id.tv_save)
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        act.contentResolver.query(images, null, null, null, null)!!.use { row ->
            assertTrue(row.moveToLast())
            assertEquals("image/png", row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.MIME_TYPE)))
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME)).endsWith(".png"))
            val uri = ContentUris.withAppendedId(images, row.getLong(row.getColumnIndexOrThrow(MediaStore.Images.Media._ID)))
            assertTrue(act.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        }
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())

        // Shooting again returns to the camera view, hides save and clears pasteImg.
        act.click(R.id.tv_agin_shoot)
        assertTrue(act.shown(R.id.camera_view) && act.shown(R.id.ly_translate_take) && !act.shown(R.id.tv_save))
        assertNull(act.pasteImg)
    }

    @Test
    fun noPictureOrRefusedTokenGivesNoResult() {
        // Built without an intent, so no picture is present and translate only shows a toast.
        val act = Robolectric.buildActivity(TranslateActivity::class.java).setup().get()
        act.click(R.id.tv_translate)
        assertEquals("请先拍照或选择图片", ShadowToast.getTextOfLatestToast())
        assertFalse(act.shown(R.id.scanner_view))

        // A picture taken, then a key pair the token service refuses.
        shadowOf(getMainLooper()).idle()
        act.click(R.id.iv_translate_shoot)
        waitFor("picture taken") { act.shown(R.id.iv_translation_content) }
        val taken = act.pasteImg
        // Set after the picture is taken, so only the token request is altered.
        wrongSecret = true
        act.click(R.id.tv_translate)
        waitFor("failure shown") { ShadowToast.getTextOfLatestToast() == "翻译失败" }

        // Exactly one call is recorded: the token refusal stops the flow before any translation
        // request.
        assertEquals(1, calls.size)
        assertTrue(calls[0].answer.contains("invalid_client"))
        assertFalse(act.shown(R.id.scanner_view) || act.shown(R.id.tv_save))
        // The taken picture stays, and translate stays visible for another try.
        assertEquals(taken, act.pasteImg)
        assertTrue(act.shown(R.id.tv_translate))
    }
}
