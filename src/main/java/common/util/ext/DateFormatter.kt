/*
 * Forwards a millisecond value to TimeUtils.formatTime and returns its string.
 */
package common.util.ext

import app.common.settings.TimeUtils

object DateFormatter {
    fun format(millis: Long): String = TimeUtils.formatTime(millis)
}
