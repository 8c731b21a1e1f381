package app.common.settings

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** The time put after a category in document titles; [common.util.ext.DateFormatter] hands on to it. */
object TimeUtils {
    fun formatTime(millis: Long): String =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(millis))
}
