package utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Reads a date as ISO 8601, either a date-time with offset or a plain date (UTC midnight).
 */
object DateParser {
    private val patterns = listOf("yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd")

    fun parse(text: String): Date? = patterns.firstNotNullOfOrNull { pattern ->
        try {
            SimpleDateFormat(pattern, Locale.US).apply {
                isLenient = false
                timeZone = TimeZone.getTimeZone("UTC")
            }.parse(text)
        } catch (e: ParseException) {
            null
        }
    }
}
