/*
 * Models a license as an expiry date plus a list of allowed package names, parsed from a JSON
 * string by parseLicense.
 */
package face.capture.model

import android.content.Context
import json.JsonUtils
import utils.DateParser
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.ParseException
import java.util.Date

data class MLKitLicense(
    val validityDate: Date,
    val bundleIds: List<String>
) {

    fun isAppAllowed(context: Context): Boolean {
        return bundleIds.contains(context.packageName)
    }

    fun isNotExpired(): Boolean {
        // The comparison is strict: at the exact validityDate instant the license already counts
        // as expired.
        return Date().before(validityDate)
    }

    companion object {
        @Throws(ParseException::class, JSONException::class)
        fun parseLicense(jsonString: String): MLKitLicense {
            val jsonObject = JSONObject(jsonString)
            val validityDateString = jsonObject.getString("validityDate")
            // A null result from DateParser is reported as a JSONException, the same type that
            // getString throws when the key is absent.
            val validityDate = DateParser.parse(validityDateString)
                ?: throw JSONException("Invalid date format.")
            // A null list becomes an empty one, and isAppAllowed then returns false for every
            // package.
            val bundleIds = JsonUtils.getList(jsonObject, "bundleIds") { jsonArray: JSONArray, index: Int ->
                getStringAt(jsonArray, index)
            }.orEmpty()
            return MLKitLicense(validityDate, bundleIds)
        }

       private fun getStringAt(jsonArray: JSONArray, i: Int): String {
            return jsonArray.getString(i)
        }
    }
}
