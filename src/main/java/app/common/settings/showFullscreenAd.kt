package app.common.settings

import androidx.fragment.app.FragmentActivity

/** Ad stand-in: there is no full-screen ad, so [onDone] runs at once. */
fun showFullscreenAd(activity: FragmentActivity, onDone: () -> Unit) = onDone()
