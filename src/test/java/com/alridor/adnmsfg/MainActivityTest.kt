/*
 * Drives the home screen end to end. It launches MainActivity, switches between the two tab
 * fragments through their tab bars and checks label colours and icons. It then opens each entry
 * and checks the started intent, recreates the activity and finally presses back twice. After
 * every click the main looper is idled, so posted work has run before the assertions.
 */
package com.alridor.adnmsfg

import android.Manifest
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import com.alridor.adnmsfg.camekrg.ComicCameraActivity
import com.alridor.adnmsfg.comiccamera.TranslateActivity
import com.alridor.adnmsfg.hodkelg.FirstTabFragment
import com.alridor.adnmsfg.hodkelg.MerchantInfoFragment
import com.hzlc.qr.sssewm.R
import com.quanenex.scanner.ScanActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun tearDown() = stopKoin()

    /**
     * Advances the paused main looper's clock by three seconds and runs everything that falls due.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))

    @Test
    fun homeScreenTabsEntriesAndBack() {
        val app = RuntimeEnvironment.getApplication()
        // Camera permission is granted before launch, so any check for it passes.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The manifest's launch intent is used; !! fails the test if the package declares none.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        idle()
        val accent = app.getColor(R.color.colorAccent)
        val tvOne = activity.findViewById<TextView>(R.id.tv_one)
        val tvTwo = activity.findViewById<TextView>(R.id.tv_two)
        assertEquals(accent, tvOne.currentTextColor)
        // Icons are compared by the raw resource id their drawable was loaded from.
        assertEquals(0x7f0c0083, shadowOf(activity.findViewById<ImageView>(R.id.iv_one).drawable).createdFromResId)
        // single also fails if the tab was added more than once.
        val first = activity.supportFragmentManager.fragments.single { it is FirstTabFragment }
        assertTrue(first.isVisible)

        activity.findViewById<android.view.View>(R.id.ll_two).performClick()
        idle()
        assertEquals(accent, tvTwo.currentTextColor)
        // The first tab's label leaves the accent colour for another colour, given by raw id.
        assertEquals(app.getColor(0x7f05003c), tvOne.currentTextColor)
        assertEquals(0x7f0c008c, shadowOf(activity.findViewById<ImageView>(R.id.iv_two).drawable).createdFromResId)
        assertEquals(0x7f0c0085, shadowOf(activity.findViewById<ImageView>(R.id.iv_one).drawable).createdFromResId)
        val second = activity.supportFragmentManager.fragments.single { it is MerchantInfoFragment }
        assertTrue(second.isVisible && !first.isVisible)

        // Each entry opens the camera screen with its own contentType.
        for ((id, type) in listOf(R.id.iv_ptsz to 2, R.id.iv_sjfx to 12, R.id.iv_yyzz to 13)) {
            activity.findViewById<ImageView>(id).performClick()
            idle()
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(ComicCameraActivity::class.java.name, started.component!!.className)
            // Using -1 as the default makes a missing contentType extra fail the check.
            assertEquals(type, started.getIntExtra("contentType", -1))
        }
        activity.findViewById<ImageView>(R.id.iv_pzfy).performClick()
        idle()
        assertEquals(TranslateActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        activity.findViewById<android.view.View>(R.id.ll_one).performClick()
        idle()
        // Switching back shows the same fragment instance rather than a new one.
        assertSame(first, activity.supportFragmentManager.fragments.single { it is FirstTabFragment })
        assertTrue(first.isVisible && !second.isVisible)
        assertEquals(accent, tvOne.currentTextColor)

        activity.findViewById<android.view.View>(R.id.rl_scan).performClick()
        idle()
        assertEquals(ScanActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)

        // Recreated (e.g. rotation): the restored tabs are reused, none is added a second time.
        val again = controller.recreate().get()
        idle()
        again.findViewById<android.view.View>(R.id.ll_two).performClick()
        idle()
        val restored = again.supportFragmentManager.fragments
        // single fails on duplicate restored tabs; the second tab must be the visible one.
        assertEquals(listOf(false, true), listOf(FirstTabFragment::class, MerchantInfoFragment::class)
            .map { type -> restored.single { type.isInstance(it) }.isVisible })

        // The first back only shows the toast and keeps the activity; the second finishes it.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
