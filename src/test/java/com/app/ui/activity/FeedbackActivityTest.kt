/*
 * Drives FeedbackActivity as opened from the home tab and checks what StandInServer received.
 * Before each test, the server's port goes into the api.port property. homeEntry builds
 * MainActivity and returns the intent its entry click starts, and submit fills both fields and
 * taps commit. A submission completes asynchronously, so awaitFinish polls the main looper until
 * the screen closes. The server's feedback list outlives one test, so each test counts it first
 * and looks only at what was added.
 */
package com.app.ui.activity

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import com.alridor.adnmsfg.MainActivity
import com.hzlc.qr.sssewm.R
import common.base.utils.DeviceUtils
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.net.ServerSocket

@RunWith(RobolectricTestRunner::class)
class FeedbackActivityTest {

    @Before
    fun setUp() {
        System.setProperty("api.port", StandInServer.start().toString())
    }

    @After
    fun tearDown() {
        // Stops the Koin context this test's application used, so the next test starts from none.
        stopKoin()
        System.setProperty("api.port", StandInServer.start().toString())
    }

    /** The intent the home tab's entry [id] starts, as a user taps it. */
    private fun homeEntry(id: Int): Intent {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)
        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        main.findViewById<View>(id).performClick()
        return shadowOf(main).nextStartedActivity
    }

    /**
     * By default the screen is reached as a user would, through the home tab's feedback entry.
     */
    private fun start(intent: Intent = homeEntry(R.id.tv_feedback)): FeedbackActivity =
        Robolectric.buildActivity(FeedbackActivity::class.java, intent).setup().get()

    private fun FeedbackActivity.submit(content: String, phone: String) {
        findViewById<EditText>(R.id.et_idea).setText(content)
        findViewById<EditText>(R.id.et_phone).setText(phone)
        findViewById<View>(R.id.tv_commit).performClick()
    }

    /** Waits for the server's reply, after which the screen closes. */
    private fun FeedbackActivity.awaitFinish() {
        // Gives the request up to 30 s of wall time; the looper is idled each round so replies
        // posted to the main thread run.
        val end = System.currentTimeMillis() + 30_000
        while (!isFinishing && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        // Fails the test if the screen is still open after the timeout.
        assertTrue(isFinishing)
    }

    @Test
    fun sendsFaultFeedbackToServerAndCloses() {
        val activity = start()
        assertEquals("意见反馈", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        activity.findViewById<RadioButton>(R.id.rb_gz).performClick()
        // Choosing the fault option gives its label R.color.black, while rb_jy keeps
        // R.color.color_333333.
        assertEquals(activity.getColor(R.color.black), activity.findViewById<RadioButton>(R.id.rb_gz).currentTextColor)
        assertEquals(activity.getColor(R.color.color_333333), activity.findViewById<RadioButton>(R.id.rb_jy).currentTextColor)
        val before = StandInServer.feedbacks().size

        activity.submit("扫码很好用", "13800138000")
        // The counter shows characters typed against the 200 limit: the content has 5 characters,
        // so 5/200.
        assertEquals("5/200", activity.findViewById<TextView>(R.id.tv_number).text.toString())
        activity.awaitFinish()
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast())
        val sent = StandInServer.feedbacks().drop(before).single()
        assertEquals("扫码很好用", sent["content"])
        assertEquals("13800138000", sent["contactInformation"])
        // The fault option is sent as feedbackType 3, with the app source, version and device id
        // alongside.
        assertEquals("3", sent["feedbackType"])
        assertEquals("sssewm", sent["appSource"])
        assertEquals(activity.packageManager.getPackageInfo(activity.packageName, 0).versionName, sent["appVersion"])
        assertEquals(DeviceUtils.getDeviceId(), sent["deviceId"])
    }

    @Test
    fun rejectsBadInputAndCopiesTheServiceNumber() {
        val activity = start()
        val before = StandInServer.feedbacks().size
        // A five-digit phone number is rejected with its own toast.
        activity.submit("扫码很好用", "12345")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        activity.submit("", "13800138000")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())
        // Waits and idles so that any request already sent would have reached the server before
        // the count is compared.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, StandInServer.feedbacks().size)
        assertFalse(activity.isFinishing)

        activity.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // The dialog's copy button puts the service number on the clipboard.
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())
        dialog.findViewById<View>(R.id.iv_close).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun complaintModeSendsTypeTwoAndAFailedCallIsToasted() {
        // jubao_type 11 opens the screen in complaint mode, with its own title and rb_ts already
        // checked.
        val activity = start(Intent(RuntimeEnvironment.getApplication(), FeedbackActivity::class.java).putExtra("jubao_type", 11))
        assertEquals("投诉举报", activity.findViewById<TextView>(R.id.tv_title).text.toString())
        assertTrue(activity.findViewById<RadioButton>(R.id.rb_ts).isChecked)
        activity.submit("有广告", "13900139000")
        activity.awaitFinish()
        assertEquals("2", StandInServer.feedbacks().last()["feedbackType"])

        // No server on the port: the error's message is toasted and the screen still closes.
        System.setProperty("api.port", ServerSocket(0).use { it.localPort }.toString())
        val offline = start()
        offline.submit("扫码很好用", "13800138000")
        offline.awaitFinish()
        val toast = ShadowToast.getTextOfLatestToast()
        // Only requires some error text other than the thanks toast, since the exact message comes
        // from the failed connection.
        assertTrue(toast.isNotEmpty() && toast != "感谢您的反馈")
    }
}
