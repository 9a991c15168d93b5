package app.util

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.Json

/** The app's Json: answers may carry fields the models don't name. */
object JsonCodec {
    @JvmField
    val json: Json = Json { ignoreUnknownKeys = true }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun decode(serializer: DeserializationStrategy<*>, text: String): Any? =
        json.decodeFromString(serializer as DeserializationStrategy<Any?>, text)
}
