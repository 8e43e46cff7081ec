package com.talbeza.upr_unity.minions

import android.nfc.NdefRecord

import java.nio.charset.Charset

/**
 * Returns the text first and the language code second; an empty payload throws on reading the
 * status byte.
 */
fun NdefRecord.wellKnownTypeTextPayload(): Pair<String, String> {
    // bit_7 defines encoding
    // bit_5..0 length of IANA language code
    val status = payload[0].toInt()
    val textEncoding: Charset = if ((status and 0x7f.inv()).toByte() == 0.toByte()) Charsets.UTF_8 else Charsets.UTF_16

    // Get the IANA language code
    val languageCodeLength = status and 0x3f
    val headerCharset = Charsets.US_ASCII
    val headerString = String(payload, 1, languageCodeLength, headerCharset)

    // Get the Text
    val textStartPosition = languageCodeLength + 1
    // For example, status 0x02 in a 7-byte payload gives a 2-byte code and text from index 3, 4
    // bytes long.
    val textLength: Int = payload.size - textStartPosition
    val textString = String(payload, textStartPosition, textLength, textEncoding)
    return Pair(textString, headerString)
}
