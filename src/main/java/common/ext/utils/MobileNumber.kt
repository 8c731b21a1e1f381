package common.ext.utils

private val MOBILE_NUMBER = Regex("^1[3-9]\\d{9}$")

/** True for a mainland-China mobile number: 11 digits, 1 then 3–9. */
fun String.isMobileNumber(): Boolean = MOBILE_NUMBER.matches(this)
