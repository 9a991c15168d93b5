package ad.preload

import app.util.post
import kotlinx.coroutines.CoroutineScope
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.put

/**
 * The ad log report that the screens start in a coroutine: posts the ad's id and action ("show",
 * "click", "close", ...) and the optional detail to the ad server's /ad/log. post never throws.
 */
class AdLogReport(val id: Int, val action: String, val detail: String?) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val body = buildJsonObject {
            put("id", id)
            put("action", action)
            detail?.let { put("detail", it) }
        }
        post("/ad/log", body.toString(), JsonElement.serializer())
    }
}
