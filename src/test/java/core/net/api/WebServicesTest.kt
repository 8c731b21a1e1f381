/*
 * Checks how VerificationService.feedback and AccessTokenFetcher.fetch report their outcomes,
 * against an in-process server whose port reaches the clients through the api.port system
 * property. setUp starts the server and publishes its port before each test, and tearDown stops
 * Koin and clears the property. Each test first talks to the running server and then calls
 * closePort, so its later calls must come back as connection errors, which makes the order of
 * steps matter.
 */
package core.net.api

import android.app.Activity
import android.os.Looper
import app.data.remote.verification.VerificationService
import com.bdjahjef.dkajkdef.FeedbackRequest
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult
import common.network.upload.settings.AccessTokenFetcher
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import server.StandInServer
import java.net.ConnectException
import java.net.ServerSocket

/** The app's rules on the answers of its web clients, against the stand-in server started in-process. */
@RunWith(RobolectricTestRunner::class)
class WebServicesTest {

    @Before
    fun setUp() {
        System.setProperty("api.port", StandInServer.start().toString())
    }

    @After
    fun tearDown() {
        stopKoin()
        System.clearProperty("api.port")
    }

    /**
     * ServerSocket(0) binds a free port chosen by the system, and use closes it again, so api.port
     * then names a port that connections are expected to be refused on.
     */
    private fun closePort() = System.setProperty("api.port", ServerSocket(0).use { it.localPort }.toString())

    @Test
    fun feedbackIsSuccessOnlyForCode200AndErrorsBecomeError() = runBlocking {
        val request = FeedbackRequest().apply {
            setFeedbackType(3)
            setContent("闪光灯打不开")
            setContactInformation("13800138000")
            setAppSource("sssewm")
            setAppVersion("1.0")
        }
        // A filled-in request comes back as Success carrying the server's reply text.
        assertEquals(ApiResult.Success("感谢您的反馈"), VerificationService().feedback(request))

        request.setContent("")
        // With empty content the call returns Error instead of throwing, and the message only has
        // to end with the server's refusal text.
        val refused = VerificationService().feedback(request) as ApiResult.Error
        assertTrue(refused.e.message!!.endsWith("反馈内容或联系方式不能为空"))

        closePort()
        request.setContent("闪光灯打不开")
        // Once the port is closed, the Error carries the ConnectException itself.
        assertTrue((VerificationService().feedback(request) as ApiResult.Error).e is ConnectException)
    }

    @Test
    fun uploadErrorsReachTheListenerOnTheMainThread() {
        // Runs one fetch on a fresh activity and returns "token" or "error:<id>", whichever
        // listener method fires first.
        fun upload(mode: Int): String {
            var outcome: String? = null
            val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
            AccessTokenFetcher.fetch(activity, null, mode, object : AccessTokenFetcher.Listener {
                override fun uploadImage(id: String?) {
                    outcome = "token"
                }

                override fun onError(id: String?) {
                    // Error callbacks must be delivered on the main thread.
                    assertEquals(Looper.getMainLooper(), Looper.myLooper())
                    outcome = "error:$id"
                }
            })
            // If no callback arrives within 30 seconds, outcome!! throws and fails the test.
            val end = System.currentTimeMillis() + 30_000
            while (outcome == null && System.currentTimeMillis() < end) {
                // idle() runs whatever was posted to the main looper, since nothing else would run
                // it while this thread waits.
                shadowOf(Looper.getMainLooper()).idle()
                Thread.sleep(20)
            }
            return outcome!!
        }
        // Mode 3 must fail with exactly this id.
        assertEquals("error:api_config.properties has no baidu_ak_3", upload(3))
        closePort()
        assertTrue(upload(1).startsWith("error:"))
    }
}
