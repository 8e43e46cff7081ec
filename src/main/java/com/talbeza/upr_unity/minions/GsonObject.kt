package com.talbeza.upr_unity.minions

import com.google.gson.FieldNamingPolicy
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import java.io.Serializable
import java.lang.reflect.Type
import logging.Logger

/**
 * Base class for Gson-serializable objects. Also implements toJson and toString helper functions.
 */
abstract class GsonObject : Serializable {
    /**
     * Returns null instead of throwing when an element fails to parse as the target type.
     */
    class FailSafeJsonDeserializer : JsonDeserializer<Any> {
        /**
         * A plain Gson is used so parsing doesn't re-enter this adapter for the same type.
         */
        internal var gson = Gson()
        override fun deserialize(
                element: JsonElement,
                type: Type,
                context: JsonDeserializationContext
        ): Any? {
            try {
                return gson.fromJson(element.toString(), type)
            } catch (e: Exception) {
                return null
            }

        }
    }

    /**
     * IDENTITY keeps field names as declared; serializeNulls writes null fields explicitly.
     */
    private fun toJsonString(prettyPrint: Boolean = false): String {
        val builder = GsonBuilder()
                .setFieldNamingPolicy(
                        FieldNamingPolicy.IDENTITY
                )
                .serializeNulls()
        if (prettyPrint) {
            builder.setPrettyPrinting()
        }
        return builder.create().toJson(this)
    }

    /**
     * Returns a json formatted string representation of this object
     */
    fun toJson(): String {
        return toJsonString()
    }

    /**
     * Returns a PrettyPrinted json formatted string representation of this object
     */
    override fun toString(): String {
        // Pretty-printed, while toJson stays compact.
        return toJsonString(true)
    }

    companion object {

        private val failSafeJsonDeserializer = FailSafeJsonDeserializer()

        /**
         * GSON wrapper that converts a Json string into an Object. Note this helper function
         * prevents unhandled errors that are thrown from the Gson.fromJson command.
         *
         * @return the Object that's generated from the Json string, or null if an error occurred.
         */
        fun <T> fromJson(
                jsonObjectString: String?,
                classType: Class<T>
        ): T? {
            // Null input returns null without parsing.
            return if (jsonObjectString == null) {
                null
            } else try {
                // A new Gson per call registers the fail-safe adapter only for classType.
                val builder = GsonBuilder()
                builder.registerTypeAdapter(classType, failSafeJsonDeserializer)
                val gson = builder.create()
                gson.fromJson<T>(jsonObjectString, classType)
            } catch (e: JsonParseException) {
                Logger.error(e, "fromJson: invalid json")
                null
            }

        }
    }
}
