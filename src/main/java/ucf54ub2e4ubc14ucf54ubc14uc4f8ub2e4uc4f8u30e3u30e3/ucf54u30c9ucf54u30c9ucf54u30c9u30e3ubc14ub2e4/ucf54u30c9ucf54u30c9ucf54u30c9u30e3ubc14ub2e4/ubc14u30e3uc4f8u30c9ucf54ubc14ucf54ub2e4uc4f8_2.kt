package ucf54ub2e4ubc14ucf54ubc14uc4f8ub2e4uc4f8u30e3u30e3.ucf54u30c9ucf54u30c9ucf54u30c9u30e3ubc14ub2e4.ucf54u30c9ucf54u30c9ucf54u30c9u30e3ubc14ub2e4

import android.widget.TextView

/** Text-colour setter under the name FeedbackActivity calls. */
object ubc14u30e3uc4f8u30c9ucf54ubc14ucf54ub2e4uc4f8_2 {
    @JvmStatic
    fun 코ド코ド코ドャ바다(view: TextView, color: Int) = view.setTextColor(color)
}
