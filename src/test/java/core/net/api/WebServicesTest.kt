package core.net.api

import android.app.Activity
import android.os.Looper
import android.util.Base64
import app.core.network.Definition
import app.data.remote.verification.VerificationService
import com.bdjahjef.dkajkdef.FeedbackRequest
import com.bdjahjef.dkajkdef.bdjahjdad.ApiResult
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import common.net.core.ApiManager
import common.network.upload.settings.AppSettings
import core.common.util.ApiConfig
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.HttpException
import server.StandInServer
import java.net.ConnectException
import java.net.ServerSocket

/** The app's web clients against the stand-in server started in-process. */
@RunWith(RobolectricTestRunner::class)
class WebServicesTest {

    @Before
    fun setUp() {
        System.setProperty("api.port", StandInServer.start().toString())
    }

    @After
    fun tearDown() = stopKoin()

    private fun <T> waitFor(read: () -> T?): T {
        val end = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            read()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** Runs AppSettings.upload; gives "token:<id>" or "error:<msg>", checking the main thread. */
    private fun upload(mode: Int): String {
        var outcome: String? = null
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        AppSettings.upload(activity, null, mode, object : AppSettings.Listener {
            override fun uploadImage(id: String?) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                outcome = "token:$id"
            }

            override fun onError(id: String?) {
                assertEquals(Looper.getMainLooper(), Looper.myLooper())
                outcome = "error:$id"
            }
        })
        return waitFor { outcome }
    }

    @Test
    fun feedbackIsSuccessOnlyForCode200AndErrorsBecomeError() = runBlocking {
        val request = FeedbackRequest().apply {
            setFeedbackType(3)
            setContent("闪光灯打不开")
            setContactInformation("13800138000")
            setAppSource("sssewm")
            setAppVersion("1.0")
        }
        assertEquals(ApiResult.Success("感谢您的反馈"), VerificationService().feedback(request))
        val kept = StandInServer.feedbacks().last()
        assertEquals(listOf("3", "13800138000", "sssewm", "1.0"),
            listOf(kept["feedbackType"], kept["contactInformation"], kept["appSource"], kept["appVersion"]))

        request.setContent("")
        val refused = VerificationService().feedback(request) as ApiResult.Error
        assertTrue(refused.e.message!!.endsWith("反馈内容或联系方式不能为空"))

        System.setProperty("api.port", ServerSocket(0).use { it.localPort }.toString())
        request.setContent("闪光灯打不开")
        assertTrue((VerificationService().feedback(request) as ApiResult.Error).e is ConnectException)
    }

    @Test
    fun tokenOnlyForTheConfiguredPairAndUploadReportsFailures() {
        val params = hashMapOf<String, Any>(
            "grant_type" to "client_credentials",
            "client_id" to ApiConfig.getString("baidu_ak"),
            "client_secret" to ApiConfig.getString("baidu_sk")
        )
        val answer = runBlocking { RetrofitFactory(3).getPostService().postToken(params) }
        assertTrue(answer.get("access_token").asString.isNotEmpty())
        params["client_secret"] = "another-secret"
        assertThrows(HttpException::class.java) { runBlocking { RetrofitFactory(3).getPostService().postToken(params) } }

        assertTrue(upload(1).startsWith("token:24."))
        val second = upload(2)
        assertTrue(second.startsWith("token:24."))
        val keys = ApiConfig::class.java.getDeclaredField("settings\$delegate").apply { isAccessible = true }
            .let { (it.get(ApiConfig) as Lazy<*>).value as java.util.Properties }
        val secret = keys.getProperty("baidu_sk_2")
        keys.setProperty("baidu_sk_2", "another-secret")
        assertEquals("error:Client authentication failed", upload(2))
        keys.setProperty("baidu_sk_2", secret)
        assertEquals("error:api_config.properties has no baidu_ak_3", upload(3))
        System.setProperty("api.port", ServerSocket(0).use { it.localPort }.toString())
        assertTrue(upload(1).startsWith("error:"))
    }

    @Test
    fun textRecognitionAndBarcodeQuery() {
        val token = upload(2).removePrefix("token:")
        val png = javaClass.getResourceAsStream("words.png")!!.readBytes()
        val image = hashMapOf("image" to Base64.encodeToString(png, Base64.NO_WRAP))
        val read = runBlocking { Definition(1).create().generalBasic(token, image) }
        assertEquals(listOf("FRESH MILK", "BEST BEFORE 2026"), read.words_result!!.map { it.words })

        var appkey: String? = null
        KeyInfro.getAcccount("APP_ID_PLACEHOLDER", false, "ACCOUNT_ID_PLACEHOLDER", object : AccountCallBack {
            override fun jishuInfro(key: String?) {
                appkey = key
            }
        })
        val service = ApiManager(2).apiService()
        val found = runBlocking { service.queryBarCode(appkey = waitFor { appkey }, barnum = "6901234567892") }
        assertEquals(0, found.status)
        assertEquals(listOf("天然饮用水", "清泉", "550ml"), found.result!!.let { listOf(it.name, it.brand, it.type) })
        assertNotEquals(0, runBlocking { service.queryBarCode(appkey = appkey!!, barnum = "6900000000000") }.status)
        assertNotEquals(0, runBlocking { service.queryBarCode(appkey = "wrong", barnum = "6901234567892") }.status)
    }
}
