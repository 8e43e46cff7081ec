package json

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    /**
     * Reads each entry of the array under key; null when the key holds no array.
     */
    fun <T> getList(jsonObject: JSONObject, key: String, read: (JSONArray, Int) -> T): List<T>? =
        jsonObject.optJSONArray(key)?.let { array -> List(array.length()) { index -> read(array, index) } }
}
