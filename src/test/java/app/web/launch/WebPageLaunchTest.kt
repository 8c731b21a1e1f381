/*
 * Checks the web page launchers: each call records an intent on the host, the test builds the
 * named activity from it, then reads the title, the loaded URL and the type the page shows.
 */
package app.web.launch

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.alridor.adnmsfg.PlaceholderActivity
import com.alridor.adnmsfg.wasdjkgr.KFJSKERSGS
import com.alridor.adnmsfg.wasdjkgr.KFJSKERSGT
import com.hzlc.qr.sssewm.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebPageLaunchTest {
    /**
     * Leaves no Koin running for the next test's application start.
     */
    @After
    fun tearDown() = stopKoin()

    /** Opens the page the launcher started and returns it. */
    private fun <T : KFJSKERSGS> open(cls: Class<T>, started: Intent): T {
        // Robolectric only records started intents, so the target class is checked before the
        // activity is built from it.
        assertEquals(cls.name, started.component!!.className)
        return Robolectric.buildActivity(cls, started).setup().get()
    }

    @Test
    fun launcherOpensBothPagesWithTitleAndUrl() {
        val host = Robolectric.buildActivity(PlaceholderActivity::class.java).setup().get()

        WebLauncher.startWebActivity(host, "http://127.0.0.1/agreement.html", "用户协议", 2)
        val page = open(KFJSKERSGS::class.java, shadowOf(host).nextStartedActivity)
        assertEquals("用户协议", page.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("http://127.0.0.1/agreement.html", shadowOf(page.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
        // The third argument reaches the page as its type.
        assertEquals(2, page.type)

        WebLauncher.startWebActivity(host, "http://127.0.0.1/privacy.html", "隐私政策")
        // Without a type argument, the page's type is 0.
        assertEquals(0, open(KFJSKERSGS::class.java, shadowOf(host).nextStartedActivity).type)

        WebLauncher.startSecondaryActivity(host, "http://127.0.0.1/more.html", "更多")
        val second = open(KFJSKERSGT::class.java, shadowOf(host).nextStartedActivity)
        assertEquals("更多", second.findViewById<TextView>(R.id.tv_title).text.toString())
        // The second page exposes its WebView directly, not only by id.
        assertEquals("http://127.0.0.1/more.html", shadowOf(second.webView).lastLoadedUrl)

        second.findViewById<android.view.View>(R.id.iv_back).performClick()
        // Its back icon finishes the page.
        assertTrue(second.isFinishing)
    }
}
